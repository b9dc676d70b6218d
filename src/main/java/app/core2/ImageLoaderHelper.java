package app.core2;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the process-wide image loader on first use, with digest-auth downloads, five worker
 * threads, a memory cache of 20% of max heap and a disk cache capped at 3000.
 */
public final class ImageLoaderHelper {
    public static ImageLoader imageLoader;

    public static HashMap authHeaders() {
        HashMap hashMap = new HashMap();
        hashMap.put("x-token", AccountManager.instance.authToken);
        return hashMap;
    }

    /**
     * Not synchronized on the outer check, so two first callers can both configure and init the
     * shared loader. Later calls return the cached field.
     */
    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // getInstance() does the double-checked creation of the shared instance.
            ImageLoader sharedLoader = ImageLoader.getInstance();
            imageLoader = sharedLoader;
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(PelvilorApplication.appContext);
            builder.imageDownloader(new DigestAuthConnectionFactory(PelvilorApplication.appContext));
            ExecutorService executor = Executors.newFixedThreadPool(5);
            // The builder warns that threadPoolSize() overlaps taskExecutor(), because an explicit
            // executor makes the pool size setting not apply to that executor.
            builder.taskExecutor(executor);
            // Setting this after the executor still matters: the cached-image executor is
            // created with this size.
            builder.threadPoolSize(5);
            // For example, a 256 MB max heap gives about 51 MB.
            builder.memoryCacheSizePercentage(20);
            builder.diskCacheFileCount(3000);
            // build() fills every other default: a disk cache of at most 3000 files in the
            // "uil-images" cache folder (unlimited if that cache can't open its directory), an
            // LRU memory cache of the size above, the base decoder and plain display options.
            imageLoader.init(builder.build());
        }
        return imageLoader;
    }
}
