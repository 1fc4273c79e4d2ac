/*
 * Lazily creates one process-wide ImageLoader subclass, using double-checked locking.
 */
package com.dalbevia.lite.tools;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Thumb UIL, image load
 */
public class ThumbUIL extends ImageLoader {

    /**
     * volatile makes the fully constructed instance visible to threads that skip the lock.
     */
    private volatile static ThumbUIL instance;

    public static ThumbUIL getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ThumbUIL();
                }
            }
        }
        return instance;
    }
}
