/*
 * Groups three helpers. The first, createWorker, returns a single-thread executor for type 5 and a
 * DefaultImageTask for any other type. The second flattens a list into marshalled Parcel bytes.
 * The third puts a bitmap into an ImageView only when called on the main thread.
 */
package app.recycler;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import app.concurrent.ExecutorConfig;
import app.concurrent.ImageLoadListener;
import app.http.HttpClient;
import app.image.DefaultImageTask;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.L;
import app.parcel.ParcelableListConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoadingHelper implements HttpClient {

    /**
     * Selects the worker kind; only 5 is special-cased.
     */
    public int type;

    public ImageLoadingHelper(int type) {
        this.type = type;
    }

    @Override
    public Object createWorker() {
        switch (this.type) {
            case 5:
                // Each call makes a new executor from ExecutorConfig.threadFactory and hands it
                // back as a plain Object.
                ExecutorService executorService = Executors.newSingleThreadExecutor(ExecutorConfig.threadFactory);
                ImageLoadListener.checkNotNull(executorService);
                return executorService;
            default:
                return new DefaultImageTask();
        }
    }

    /**
     * Wraps the converted parcelables in a Bundle under key "c" and marshalls it, recycling the
     * Parcel once its bytes are copied out. Reading them back needs Parcel.unmarshall, then
     * readBundle and the same key.
     */
    public static byte[] marshallList(List list) {
        ArrayList parcelables = ParcelableListConverter.toParcelableList(list);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("c", parcelables);
        Parcel obtain = Parcel.obtain();
        obtain.writeBundle(bundle);
        byte[] marshall = obtain.marshall();
        obtain.recycle();
        return marshall;
    }

    /**
     * The target must be an ImageViewAware whose referenced view is an ImageView. The bitmap is
     * set only on the main looper. If the view has already been collected, nothing happens. On any
     * other thread only a level-5 log is written.
     */
    public static void setBitmapIntoView(Bitmap bitmap, ImageAware imageTarget) {
        // Any other ImageAware type throws ClassCastException here.
        ImageViewAware viewTarget = (ImageViewAware) imageTarget;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View view = (View) viewTarget.getWrappedView();
            if (view != null) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(bitmap);
                return;
            }
            return;
        }
        L.w("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
    }

    public ImageLoadingHelper() {
    }
}
