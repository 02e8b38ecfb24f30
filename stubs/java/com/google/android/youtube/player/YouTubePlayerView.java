/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves and which plays through the YouTube app on a device. The view initialises
 * at once with any non-empty key and hands over a player that plays each loaded video on the
 * main looper for VIDEO_LENGTH_MILLIS, telling the state listener when the video is loaded,
 * starts and ends. A released player throws IllegalStateException, as the real one does.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    /** How long every video lasts here. */
    public static final int VIDEO_LENGTH_MILLIS = 10000;

    private Player mPlayer;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    /**
     * This stub accepts any Context, unlike the library's view, which throws IllegalStateException
     * unless its context is a YouTubeBaseActivity.
     */
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(developerKey)) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.INVALID_API_KEY);
                } else {
                    mPlayer = new Player();
                    // wasRestored is always false in this stub, while the library passes true when
                    // the player comes back from saved state.
                    listener.onInitializationSuccess(YouTubePlayerView.this, mPlayer, false);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDetachedFromWindow();
    }

    private static final class Player implements YouTubePlayer {

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener mListener;
        private String mVideoId;
        private boolean mPlaying;
        private boolean mStarted;
        private boolean mReleased;
        private long mPlayedMillis;
        private long mRunStart;

        private final Runnable mEnd = new Runnable() {
            @Override
            public void run() {
                mPlaying = false;
                mPlayedMillis = VIDEO_LENGTH_MILLIS;
                if (mListener != null) {
                    mListener.onVideoEnded();
                }
            }
        };

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            // This stub ignores the style, so no controls are hidden or shown as the library
            // would.
            checkNotReleased();
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            checkNotReleased();
            mListener = listener;
        }

        /** Loads the video and starts playing it from its beginning. */
        @Override
        public void loadVideo(final String videoId) {
            checkNotReleased();
            mHandler.removeCallbacksAndMessages(null);
            mVideoId = videoId;
            mPlaying = false;
            mStarted = false;
            mPlayedMillis = 0;
            if (mListener != null) {
                mListener.onLoading();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onLoaded(videoId);
                    }
                }
            });
            play();
        }

        @Override
        public void play() {
            checkNotReleased();
            if (mVideoId == null || mPlaying || mPlayedMillis >= VIDEO_LENGTH_MILLIS) {
                return;
            }
            mPlaying = true;
            mRunStart = SystemClock.uptimeMillis();
            mHandler.postDelayed(mEnd, VIDEO_LENGTH_MILLIS - mPlayedMillis);
            if (!mStarted) {
                mStarted = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onVideoStarted();
                        }
                    }
                });
            }
        }

        @Override
        public void pause() {
            checkNotReleased();
            if (mPlaying) {
                mPlayedMillis += SystemClock.uptimeMillis() - mRunStart;
                mPlaying = false;
                mHandler.removeCallbacks(mEnd);
            }
        }

        @Override
        public boolean isPlaying() {
            checkNotReleased();
            return mPlaying;
        }

        @Override
        public int getDurationMillis() {
            checkNotReleased();
            // Each video reports the fixed VIDEO_LENGTH_MILLIS here, where the library gives the
            // loaded video's own length.
            return VIDEO_LENGTH_MILLIS;
        }

        @Override
        public int getCurrentTimeMillis() {
            checkNotReleased();
            return (int) (mPlaying ? mPlayedMillis + SystemClock.uptimeMillis() - mRunStart : mPlayedMillis);
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            // This stub ignores the flag, where the library enters or leaves fullscreen.
            checkNotReleased();
        }

        @Override
        public void release() {
            mReleased = true;
            mPlaying = false;
            mHandler.removeCallbacksAndMessages(null);
        }

        private void checkNotReleased() {
            if (mReleased) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }
    }
}
