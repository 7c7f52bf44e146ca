// Stand-in for GSYVideoPlayer 7.x: listener.GSYVideoProgressListener (percent, buffered percent,
// position and duration in milliseconds).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
