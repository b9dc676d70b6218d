// Stand-in for Subsampling Scale Image View's com.davemorrissey.labs.subscaleview.ImageSource
// (SSIV is not on this project's classpath): names the image to show by URI.
package com.davemorrissey.labs.subscaleview;

import android.net.Uri;

public final class ImageSource {
    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    /** A URI string; a plain file path is taken as a file URI. */
    public static ImageSource uri(String uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        if (!uri.contains("://")) {
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            uri = "file:///" + uri;
        }
        return new ImageSource(Uri.parse(uri));
    }

    Uri getUri() {
        return uri;
    }
}
