/*
 * Sets up the app process: on creation it configures two image loaders and then reads the help
 * flags from the settings database. The main ImageLoader and the ThumbUIL instance get separate
 * configurations over one shared disk cache directory, and both start each launch with emptied
 * caches. initDB turns row 0 of the settings table into two flags. isShowHelpFragment hands out
 * the first flag once, clears it, and records in the database that the help was seen, so later
 * calls in the same run return false.
 */
package com.dalbevia.lite.application;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.dalbevia.lite.database.Database;
import com.dalbevia.lite.tools.ThumbUIL;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class Application extends android.app.Application
{
    /**
     * Set true in initDB when the first stored value of row 0 is 0; cleared by the first
     * isShowHelpFragment call.
     */
    private boolean isShowHelpFragment = false;
    private boolean isShowHelpShare = false;

    private Database database;

    @Override
    public void onCreate()
    {
        super.onCreate();
        initImageLoader();
        initDB();
    }

    private void initDB()
    {
        database = new Database(getApplicationContext());
        // Database.get returns {0, 0} when row 0 is missing, so a fresh settings table turns both
        // flags on.
        int[] values = database.get(0);
        if(values[0] == 0)
        {
            isShowHelpFragment = true;
        }
        if(values[1] == 0)
        {
            isShowHelpShare = true;
        }
        Log.d("App", "isShowHelpFragment " + isShowHelpFragment + "  " + isShowHelpShare);
    }

    public boolean isShowHelpFragment()
    {
        // Captures the value before it is cleared, so the first caller still gets true.
        boolean showHelp = isShowHelpFragment;
        if(isShowHelpFragment)
        {
            isShowHelpFragment = false;
        }
        // Runs on every call, not only the first: writes 1 into column help of row 0 so the seen
        // state survives a restart.
        database.update("help", 0, 1);
        Log.d("App", "isShowHelpFragment " + isShowHelpFragment + "  "+ showHelp);
        // Reads the row back only for the debug log.
        int[] values = database.get(0);
        Log.d("App", "isShowHelpFragmentDB " + values[0] + "  "+ values[1]);
        return showHelp;
    }

    private void initImageLoader()
    {
        ImageLoader imageLoader = ImageLoader.getInstance();
        ThumbUIL thumbUIL = ThumbUIL.getInstance();

        Runtime rt = Runtime.getRuntime();
        // Both memory caches are sized from this heap limit: with a 256 MB limit (268435456 bytes)
        // the main cache gets 134217728 bytes and the thumbnail cache 53687091.
        long maxMemory = rt.maxMemory();
        Log.v("onCreate", "maxMemory:" + Long.toString(maxMemory));

        new ImageLoaderConfiguration.Builder(getApplicationContext());
        // The second argument prefers external storage; both loaders use this one directory.
        File cacheDir = StorageUtils.getCacheDirectory(this, true);
        // Five download threads at priority 3 (NORM_PRIORITY - 2), one decoded size per URI in
        // memory, an unlimited disk cache named by hash code, and 5 s connect / 30 s read
        // timeouts.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache((int) (maxMemory / 2)))
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        imageLoader.init(config);
        // Empties disk and memory caches on every launch, so nothing loaded in an earlier run is
        // reused.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        // Only logs each stage of a load with its URI; it is set on the main loader, not on
        // thumbUIL.
        imageLoader.setDefaultLoadingListener(
                new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        Log.d("onLoadingStarted", imageUri);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        Log.d("onLoadingFailed", imageUri);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        Log.d("onLoadingComplete", imageUri);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        Log.d("onLoadingCancelled", imageUri);
                    }
                }
        );

        // Differs from the main config only in capping memory-cached bitmaps at 480 x 480, using a
        // fifth of the heap instead of half, and scaling images EXACTLY by default.
        ImageLoaderConfiguration thumbConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 480)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache((int) (maxMemory / 5)))
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .build()
                )
                .writeDebugLogs()
                .build();
        thumbUIL.init(thumbConfig);
        thumbUIL.clearDiskCache();
        thumbUIL.clearMemoryCache();
    }
}
