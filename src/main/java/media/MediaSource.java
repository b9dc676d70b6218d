package media;

/**
 * The source handed to a PlayerBackend: the stream URL to play. FfmpegPlayer replaces it with its
 * local relay address before passing it on.
 */
public final class MediaSource {
    public String url;
}
