package app.core2;

import android.app.ActivityManager;
import android.content.Context;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import config.AppConfig;
import logging.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the process-wide image loader on first use, with digest-auth downloads, five worker
 * threads, a memory cache of 20% of max heap and a disk cache capped at 3000.
 */
public final class ImageLoaderHelper {
    public static imageloader.ImageLoader imageLoader;

    public static HashMap authHeaders() {
        HashMap hashMap = new HashMap();
        hashMap.put("x-token", AccountManager.instance.authToken);
        return hashMap;
    }

    /**
     * Not synchronized on the outer check, so two first callers can both configure and init the
     * shared loader. Later calls return the cached field.
     */
    public static imageloader.ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Double-checked creation of the shared instance; the inner check stops a second
            // thread from replacing an instance created while it waited for the lock.
            if (imageloader.ImageLoader.instance == null) {
                synchronized (imageloader.ImageLoader.class) {
                    if (imageloader.ImageLoader.instance == null) {
                        imageloader.ImageLoader.instance = new imageloader.ImageLoader();
                    }
                }
            }
            imageloader.ImageLoader sharedLoader = imageloader.ImageLoader.instance;
            imageLoader = sharedLoader;
            imageloader.ImageLoaderConfig.Builder builder = new imageloader.ImageLoaderConfig.Builder(PelvilorApplication.appContext);
            builder.downloader = new DigestAuthConnectionFactory(PelvilorApplication.appContext);
            ExecutorService executor = Executors.newFixedThreadPool(5);
            // Warns when the pool size differs from 3 before a custom executor is set, because an
            // explicit executor makes the pool size setting not apply to that executor.
            if (!(builder.threadPoolSize == 3)) {
                LogHelper.log(5, null, "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }
            builder.taskExecutor = executor;
            if (builder.taskExecutor != null || builder.cachedTaskExecutor != null) {
                LogHelper.log(5, null, "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }
            // Setting this after the executor still matters: the cached-image executor below is
            // created with this size.
            builder.threadPoolSize = 5;
            if (builder.memoryCache != null) {
                LogHelper.log(5, null, "memoryCache() and memoryCacheSize() calls overlap each other");
            }
            // For example, a 256 MB max heap gives about 51 MB. Because this is never 0, the
            // memory-class fallback further down is not reached from here.
            builder.memoryCacheSize = (int) (20 / 100.0F * Runtime.getRuntime().maxMemory());
            if (builder.diskCache != null) {
                LogHelper.log(5, null, "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
            }
            builder.diskCacheLimit = 3000;
            // A supplied executor is flagged as custom; only a missing one is created here.
            if (builder.taskExecutor == null) {
                builder.taskExecutor = imageloader.ConfigurationFactory.createExecutor(builder.threadPoolSize, 3, 1);
            } else {
                builder.customExecutor = true;
            }
            if (builder.cachedTaskExecutor == null) {
                builder.cachedTaskExecutor = imageloader.ConfigurationFactory.createExecutor(builder.threadPoolSize, 3, 1);
            } else {
                builder.customCachedExecutor = true;
            }
            if (builder.diskCache == null) {
                Context context = builder.context;
                if (builder.fileNameGenerator == null) {
                    builder.fileNameGenerator = new naming.FileNameGenerator();
                }
                naming.FileNameGenerator fileNameGenerator = builder.fileNameGenerator;
                int limit = builder.diskCacheLimit;
                File cacheDir = AppConfig.getCacheDir(context, false);
                File file = new File(cacheDir, "uil-images");
                // Falls back to the plain cache directory when the "uil-images" subfolder can't be
                // created.
                if (file.exists() || file.mkdir()) {
                    cacheDir = file;
                }
                // A limit of zero or less means no size cap.
                if (limit <= 0) {
                    builder.diskCache = new unlimitedcache.UnlimitedDiskCache(AppConfig.getCacheDir(context, true), cacheDir, fileNameGenerator);
                } else {
                    File limitedCacheDir = AppConfig.getCacheDir(context, true);
                    File imagesDir = new File(limitedCacheDir, "uil-images");
                    if (imagesDir.exists() || imagesDir.mkdir()) {
                        limitedCacheDir = imagesDir;
                    }
                    // If the limited cache can't open its directory, images still get cached, just
                    // without a limit.
                    try {
                        builder.diskCache = new lrucache.LimitedDiskCache(limitedCacheDir, cacheDir, fileNameGenerator, limit);
                    } catch (IOException e) {
                        LogHelper.error(e);
                        builder.diskCache = new unlimitedcache.UnlimitedDiskCache(AppConfig.getCacheDir(context, true), cacheDir, fileNameGenerator);
                    }
                }
            }
            if (builder.memoryCache == null) {
                int cacheSize = builder.memoryCacheSize;
                // Zero means no size was chosen, so one eighth of the app's memory class is used.
                // For example, 128 MB gives 16 MB.
                if (cacheSize == 0) {
                    ActivityManager activityManager = (ActivityManager) builder.context.getSystemService("activity");
                    int memoryClass = activityManager.getMemoryClass();
                    // the app requested a large heap
                    if ((builder.context.getApplicationInfo().flags & 1048576) != 0) {
                        memoryClass = activityManager.getLargeMemoryClass();
                    }
                    cacheSize = (memoryClass * 1048576) / 8;
                }
                builder.memoryCache = new memorycache.MemoryCache(cacheSize);
            }
            if (builder.downloader == null) {
                builder.downloader = new download.ImageDownloader(builder.context);
            }
            if (builder.decoder == null) {
                builder.decoder = new decode.ImageDecoder();
            }
            if (builder.displayOptions == null) {
                imageloader.DisplayOptions.DisplayOptionsBuilder displayOptionsBuilder = new imageloader.DisplayOptions.DisplayOptionsBuilder();
                builder.displayOptions = new imageloader.DisplayOptions(displayOptionsBuilder);
            }
            // Every default above has to be filled before the config is built, because the config
            // reads the builder as it stands.
            imageLoader.init(new imageloader.ImageLoaderConfig(builder));
        }
        return imageLoader;
    }
}
