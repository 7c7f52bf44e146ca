// Stand-in for GSYVideoPlayer 7.x: player.PlayerFactory, which keeps the chosen decoder back end.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager;
    }
}
