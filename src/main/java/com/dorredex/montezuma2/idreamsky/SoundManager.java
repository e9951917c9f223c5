/*
 * Plays a fixed set of looping or one-shot sounds through one MediaPlayer subclass per sound,
 * loading each from assets under the first file extension that resolves. It registers as an
 * application status listener, so onStop pauses every player and onStart replays the last sound
 * requested. Playback is indirect: play seeks to zero, the seek-complete callback starts the
 * player, and the completion callback seeks again to repeat loops. Static flags SoundIsOn,
 * VibraIsOn and the pause flag gate playback and vibration for every instance.
 */
package com.dorredex.montezuma2.idreamsky;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

public final class SoundManager implements AppCtrl.ApplicationStatusListener {
    // DEBUG

    private static final String DEBUG_TAG = "SOUND_MANAGER";
    // fields
    private static final boolean STOP_STARTED = false;
    /**
     * Order matters: createPlayer tries these suffixes in turn and returns the first player built,
     * so an asset present as both .ogg and .mp3 plays the .ogg.
     */
    private static String[] FILE_EXTENSIONS = {".ogg", ".mp3", ".mid"}; // first extension found in assets is used
    public static boolean SoundIsOn = false;
    private static Vibrator vibrator = null;

    /**
     * Shared by all instances and their players: set by onStop, cleared by onStart, and while true
     * neither play method starts anything.
     */
    private static boolean bPause = false;
    // variables
    public SoundManager.MediaPlayerAdequate[] players;
    /**
     * Recorded by play and cleared by stop so onStart can resume the most recent sound; -1 means
     * there is nothing to resume.
     */
    private static int iLastSoundIndex = -1;
    private static int iLastLoopCount = -1;
    public static boolean VibraIsOn = false;

    //=============================================
    public SoundManager(String[] sounds, int iCurrentType) {
        this(null, null, sounds, iCurrentType, false);
    }

    // constructor
    public SoundManager(MIDlet myMidlet, Canvas myCanvas, String[] arrSounds, int iCurrentType, boolean bStopStarted) {

        AppCtrl.addApplicationStatusListener(this);

        // One slot per name; a slot stays null when no asset variant exists or the player fails to
        // build, and play and stop check for that null.
        players = new SoundManager.MediaPlayerAdequate[arrSounds.length];
        for (int i = 0; i < arrSounds.length; i++) {
            players[i] = createPlayer(arrSounds[i]);
        }
        // The static vibrator is replaced by each new instance and cleared by destroy on any
        // instance.
        vibrator = (Vibrator) AppCtrl.context.getSystemService(Context.VIBRATOR_SERVICE);

    }

    public void setPriority(String priority) {
    }

    /**
     * Releases every player and drops the array, so play, stop, setVolume and isPlayed must not be
     * called on this instance afterwards.
     */
    public void destroy() {
        AppCtrl.removeApplicationStatusListener(this);
        vibrator = null;
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].release();
                    players[i] = null;
                }
            }
            players = null;
        }
    }

    /**
     * Returns null when every extension fails; an exception on one extension, such as a missing
     * asset or a failed prepare, is printed and the next extension is tried.
     */
    public MediaPlayerAdequate createPlayer(String name) {
        for (int i = 0; i < FILE_EXTENSIONS.length; i++) {
            try {
                AssetFileDescriptor afd = AppCtrl.getResourceAsAssetFileDescriptor(name + FILE_EXTENSIONS[i]);
                if (afd != null) {
                    try {
                        return new MediaPlayerAdequate(afd);
                    } finally {
                        try {
                            afd.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The slot must hold a player; unlike play and stop, no null check is made here.
     */
    public boolean isPlayed(int i) {
        return players[i].isPlaying();
    }

    public boolean isPlayed() {


        return false;
    }

    /**
     * Returns sndId when the request is accepted, or -1 when paused, sound is off or the slot is
     * empty. A sound already playing keeps running with its old loop count, yet sndId is still
     * returned. The index and loop are recorded even when rejected, so play(3, -1) made while
     * paused is replayed as play(3, -1) by the next onStart.
     */
    public int play(int sndId, int loop) {

        iLastSoundIndex = sndId;
        iLastLoopCount = loop;
        if (bPause || !SoundIsOn || players[sndId] == null) {
            sndId = -1;
        } else {
            if (!players[sndId].isPlaying()) {
                try {

                    players[sndId].play(loop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sndId;
    }

    /**
     * Marks the player stopped before pausing so a pending seek-complete or completion callback
     * cannot restart it, and clears the resume record so onStart will not replay it.
     */
    public void stop(int sndId) {
        iLastSoundIndex = -1;
        iLastLoopCount = -1;
        if (players[sndId] != null) {
            players[sndId].stateStoped = true;
            if (players[sndId].isPlaying()) {

                players[sndId].pause();

            }

        }
    }

    public void stop() {
        stopAll();
    }

    private void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stop(i);
        }
    }

    public static void vibrate(int duration)
    {
        if (VibraIsOn && vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    @Override
    public void onStart() {
        // Cleared first because play refuses to start anything while bPause is set.
        bPause = false;

        if (iLastSoundIndex > -1) {
            play(iLastSoundIndex, iLastLoopCount);
        }

    }

    /**
     * Stops players the same way as stop(i) but keeps iLastSoundIndex, so the sound resumes on the
     * next onStart.
     */
    @Override
    public void onStop() {
        bPause = true;
        for (int i = 0; i < players.length; i++) {

            if (players[i] != null) {
                players[i].stateStoped = true;
                if (players[i].isPlaying()) {
                    players[i].pause();
                }
            }
        }
    }

    /**
     * Wraps MediaPlayer with its own callbacks: the constructor prepares the data, onPrepared sets
     * stateReady, play only seeks, onSeekComplete starts, and onCompletion repeats.
     */
    private class MediaPlayerAdequate extends MediaPlayer implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

        private static final String DEBUG_TAG = "M_P_A";
        /**
         * Plays still to go: -1 loops forever, and 1 or less plays once.
         */
        public int loops = 1;
        public boolean stateReady = false, stateStoped = false;

        public MediaPlayerAdequate(AssetFileDescriptor afd) throws IOException {

            super();

            this.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            this.setOnSeekCompleteListener(this);
            this.setOnCompletionListener(this);
            this.setOnPreparedListener(this);

            this.prepare();

        }

        /**
         * Does nothing until stateReady is set by onPrepared; seeking instead of starting makes a
         * paused player replay from the beginning, with start happening in onSeekComplete.
         */
        public void play(int loops_num) {
            if (stateReady && !bPause) {
                this.loops = loops_num;
                this.stateStoped = false;
                this.seekTo(0);

            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (!stateStoped) {

                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }

                mp.start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Example: play(3) leaves loops 3; the first completion drops it to 2 and seeks, the
            // second to 1 and seeks, and the third sees 1 and ends, giving three plays. A value of
            // -1 is never decremented, so it repeats until stateStoped is set.
            if ((loops > 1 || loops == -1) && !stateStoped) {
                if (loops > 1) {
                    loops--;
                }

                mp.seekTo(0);

            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            this.stateReady = true;
        }

        /**
         * any calls to this MediaPlayerAdequate must be avoided after calling this method
         */
        @Override
        public void release() {
            this.stateReady = false;
            super.release();
        }
    }

    /**
     * Maps 0..100 onto the curve (e^(x/100) - 1) / (e - 1): 0 gives 0, 100 gives 1, 50 gives about
     * 0.38; results outside 0..1 are clamped.
     */
    public void setVolume(int left) {

       volume =(float) ((Math.exp(left/100.0)-1)/(Math.exp(1)-1));

        if(volume>1) volume=1;
        if(volume<0) volume=0;

        for (int i = 0; i < players.length; i++) {

            if (players[i] != null) {
                players[i].setVolume(volume,volume);
            }
        }
    }

    private float volume;

}
