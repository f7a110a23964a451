/*
 * Defines the integer codes for the game's props and maps each code to its drawable icon.
 * getRandomProp draws a code from BOMB through BUCKET only, so SBML_CHANCE (5) appears only where
 * a caller uses it directly, as the check-in prize list does.
 */
package com.daltedex.module_pixelpaint.data;

import com.daltedex.module_pixelpaint.R;

import java.util.Random;

public class GameProps {

    public static final int BOMB = 0;
    public static final int MAGIC_ERASER = 1;
    public static final int PROMPT = 2;
    public static final int PROTECT = 3;
    public static final int BUCKET = 4;
    public static final int SBML_CHANCE = 5;

    /**
     * Return a random number from 0 to 4
     */
    public static int getRandomProp() {
        // nextInt(4 - 0 + 1) yields 0..4, and adding BOMB (0) keeps that range; a new Random is
        // created on every call.
        return new Random().nextInt(BUCKET - BOMB + 1) + BOMB;
    }

    public static int getPropResId(int type) {
        // Stays 0 for any code outside 0..5, so an unknown type gives 0 instead of a drawable id.
        int iconRes = 0;
        switch (type) {
            case BOMB:
                iconRes = R.drawable.penqiang_icon;
                break;
            case MAGIC_ERASER:
                iconRes = R.drawable.mofabang_icon;
                break;
            case PROMPT:
                iconRes =R.drawable.light;
                break;
            case PROTECT:
                iconRes = R.drawable.pen_protect_icon;
                break;
            case BUCKET:
                iconRes = R.drawable.youqitong_icon;
                break;
            case SBML_CHANCE:
                iconRes = R.drawable.checkin_sbml_icon;
                break;
        }

        return iconRes;
    }
}
