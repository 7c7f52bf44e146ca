// Stand-in for GSYVideoPlayer 7.x: cache.ICacheManager, the type of a play cache (the stand-in player
// asks nothing of it).
package com.shuyu.gsyvideoplayer.cache;

public interface ICacheManager {
}
