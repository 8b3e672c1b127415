/*
 * Singleton enum around Universal Image Loader's shared ImageLoader, used to load photos
 * synchronously at one fixed size. initImageLoader must run first, because it obtains the loader,
 * applies a configuration that puts the disk cache in the app cache directory, and reads the
 * target size. loadImage then decodes at that size, optionally refusing network downloads. Display
 * options are built lazily once and shared across all calls.
 */
package com.calrorix.number.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calrorix.number.R;

import java.io.File;

public enum PhotoEngine {
    INSTANCE;
    private static final String TAG = PhotoEngine.class.getSimpleName();

    private ImageLoader mImageLoader;
    /**
     * Square target size from R.dimen.photo_size, set in initImageLoader. It stays null until that
     * method succeeds.
     */
    private ImageSize mListItemSize;

    private static final int CACHE_SIZE = 52428800;
	private static DisplayImageOptions sImageOptions;
	
    /**
     * Returns null if building the configuration throws.
     */
    private ImageLoaderConfiguration
	buildImageLoaderConfiguration(Context context) {
        ImageLoaderConfiguration config = null;
        try {
        	
            File cacheDir = context.getCacheDir();
            // Loader threads run at NORM_PRIORITY - 2 (3). LIFO serves the newest requests first.
            // Disk files live in the app cache dir, named by MD5 of the URI, up to CACHE_SIZE bytes.
            config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .diskCacheSize(CACHE_SIZE)
            .diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), CACHE_SIZE))
            .writeDebugLogs().build();
        } catch (Exception e) {
            Log.e(TAG, "e=" + e);
        }
        return config;
    }

    /**
     * Images are cached on disk but not in memory, honour EXIF orientation and are stretched to
     * exactly the target size. RGB_565 stores 2 bytes per pixel instead of the 4 used by
     * ARGB_8888.
     */
    static private DisplayImageOptions getImageOptions() {
        try {
            if (sImageOptions == null) {
                sImageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig
                                (Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
            }
        } catch (Exception e) {
            Log.e(TAG, "e=" + e);
        }
        return sImageOptions;
    }


    /**
     * Depends on initImageLoader having set mImageLoader first.
     */
    public void clearMemoryCache() {
        mImageLoader.clearMemoryCache();
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Keeps the same loader instance across calls but rebuilds the configuration and calls init
     * each time. Failures are logged, which can leave mListItemSize unset.
     */
    public   void initImageLoader(Context context) {
        try {
            if (mImageLoader == null) {
                mImageLoader = ImageLoader.getInstance();
            }
            ImageLoaderConfiguration config = buildImageLoaderConfiguration(context);
            mImageLoader.init(config);
            int photoSize = context.getResources().getDimensionPixelSize(R.dimen.photo_size);
            mListItemSize = new ImageSize(photoSize, photoSize);
        } catch (Exception e) {
            Log.e(TAG, "e=" + e);
        }
    }

    /**
     * When denyLoadImage is true, network URIs are refused, so only disk-cached or local sources
     * load. The flag is stored on the shared loader and persists for later loads until changed.
     * Returns null when loading fails or throws.
     */
    public Bitmap loadImage(String url, boolean denyLoadImage) {
        Bitmap bitmap = null;
        try {
            mImageLoader.denyNetworkDownloads(denyLoadImage);
            bitmap = mImageLoader.loadImageSync(url, mListItemSize, getImageOptions());
        } catch (Exception e) {
            Log.e(TAG, "e=" + e);
        }
        return bitmap;
    }

}
