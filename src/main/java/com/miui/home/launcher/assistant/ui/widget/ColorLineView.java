/*
 * Draws a horizontal bar made of colored segments whose lengths follow each item's integer ratio,
 * scaled so all ratios together fill the drawn width. setData replaces the items and window width,
 * onMeasure creates the paint and records the measured width, and onDraw lays segments out left to
 * right. Drawing relies on onMeasure having run first, since the paint is created there.
 */
package com.miui.home.launcher.assistant.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.launcher.assistant.ui.model.ColorLine;

import java.util.ArrayList;
import java.util.List;

public class ColorLineView extends View{
    private int mViewWidth;
    private Paint mPaint;
    private float startX = 0;
    /**
     * The view keeps its own list, so later changes to the list passed to setData do not show
     * here.
     */
    private List<ColorLine> mDataList = new ArrayList<ColorLine>();
    /**
     * Recomputed from the items on every draw, so the starting value of 3 is never used.
     */
    private int mSumRatio = 3;
    /**
     * Indexed by each item's color value.
     */
    private  String[] mColorArr = new String[]{"#9b9c9e","#10de00","#ffe400","#ff3600","#ff3600"};
    private int mWinWidth;
    //线的宽至少占屏幕的85%
    private double  VIEW_WIDTH_SCALE = 0.85;

    public ColorLineView(Context context) {
        super(context);
    }

    public ColorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setData(List<ColorLine> datas, int winWidth){
        mDataList.clear();
        mDataList.addAll(datas);
        mWinWidth = winWidth;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(20);
        mViewWidth = getMeasuredWidth();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mSumRatio = getSumRatio();
        int color;
        if(mViewWidth >0 && mSumRatio > 0){
            // Example: measured 300 and window 400 gives 0.75, so the width becomes 340 and stays
            // so until the next measure. A zero window width gives an infinite ratio, so no
            // widening happens.
            if((double) mViewWidth/mWinWidth < VIEW_WIDTH_SCALE){
               // 小于85%时，要按照85%的宽度来处理
               mViewWidth = (int)(mWinWidth * VIEW_WIDTH_SCALE);
            }
            int len = mDataList.size();
            for(int i = 0; i<len;i++){
                ColorLine item = mDataList.get(i);
                int w = item.getRatio();
                color = item.getColorVal();
                startX = getStartX(i);
                // A color outside 0..4 skips drawing, but its ratio still takes up space, leaving
                // a gap.
                if(color < mColorArr.length && color >= 0){
                    mPaint.setColor(Color.parseColor(mColorArr[color]));
                    // Example: ratios 1 and 2 sum to 3; at width 300 the first segment runs 0 to
                    // 100 and the second 100 to 300.
                    canvas.drawLine(startX*mViewWidth/mSumRatio,0,(startX+w)*mViewWidth/mSumRatio,0,mPaint);
                }
            }
        }
    }

    /**
     * Sums the ratios of all items before pos, so each segment starts where the previous one
     * ended.
     */
    private int getStartX(int pos){
        int start = 0;
        if(pos == 0){
            start = 0;
        }else {
            int i = 0;
            while(i<pos){
                ColorLine item = mDataList.get(i);
                start += item.getRatio();
                i++;
            }
        }
        return  start;
    }

    /**
     * An empty list gives 0, which onDraw treats as nothing to draw.
     */
    private int getSumRatio(){
        int sum = 0;
        if(!mDataList.isEmpty()){
            int len = mDataList.size();
            for(int i = 0; i <len; i++){
                ColorLine item = mDataList.get(i);
                sum += item.getRatio();
            }
        }
        return sum;
    }

}
