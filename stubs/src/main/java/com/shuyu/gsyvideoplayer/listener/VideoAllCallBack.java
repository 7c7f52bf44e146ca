// Stand-in for GSYVideoPlayer 7.x (com.shuyu.gsyvideoplayer): listener.VideoAllCallBack, the player
// events the app listens to (url, then the title and the player view as objects).
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onStartPrepared(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
