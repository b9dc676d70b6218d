/*
 * Holds the ImageView for an image and makes sure a high-resolution image folder exists under the
 * app's internal files directory.
 */
package app.core2;

import android.widget.ImageView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.io.File;

public final class HighResImageLoader
{
    public interface ImageListener
    {
    }

    public static final String highResDir;
    public final ImageView imageView;
    public boolean ready;

    static
    {
        // Computed once, when the class is first loaded, so appContext must already be set by
        // then.
        highResDir = PelvilorApplication.appContext.getFilesDir().getAbsolutePath() + "/highresimage";
    }

    public HighResImageLoader(ImageView imageView)
    {
        this.imageView = imageView;

        File path = new File(highResDir);

        if (!path.exists())
        {
            // mkdir creates only the last folder, whose parent is the files directory. Its return
            // value is ignored.
            path.mkdir();
        }
    }
}
