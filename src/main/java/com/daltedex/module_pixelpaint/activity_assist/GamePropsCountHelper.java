/*
 * Keeps each player's prop counts in preferences and works out how many props each kind of award
 * grants. Each prop type has its own preference key. A separate "_TEMP" key holds a pending pool
 * that sendLotteryProp fills and checkTempProp reads back. The award, use and grant methods read
 * the count through getPropStorage, change it, and write it back with savePropStorage; these
 * read-modify-write steps take no lock. A shared multiplier scales most award amounts:
 * startDoubleAward sets it and resetAwardMulti clears it.
 */
package com.daltedex.module_pixelpaint.activity_assist;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.bean.GamePropBean;
import com.daltedex.module_pixelpaint.data.GameProps;

import java.util.ArrayList;
import java.util.List;

public class GamePropsCountHelper {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile GamePropsCountHelper INSTANCE;

    public static final int TYPE_GENERAL_ADD_PROP = 101;
    public static final int TYPE_TIME_LIMIT_AWARD = 102;
    public static final int TYPE_PROGRESS_DEFAULT = 103;
    public static final int TYPE_PROGRESS_WITH_AD = 104;
    public static final int TYPE_CHECKIN_FIRST_ROUND = 105;
    public static final int TYPE_CHECKIN_SECOND_ROUND = 106;
    public static final int TYPE_CHECKIN_LAST_DAY = 107;

    /**
     * Base amount for each kind of award. getAwardCount multiplies all of them by mMultiplier
     * except CHECKIN_LAST_DAY.
     */
    private int DEFAULT_AWARD_COUNT = 2;
    private int TIME_LIMIT_AWARD_COUNT = 2;
    private int PROGRESS_DEFAULT_AWARD_COUNT = 2;
    private int PROGRESS_AD_AWARD_COUNT = 4;
    private int GENERAL_ADD_PROP_COUNT = 2;
    private int CHECKIN_FIRST_ROUND_COUNT = 2;
    private int CHECKIN_SECOND_ROUND_COUNT = 3;
    private int CHECKIN_LAST_DAY = 1;

    /**
     * Starting count for the five ordinary props when nothing has been saved yet; the SBML_CHANCE
     * count starts at 0 instead.
     */
    private static final int INITIAL_PROPERTY_COUNT = 2;

    /**
     * 1 normally and 2 between startDoubleAward and resetAwardMulti. It lives only on the
     * in-memory singleton and is not saved, so a new process starts at 1.
     */
    private int mMultiplier = 1;

    private GamePropsCountHelper() {}

    public static GamePropsCountHelper getInstance(){
        if (INSTANCE == null){
            synchronized (GamePropsCountHelper.class){
                if (INSTANCE == null){
                    INSTANCE = new GamePropsCountHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Lowers the stored count by one with no floor. For an unrecognised type the read gives 0 and
     * the write is ignored.
     */
    public void useOneProp(int type){
        int current = getPropStorage(type);
        savePropStorage(type, current-1);
    }

    /**
     * Adds the amount for awardType to the prop's stored count. For example, a
     * TYPE_PROGRESS_WITH_AD award while doubling is on adds 4 * 2 = 8.
     */
    public void sendAwardProp(int type, int awardType){
        int added = getAwardCount(awardType);
        int current = getPropStorage(type) + added;
        savePropStorage(type, current);
    }

    /**
     * Adds to the pending _TEMP pool, not the live count, so these props appear only through
     * checkTempProp.
     */
    public void sendLotteryProp(int type, int add){
        int current = getTempPropStorage(type) + add;
        saveTempPropStorage(type, current);
    }

    /**
     * Adds a fixed amount straight to the live count, with no award table and no multiplier.
     */
    public void sendProp(int type, int add){
        int current = getPropStorage(type) + add;
        savePropStorage(type, current);
    }

    /**
     * An unknown award kind falls through to DEFAULT_AWARD_COUNT: 2 * 1 = 2 normally, or 2 * 2 = 4
     * while doubling.
     */
    public int getAwardCount(int awardType){
        switch (awardType){
            case TYPE_GENERAL_ADD_PROP:
                return GENERAL_ADD_PROP_COUNT * mMultiplier;
            case TYPE_TIME_LIMIT_AWARD:
                return TIME_LIMIT_AWARD_COUNT * mMultiplier;
            case TYPE_PROGRESS_DEFAULT:
                return PROGRESS_DEFAULT_AWARD_COUNT* mMultiplier;
            case TYPE_PROGRESS_WITH_AD:
                return PROGRESS_AD_AWARD_COUNT* mMultiplier;
            case TYPE_CHECKIN_FIRST_ROUND:
                return CHECKIN_FIRST_ROUND_COUNT* mMultiplier;
            case TYPE_CHECKIN_SECOND_ROUND:
                return CHECKIN_SECOND_ROUND_COUNT* mMultiplier;
            case TYPE_CHECKIN_LAST_DAY:
                // The last-day check-in amount is returned as it is, without mMultiplier.
                return CHECKIN_LAST_DAY;
        }
        return DEFAULT_AWARD_COUNT * mMultiplier;
    }

    public void startDoubleAward(){
        this.mMultiplier = 2;
    }

    public void resetAwardMulti(){
        this.mMultiplier = 1;
    }

    /**
     * Falls back to INITIAL_PROPERTY_COUNT for the five ordinary props when nothing is saved, to 0
     * for SBML_CHANCE, and to 0 for any unrecognised type.
     */
    public int getPropStorage(int type){
        switch (type){
            case GameProps.BOMB:
                return PrefUtil.getKeyInt("BOMB", INITIAL_PROPERTY_COUNT);
            case GameProps.MAGIC_ERASER:
                return PrefUtil.getKeyInt("MAGIC_ERASER", INITIAL_PROPERTY_COUNT);
            case GameProps.PROMPT:
                return PrefUtil.getKeyInt("PROMPT", INITIAL_PROPERTY_COUNT);
            case GameProps.PROTECT:
                return PrefUtil.getKeyInt("PROTECT", INITIAL_PROPERTY_COUNT);
            case GameProps.BUCKET:
                return PrefUtil.getKeyInt("BUCKET", INITIAL_PROPERTY_COUNT);
            case GameProps.SBML_CHANCE:
                return PrefUtil.getKeyInt("SBML", 0);
        }
        return 0;
    }

    /**
     * Writes under the same keys that getPropStorage reads. An unrecognised type matches no case,
     * so nothing is stored.
     */
    public void savePropStorage(int type, int count){
        switch (type){
            case GameProps.BOMB:
                PrefUtil.setKey("BOMB", count);
                break;
            case GameProps.MAGIC_ERASER:
                PrefUtil.setKey("MAGIC_ERASER", count);
                break;
            case GameProps.PROMPT:
                PrefUtil.setKey("PROMPT", count);
                break;
            case GameProps.PROTECT:
                PrefUtil.setKey("PROTECT", count);
                break;
            case GameProps.BUCKET:
                PrefUtil.setKey("BUCKET", count);
                break;
            case GameProps.SBML_CHANCE:
                PrefUtil.setKey("SBML", count);
                break;
        }
    }

    /**
     * Returns one bean for each ordinary prop whose pending count is above zero, always in the
     * same order; an empty list means nothing is pending. SBML_CHANCE is not checked. Nothing is
     * cleared here, so the pool stays until saveTempPropStorage overwrites it.
     */
    public List<GamePropBean> checkTempProp(){
        List<GamePropBean> props = new ArrayList<>();
        if (getTempPropStorage(GameProps.BOMB) > 0)
            props.add(new GamePropBean(GameProps.BOMB, getTempPropStorage(GameProps.BOMB)));
        if (getTempPropStorage(GameProps.MAGIC_ERASER) > 0)
            props.add(new GamePropBean(GameProps.MAGIC_ERASER, getTempPropStorage(GameProps.MAGIC_ERASER)));
        if (getTempPropStorage(GameProps.PROMPT) > 0)
            props.add(new GamePropBean(GameProps.PROMPT, getTempPropStorage(GameProps.PROMPT)));
        if (getTempPropStorage(GameProps.PROTECT) > 0)
            props.add(new GamePropBean(GameProps.PROTECT, getTempPropStorage(GameProps.PROTECT)));
        if (getTempPropStorage(GameProps.BUCKET) > 0)
            props.add(new GamePropBean(GameProps.BUCKET, getTempPropStorage(GameProps.BUCKET)));
        return props;
    }

    /**
     * Overwrites the pending count rather than adding to it; writing 0 makes checkTempProp skip
     * that type.
     */
    public void saveTempPropStorage(int type, int count){
        switch (type){
            case GameProps.BOMB:
                PrefUtil.setKey("BOMB_TEMP", count);
                break;
            case GameProps.MAGIC_ERASER:
                PrefUtil.setKey("MAGIC_ERASER_TEMP", count);
                break;
            case GameProps.PROMPT:
                PrefUtil.setKey("PROMPT_TEMP", count);
                break;
            case GameProps.PROTECT:
                PrefUtil.setKey("PROTECT_TEMP", count);
                break;
            case GameProps.BUCKET:
                PrefUtil.setKey("BUCKET_TEMP", count);
                break;
            case GameProps.SBML_CHANCE:
                PrefUtil.setKey("SBML_TEMP", count);
                break;
        }
    }

    /**
     * Pending counts default to 0, unlike the live counts.
     */
    private int getTempPropStorage(int type){
        switch (type){
            case GameProps.BOMB:
                return PrefUtil.getKeyInt("BOMB_TEMP", 0);
            case GameProps.MAGIC_ERASER:
                return PrefUtil.getKeyInt("MAGIC_ERASER_TEMP", 0);
            case GameProps.PROMPT:
                return PrefUtil.getKeyInt("PROMPT_TEMP", 0);
            case GameProps.PROTECT:
                return PrefUtil.getKeyInt("PROTECT_TEMP", 0);
            case GameProps.BUCKET:
                return PrefUtil.getKeyInt("BUCKET_TEMP", 0);
            case GameProps.SBML_CHANCE:
                return PrefUtil.getKeyInt("SBML_TEMP", 0);
        }
        return 0;
    }
}
