// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2): Player, as far as the app uses it.
package com.google.android.exoplayer2;

public interface Player {
    void release();
}
