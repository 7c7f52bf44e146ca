// Stand-in for GSYVideoPlayer 7.x: listener.GSYMediaPlayerListener, how GSYVideoManager's player
// reaches the view that plays.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onCompletion();

    void onError(int what, int extra);

    void onVideoPause();

    void onVideoResume(boolean seek);
}
