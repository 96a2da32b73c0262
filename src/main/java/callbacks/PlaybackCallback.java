package callbacks;

/**
 * Told by AudioPlayer when a clip has played to its end.
 */
public interface PlaybackCallback {
    void onComplete();
}
