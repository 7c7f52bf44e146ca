// Stand-in for GSYVideoPlayer 7.x: GSYVideoManager, the one shared player. Here it only tracks the
// view that plays (there is no media decoder): pause() pauses that view, releaseMediaPlayer() resets
// it, and the mute flag is kept.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

public class GSYVideoManager {
    private static GSYVideoManager instance;

    private GSYMediaPlayerListener listener;
    private boolean needMute;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void pause() {
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    public void releaseMediaPlayer() {
        GSYMediaPlayerListener l = listener;
        listener = null;
        if (l != null) {
            l.onCompletion();
        }
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }
}
