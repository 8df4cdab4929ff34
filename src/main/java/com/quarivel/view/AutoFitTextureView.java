package com.quarivel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.quarivel.util.CameraUtil;

/**
 * A TextureView that keeps the camera preview's aspect ratio. mRatioHeight is the preview's height
 * at the view's width, in pixels.
 */
public class AutoFitTextureView extends TextureView {

    protected int mRatioWidth = 0;

    protected int mRatioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    /**
     * The CameraUtil opens the camera when the surface is there and closes it when it goes.
     */
    public void setCameraUtil(CameraUtil cameraUtil) {
        setSurfaceTextureListener(cameraUtil);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mRatioWidth > 0 && mRatioHeight > 0) {
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        }
    }
}
