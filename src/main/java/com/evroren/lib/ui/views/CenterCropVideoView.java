package com.evroren.lib.ui.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * A VideoView that fills the space it is given and crops the clip around its centre, keeping the
 * clip's aspect ratio. Until the clip is prepared it simply fills the space.
 */
public class CenterCropVideoView extends VideoView {

    private int videoWidth;
    private int videoHeight;

    private MediaPlayer.OnPreparedListener preparedListener;

    public CenterCropVideoView(Context context) {
        super(context);
        init();
    }

    public CenterCropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenterCropVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The size of the clip is only known once it is prepared.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                requestLayout();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Scales the clip until it covers both sides; the overflow is cropped by the parent.
            // Example: a 1280x720 clip in a 1080x1920 space becomes 3413x1920.
            float scale = Math.max((float) width / videoWidth, (float) height / videoHeight);
            width = Math.round(videoWidth * scale);
            height = Math.round(videoHeight * scale);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the enlarged view over its parent, whatever gravity placed it.
        if (getParent() instanceof View) {
            View parent = (View) getParent();
            setTranslationX((parent.getWidth() - (right - left)) / 2f - left);
            setTranslationY((parent.getHeight() - (bottom - top)) / 2f - top);
        }
    }
}
