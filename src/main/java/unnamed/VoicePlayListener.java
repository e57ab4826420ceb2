/*
 * Callbacks for one voice clip's playback: start, percent progress, then completion, each naming
 * the message by fp.
 */
package unnamed;

/** Playback events of {@link com.valbevel.base.audio.VoicePlayer}, each with the message's fp. */
public interface VoicePlayListener {
    void onStart(String fp);

    /** progress: 0 to 100. */
    void onProgress(String fp, int progress);

    /** Played to the end, or stopped. */
    void onComplete(String fp);
}
