// Stand-in for GSYVideoPlayer 7.x: video.base.GSYVideoControlView, the controls over the video. The
// control views are looked up by the library's id names in the layout the subclass gives (start,
// back, layout_top, layout_bottom, progress, bottom_progressbar, thumb, lock_screen, loading);
// a missing or differently typed one stays null. While PLAYING it reports progress every second
// (position = time played; no duration is known without a decoder).
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public abstract class GSYVideoControlView extends GSYVideoView {
    private static final int PROGRESS_INTERVAL_MS = 1000;

    protected View mStartButton;
    protected View mThumbImageView;
    protected RelativeLayout mThumbImageViewLayout;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected View mLoadingProgressBar;
    protected ImageView mLockScreen;
    protected ImageView mBackButton;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected boolean mIsTouchWiget;
    protected boolean mThumbPlay;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    private Runnable mProgressTask;

    public GSYVideoControlView(Context context) {
        super(context);
    }

    public GSYVideoControlView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mStartButton = find("start", View.class);
        mBackButton = find("back", ImageView.class);
        mTopContainer = find("layout_top", ViewGroup.class);
        mBottomContainer = find("layout_bottom", ViewGroup.class);
        // This stub sets no change listener on the SeekBar, so dragging it does not seek, unlike
        // the library, which seeks to the dragged position.
        mProgressBar = find("progress", SeekBar.class);
        mBottomProgressBar = find("bottom_progressbar", ProgressBar.class);
        mThumbImageViewLayout = find("thumb", RelativeLayout.class);
        mLockScreen = find("lock_screen", ImageView.class);
        mLoadingProgressBar = find("loading", View.class);
        if (mStartButton != null) {
            mStartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartIcon();
                }
            });
        }
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mThumbPlay && (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == -1)) {
                        startPlayLogic();
                    } else {
                        onClickUiToggle();
                    }
                }
            });
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUiToggle();
            }
        });
    }

    private <V extends View> V find(String name, Class<V> type) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        View view = id == 0 ? null : findViewById(id);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    public abstract void startPlayLogic();

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPlayingBufferingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToError();

    protected abstract void changeUiToCompleteShow();

    protected abstract void hideAllWidget();

    protected abstract void onClickUiToggle();

    @Override
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
            default:
                break;
        }
        updateProgressTask();
    }

    /** Start icon: play from the start, pause, or resume, by the current state. */
    protected void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    protected void touchDoubleUp() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            clickStartIcon();
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    /**
     * This stub only stores the flag and has no swipe gestures, unlike the library, where it turns
     * the swipe gestures for seek, volume and brightness on or off.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    /**
     * This stub only stores the flag and sets no click listener on the lock button, unlike the
     * library, which uses both to lock the controls in full screen.
     */
    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setThumbPlay(boolean thumbPlay) {
        mThumbPlay = thumbPlay;
    }

    private void updateProgressTask() {
        boolean run = mCurrentState == CURRENT_STATE_PLAYING && isAttachedToWindow();
        if (!run) {
            if (mProgressTask != null) {
                mMainHandler.removeCallbacks(mProgressTask);
                mProgressTask = null;
            }
        } else if (mProgressTask == null) {
            mProgressTask = new Runnable() {
                @Override
                public void run() {
                    mPlayPosition += PROGRESS_INTERVAL_MS;
                    if (mGSYVideoProgressListener != null) {
                        mGSYVideoProgressListener.onProgress(0, 0, mPlayPosition, 0);
                    }
                    if (mProgressTask == this) {
                        mMainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
                    }
                }
            };
            mMainHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateProgressTask();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mProgressTask != null) {
            mMainHandler.removeCallbacks(mProgressTask);
            mProgressTask = null;
        }
    }
}
