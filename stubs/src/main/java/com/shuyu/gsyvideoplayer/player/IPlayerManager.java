// Stand-in for GSYVideoPlayer 7.x: player.IPlayerManager, the type of a decoder back end (none is
// driven here).
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
