/*
 * Plays short effects through a SoundPool and throttles each sound, so it cannot restart until its
 * own cooldown in milliseconds has run out. init rebuilds the pool, loads every named asset keyed
 * by its index and starts a Manager thread that lowers each remaining cooldown by 100 every 100
 * ms. play, updateVolume and stop share that countdown array: a non-zero value both blocks a
 * replay and marks the stream as still live. Nothing plays until init has run, and
 * setEnabled(false) makes later init calls do nothing.
 */
package com.dorredex.montezuma2.idreamsky;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolManager {

    private int[] streamID;
    private int[] maxTime;
    /**
     * Remaining cooldown per sound in milliseconds, written by play and stop on the caller's
     * thread and decremented by the Manager thread.
     */
    private volatile int[] time;
    private Manager manager;
    private String[] soundNames;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    private float volume;
    private AudioManager mgr;
    private boolean enabled = true;
    public static boolean SoundIsOn = false;

    public SoundPoolManager(String[] sounds, int[] maxTime) {
        this.soundNames = sounds;
        mgr = (AudioManager) AppCtrl.context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starts at the ratio of the current music-stream volume to its maximum; for example, 7 of
        // 15 gives about 0.47.
        volume = streamVolumeCurrent / streamVolumeMax;
        time = new int[this.soundNames.length];
        streamID = new int[this.soundNames.length];
        // Needs at least one entry per sound, because play reads maxTime[sound].
        this.maxTime = maxTime;

    }

    public void reInit() {
        init();
    }

    public void init() {
        if (enabled) {
            // Calling destroy first makes repeated init calls release the old pool and stop the
            // old countdown thread before new ones are created.
            destroy();
            soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap = new HashMap<Integer, Integer>();
            if (soundNames != null) {
                for (int i = 0; i < streamID.length; i++) {
                    // Sound index i maps to the pool's sample id, and play looks sounds up by that
                    // index.
                    Integer ii = soundPool.load(AppCtrl.getResourceAsAssetFileDescriptor(soundNames[i]), 1);
                    soundPoolMap.put(i, ii);
                    time[i] = 0;
                }
            }
            manager = new Manager();
            manager.setRunning(true);
            manager.start();
        }
    }

    /**
     * Strips one leading slash; an empty string throws because charAt(0) is read.
     */
    public static String delSlash(String str) {
        return str != null && str.charAt(0) == '/' ? str.substring(1, str.length()) : str;
    }

    public void destroy() {

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (soundPoolMap != null) {
            soundPoolMap.clear();
            soundPoolMap = null;
        }
        if (manager != null) {
            // The thread exits at its next loop check, up to 100 ms later, and is not joined.
            manager.setRunning(false);

            manager = null;
        }
    }

    class Manager extends Thread {
        private volatile boolean isRun;

        public void setRunning(boolean b) {
            this.isRun = b;
        }

        public void run() {
            while (isRun) {
                for (int i = 0; i < time.length; i++) {
                    // The 100 steps match the sleep below, so a cooldown of 250 reaches 0 after
                    // three ticks: 150, 50, then -50 clamped to 0.
                    if (time[i] > 0)
                        time[i] -= 100;
                    if (time[i] < 0)
                        time[i] = 0;
                }
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ignored before init, for an index without a loaded sample, or while the cooldown runs;
     * otherwise plays once at normal rate and restarts the cooldown, so maxTime 500 blocks replays
     * for about half a second.
     */
    public void play(int sound) {
        if (soundPool != null) {
            Integer soundId = soundPoolMap.get(sound);

            if (soundId != null)
                if (time[sound] == 0) {
                    streamID[sound] = soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
                    time[sound] = maxTime[sound];
                }

        }
    }

    public void setVolume(int left) {

        // Same curve as SoundManager.setVolume: 0 gives 0, 100 gives 1, 50 gives about 0.38,
        // clamped to 0..1.
        volume = (float) ((Math.exp(left / 100.0) - 1) / (Math.exp(1) - 1));

        if (volume > 1) volume = 1;
        if (volume < 0) volume = 0;

        updateVolume();
    }

    public void updateVolume() {


        // Only streams still inside their cooldown are adjusted, since a zero countdown is treated
        // as finished.
        for (int i = 0; i < streamID.length; i++) {
            if (time[i] > 0 && soundPool != null) {
                soundPool.setVolume(streamID[i], volume, volume);
            }
        }
    }

    /**
     * Stops only streams whose countdown is running and zeroes it, so they can be played again at
     * once.
     */
    public void stop() {
        if (soundPool != null)
            for (int i = 0; i < streamID.length; i++) {
                if (time[i] > 0) {
                    soundPool.stop(streamID[i]);
                    time[i] = 0;
                }
            }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
