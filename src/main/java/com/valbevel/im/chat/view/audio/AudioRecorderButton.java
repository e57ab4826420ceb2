/*
 * Turns a press on this view into a recording. Touching down starts a MediaRecorder writing AAC
 * into an MPEG-4 file in the cache folder; moving switches between recording and the cancel zone;
 * lifting or a cancel stops it. While recording, a runnable shows the elapsed seconds in
 * voiceLength every second and the VoicePlayingIcon animates. The recorder field is non-null only
 * while a recording runs, and move and up events are ignored without it. The finish listener, the
 * state listener, voiceLength and voiceImage must all be set before the first touch, because they
 * are used without null checks.
 */
package com.valbevel.im.chat.view.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.SizeUtils;
import com.valbevel.im.chat.R;

import java.io.File;

/**
 * Hold to record a voice message (MediaRecorder, into the cache folder), slide up to cancel.
 * States: 2 started, 3 recording, 4 in the cancel zone, 5 idle. A release after a second or more
 * reports the file; sooner, or in the cancel zone, deletes it.
 */
public class AudioRecorderButton extends AppCompatTextView {
    private AudioFinishRecorderListener finishListener;
    private StateChangeListener stateListener;
    private TextView voiceLength;
    private VoicePlayingIcon voiceImage;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    /**
     * Starts idle. changeState reports only real changes, so the listener hears each transition
     * once.
     */
    private int state = 5;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Whole seconds since the start, truncated: 2.9 s after the press shows 2. The first
            // run comes straight from post, so 0 appears at once.
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            voiceLength.setText(getResources().getString(R.string.audio_length, String.valueOf(seconds)));
            postDelayed(this, 1000);
        }
    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.finishListener = listener;
    }

    public void setChangeStateListener(StateChangeListener listener) {
        this.stateListener = listener;
    }

    public void setVoiceLength(TextView voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setVoiceImage(VoicePlayingIcon voiceImage) {
        this.voiceImage = voiceImage;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // getY is measured from the view's top, so the finger must be more than 50 dp
                    // above the button to enter the cancel zone; sliding back below that returns
                    // to recording.
                    changeState(event.getY() < -SizeUtils.dp2px(50) ? 4 : 3);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recorder != null) {
                    // A system cancel always discards the take. A release with no move in between
                    // is still in state 2, so that take is sent, not cancelled.
                    stopRecording(state == 4 || event.getAction() == MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        // Consuming the down event is what makes the move and up events arrive here.
        return true;
    }

    private void startRecording() {
        // Named by the current millisecond, so each take gets its own file.
        file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Any failure during setup or start releases the recorder and reports an error. The
            // state is left as it was, and neither the tick nor the animation starts.
            recorder.release();
            recorder = null;
            finishListener.onRecordError();
            return;
        }
        // The clock starts only once recording has really begun, so the one-second rule measures
        // actual recording time.
        startTime = SystemClock.elapsedRealtime();
        finishListener.onRecordStart();
        changeState(2);
        voiceImage.start();
        post(tick);
    }

    private void stopRecording(boolean cancel) {
        // The tick is stopped first so the length text can't change after the recorder is
        // released.
        removeCallbacks(tick);
        voiceImage.stop();
        // Less than 1000 ms counts as too short: a release at 800 ms deletes the file and reports
        // onRecordCancelled(true).
        boolean tooShort = SystemClock.elapsedRealtime() - startTime < 1000;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio was taken
            tooShort = true;
        }
        recorder.release();
        recorder = null;
        // Back to idle before any listener runs, so listener code sees the button idle.
        changeState(5);
        if (cancel || tooShort) {
            file.delete();
            // The flag is true only for a too-short take the user didn't cancel. A deliberate
            // cancel passes false even if the take was also short.
            finishListener.onRecordCancelled(!cancel);
        } else {
            finishListener.onRecordFinished(file.getPath());
        }
    }

    private void changeState(int newState) {
        if (state != newState) {
            state = newState;
            stateListener.onStateChanged(newState);
        }
    }

    public interface AudioFinishRecorderListener {
        void onRecordStart();

        void onRecordError();

        void onRecordFinished(String recordFilePath);

        void onRecordCancelled(boolean tooShort);
    }

    public interface StateChangeListener {
        void onStateChanged(int state);
    }
}
