// Stand-in for GSYVideoPlayer 7.x: video.StandardGSYVideoPlayer, the standard player: startPlayLogic()
// prepares and plays the URL given by setUp/GSYVideoOptionBuilder, and each state shows or hides the
// controls (top and bottom bars, start button, loading, thumb, bottom progress). It has no layout of
// its own: subclasses give one through getLayoutId().
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void startPlayLogic() {
        // The real player also starts its timer that hides the controls after a while; this stub
        // starts no such timer.
        prepareVideo();
    }

    /**
     * This helper only sets visibility; unlike this stub, the real player's state methods also
     * refresh the start button image and the full-screen lock button.
     */
    private void show(int top, int bottom, int start, int loading, int thumb, int bottomProgress) {
        setViewShowState(mTopContainer, top);
        setViewShowState(mBottomContainer, bottom);
        setViewShowState(mStartButton, start);
        setViewShowState(mLoadingProgressBar, loading);
        setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mBottomProgressBar, bottomProgress);
    }

    @Override
    protected void changeUiToNormal() {
        show(View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        show(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        show(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    @Override
    protected void changeUiToPauseShow() {
        show(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        show(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        show(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
    }

    @Override
    protected void changeUiToError() {
        show(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    protected void changeUiToClear() {
        show(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    protected void changeUiToPrepareingClear() {
        show(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE);
    }

    protected void changeUiToPlayingClear() {
        show(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
    }

    protected void changeUiToPauseClear() {
        show(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
    }

    protected void changeUiToPlayingBufferingClear() {
        show(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE);
    }

    protected void changeUiToCompleteClear() {
        show(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE);
    }

    @Override
    protected void hideAllWidget() {
        setViewShowState(mTopContainer, View.INVISIBLE);
        setViewShowState(mBottomContainer, View.INVISIBLE);
        setViewShowState(mStartButton, View.INVISIBLE);
        setViewShowState(mBottomProgressBar, View.VISIBLE);
    }

    /** A tap shows the controls of the current state, or clears them when they are shown. */
    @Override
    protected void onClickUiToggle() {
        boolean shown = mBottomContainer != null && mBottomContainer.getVisibility() == View.VISIBLE;
        // The real player first checks for a locked full-screen view before choosing by state;
        // this stub goes straight to the state switch.
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                if (shown) changeUiToPrepareingClear(); else changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                if (shown) changeUiToPlayingClear(); else changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                if (shown) changeUiToPauseClear(); else changeUiToPauseShow();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                if (shown) changeUiToPlayingBufferingClear(); else changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                if (shown) changeUiToCompleteClear(); else changeUiToCompleteShow();
                break;
            default:
                break;
        }
    }
}
