/*
 * Plays short effects through one shared SoundPool and loops each background track through its own
 * MediaPlayer, both looked up by the ids in SOUNDS. The single instance loads each sound lazily on
 * its first request and caches the pool handle or the player, so later calls reuse it. stopLongBgm
 * only pauses, so the next playLongBgm for that id resumes the same player.
 */
package com.daltedex.module_pixelpaint.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.daltedex.module_pixelpaint.R;

/**
 * The game's sounds: a SoundPool for the short effects and a looping MediaPlayer for each background music
 * (0 home, 1 drawing).
 */
public class SoundManager {
    /**
     * Pairs of {sound id, raw resource}. The ids skip numbers, so lookups go through the sparse
     * maps below rather than by index.
     */
    private static final int[][] SOUNDS = {
            {0, R.raw.sound_0}, {1, R.raw.sound_1}, {2, R.raw.sound_2}, {4, R.raw.sound_4}, {6, R.raw.sound_6},
            {7, R.raw.sound_7}, {8, R.raw.sound_8}, {9, R.raw.sound_9}, {14, R.raw.sound_14},
            {16, R.raw.sound_16}, {18, R.raw.sound_18}, {19, R.raw.sound_19}};
    private static SoundManager sSoundManager;

    private final Context mContext;
    /**
     * Up to four effects can play at once; when more are requested, SoundPool stops one of the
     * streams already playing.
     */
    private final SoundPool mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    private final SparseIntArray mResIds = new SparseIntArray();
    private final SparseIntArray mSoundIds = new SparseIntArray();
    private final SparseArray<MediaPlayer> mBgms = new SparseArray<>();

    private SoundManager(Context context) {
        // Keeping the application context stops the long-lived singleton from holding on to an
        // Activity.
        mContext = context.getApplicationContext();
        for (int[] sound : SOUNDS) {
            mResIds.put(sound[0], sound[1]);
        }
    }

    public static synchronized SoundManager getSoundManager(Context context) {
        if (sSoundManager == null) {
            sSoundManager = new SoundManager(context);
        }
        return sSoundManager;
    }

    public void playShort(int id) {
        if (mSoundIds.indexOfKey(id) < 0) {
            mSoundIds.put(id, mSoundPool.load(mContext, mResIds.get(id), 1));
        }
        mSoundPool.play(mSoundIds.get(id), 1f, 1f, 1, 0, 1f);
    }

    public void playLongBgm(int id) {
        MediaPlayer player = mBgms.get(id);
        if (player == null) {
            player = MediaPlayer.create(mContext, mResIds.get(id));
            // create returns null when the resource cannot be prepared. Nothing is cached then, so
            // the next call tries again.
            if (player == null) {
                return;
            }
            player.setLooping(true);
            mBgms.put(id, player);
        }
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public void stopLongBgm(int id) {
        MediaPlayer player = mBgms.get(id);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
