/*
 * Keeps one shared MediaPlayer for voice clips; each clip is identified to the listener by fp.
 * play stops any current clip, routes audio to the speaker or earpiece, then prepares
 * asynchronously, and playback and the progress loop start only once preparation ends. Completion,
 * playback errors and a bad data source all end in stop, which releases the player, restores
 * normal audio mode and reports onComplete. Progress ticks run on the main looper.
 */
package com.valbevel.base.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import unnamed.VoicePlayListener;

/**
 * Plays one voice message at a time on a MediaPlayer, through the speaker or the earpiece. The
 * listener hears the start, the progress every 200 ms and the end; starting another message or
 * stop() ends the one playing (onComplete).
 */
public class VoicePlayer {
    private static final VoicePlayer INSTANCE = new VoicePlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioManager audioManager;
    private VoicePlayListener listener;
    private String fp;
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                // Progress is a whole percentage: position 1500 ms of a 6000 ms clip gives
                // 1500*100/6000 = 25. The max with 1 prevents division by zero while the duration
                // reads 0.
                listener.onProgress(fp, player.getCurrentPosition() * 100 / Math.max(player.getDuration(), 1));
                // The task reposts itself every 200 ms while playing; after a pause or stop the
                // check fails and the loop ends.
                handler.postDelayed(this, 200);
            }
        }
    };

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    public void play(VoicePlayListener listener, String fp, String path, Context context, boolean useSpeaker) {
        // Stopping first makes the previous listener hear onComplete with its own fp, before
        // listener and fp are overwritten.
        stop();
        this.listener = listener;
        this.fp = fp;
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The earpiece needs communication mode with speakerphone off; the speaker uses normal
        // mode.
        audioManager.setMode(useSpeaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(useSpeaker);
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Assigned before any callback can fire, so a stop() triggered from the listeners finds
        // and releases this player.
        player = mediaPlayer;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(useSpeaker ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        // The lambdas capture the method's listener and fp arguments, so onStart reports this clip
        // even though the fields are shared.
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            listener.onStart(fp);
            handler.post(progressTick);
        });
        mediaPlayer.setOnCompletionListener(mp -> stop());
        // Returning true marks the error as handled, so no completion callback follows the stop.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stop();
            return true;
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    /** Ends the playing message, if any; its listener hears onComplete. */
    public void stop() {
        handler.removeCallbacks(progressTick);
        // When already stopped there is nothing to release, and no second onComplete is sent.
        if (player == null) {
            return;
        }
        MediaPlayer mediaPlayer = player;
        VoicePlayListener ended = listener;
        // The fields are cleared before release and the callback, so a listener that calls play or
        // stop from onComplete sees no current clip.
        player = null;
        listener = null;
        mediaPlayer.release();
        // Assumes play set audioManager; a non-null player implies play ran.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (ended != null) {
            ended.onComplete(fp);
        }
    }

    public void pause() {
        if (isPlaying()) {
            // The player and listener stay in place and no onComplete is sent; nothing here
            // resumes, so the clip ends with a later play or stop.
            handler.removeCallbacks(progressTick);
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Ends playback without telling the listener (the screen is gone). */
    public void onDestroy() {
        // Clearing the listener first makes stop skip onComplete, so no callback reaches a screen
        // that is gone.
        listener = null;
        stop();
    }
}
