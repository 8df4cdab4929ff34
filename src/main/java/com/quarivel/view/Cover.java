/*
 * Draws a guide overlay for a camera screen. drawRect builds a bitmap of the given size, computes
 * a centered box from the stored width and draws a blue line across the middle of that box. It
 * then shows the bitmap as this image view's content. The box is kept in mCenterRect, whether
 * computed here or set from outside, and callers read it back through getmCenterRect.
 */
package com.quarivel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

public class Cover extends AppCompatImageView {
    private Paint mLinePaint; // 线画笔
    private Paint mAreaPaint; // 填充画笔
    private Context mContext;
    private Rect mCenterRect = null;
    private Canvas canvas;
    private int widthScreen;
    private int heightScreen;

    public Cover(Context context,AttributeSet attrs) {
        super(context, attrs);
        // 初始化画笔
        initPaint();
        mContext = context;
    }
    public void drawNum() { }
    /**
     * Reuses the size from the last drawRect call; before any such call both sizes are 0, so
     * drawRect returns without drawing.
     */
    public void updateDesc( String desc) {
        drawRect(widthScreen,heightScreen,desc);
    }
    // 按给定尺寸生成位图，并在中间矩形框的中线处画一条横线
    public void drawRect(int width, int height , String desc){
        // Sizes below 10 pixels are ignored, which leaves the previous bitmap and box in place.
        if(width  < 10 || height < 10) return ;
        // Stored before the box is computed, because createCenterScreenRect reads widthScreen.
        widthScreen = width;
        heightScreen = height;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        mCenterRect = createCenterScreenRect();
        Log.d("rect",mCenterRect.top + "--" + mCenterRect.height() );

        // 画中线
        mLinePaint.setColor(Color.BLUE);
        canvas.drawLine(mCenterRect.left,mCenterRect.top + mCenterRect.height() / 2,
                mCenterRect.right,mCenterRect.top + mCenterRect.height() / 2,mLinePaint);
        this.setImageBitmap(bitmap);
    }
    public Rect getmCenterRect() {
        // Null until drawRect or setCenterRect has run, and null again after clearCenterRect.
        return mCenterRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // 线的画笔
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mLinePaint.setStrokeWidth(5);
        mLinePaint.setTextSize(25);
        mLinePaint.setAlpha(90);

        // 矩形的画笔
         mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAreaPaint.setColor(Color.BLACK);
        mAreaPaint.setStyle(Paint.Style.FILL);
        mAreaPaint.setAlpha(90);

    }

    /**
     * 设置框框范围
     */
    public void setCenterRect(Rect centerRect) {
        Log.i("DRAW", "setCenterRect...");
        mCenterRect = centerRect;
        postInvalidate();
    }

    /**
     * 清除框框
     */
    public void clearCenterRect(Rect centerRect) {
        mCenterRect = null;
    }

    /**
     * 居中
     */
    private Rect createCenterScreenRect() {
        // The box is 80% of the width wide and 32% of that tall, centered horizontally at the top
        // edge; for width 1000 this gives w 800, h 256 and the rect (100, 0, 900, 256), so the
        // line falls at y 128.
        int w = (int) (widthScreen *0.8);
        int h = (int) (w*0.32);

        int x1 = widthScreen / 2 - w / 2;
        int y1 = 0;
        int x2 = x1 + w;
        int y2 = y1 + h;

        return new Rect(x1, y1, x2, y2);
    }

}
