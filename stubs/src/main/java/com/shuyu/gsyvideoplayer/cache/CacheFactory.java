// Stand-in for GSYVideoPlayer 7.x: cache.CacheFactory, which keeps the chosen play cache type.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static Class<? extends ICacheManager> cacheManager;

    public static void setCacheManager(Class<? extends ICacheManager> manager) {
        cacheManager = manager;
    }
}
