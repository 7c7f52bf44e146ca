// Stand-in for GSYVideoPlayer's ExoPlayer 2 back end (gsyVideoPlayer-exo2): Exo2PlayerManager, the
// decoder back end the app chooses (no decoder runs here).
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
}
