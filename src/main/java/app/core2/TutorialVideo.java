package app.core2;

/**
 * One tutorial video of the tutorial list: the video's address, its thumbnail, its title and its
 * running time (shown in the row's small state text).
 */
public final class TutorialVideo {
    public final String url;
    public final String thumbUrl;
    public final String name;
    public final String state;

    public TutorialVideo(String url, String thumbUrl, String name, String runTime) {
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.name = name;
        this.state = runTime;
    }
}
