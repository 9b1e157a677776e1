/*
 * Draws a ring of 180 radial white strokes sized from the view's layout width, each stroke growing
 * outward from an inner radius. setRenderValue stores an array and invalidates the view; onDraw
 * then places each input at every 30th stroke and fills the strokes between from the nearest of
 * those anchors, stepping down by a random amount per stroke. Each length is scaled linearly
 * between MIN_VALUE and MAX_VALUE into the band between the two radii. When no input exceeds
 * THRES_VALUE, every stroke gets a random short length instead. The geometry is recomputed from
 * the layout params on every draw.
 */
package com.drasanex.blue.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

public class DiscoPanView extends View{
    
    private static final String TAG = DiscoPanView.class.getSimpleName();

    /**
     * The largest input must exceed this for the inputs to be drawn; otherwise the strokes are
     * random idle lengths.
     */
    private static final float THRES_VALUE = 1.0f;

    private static final int THRES_AREA = 5;

    public static final double MAX_VALUE = 8.0;

    public static final double MIN_VALUE = 0.0;



    /**
     * Two degrees in radians (π/90), so 180 strokes cover the full circle.
     */
    private static final double LINE_ANGLE = 0.03490658476948738;
    
    private Paint mPaint;
    
    private ViewGroup.LayoutParams mLayoutParams;
    
    private double[] mValues = new double[] {};
    
    private float panX;
    private float panY;
    
    private float r1;
    private float r2;
    
    private float deltaR;
    
    private float lineLength;
    
    private double maxValue;
    
    private double minValue;
    
    /**
     * One length per stroke; slots 0, 30, …, 150 hold the inputs, and the array keeps its values
     * between draws.
     */
    private float[] panValues = new float[180];
    
    /**
     * Four floats per stroke (start x, start y, end x, end y) for 180 strokes, the layout that
     * drawLines expects.
     */
    private float[] mPoints = new float[720]; 
    
    public DiscoPanView(Context context) {
        super(context);
        init();
    }
    
    public DiscoPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
    
    public void init() {
        mPaint = new Paint();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        mLayoutParams = getLayoutParams();
        
        mPaint.setColor(getResources().getColor(android.R.color.white));
        mPaint.setStrokeWidth(8.0f);
        
        // Reads the layout params rather than the measured size, so the width must be an explicit
        // pixel value; MATCH_PARENT or WRAP_CONTENT would give negative numbers.
        panX = mLayoutParams.width;
        panY = mLayoutParams.height;
        
        r1 = panX / 2;
        // The band is 17/128 of the width: for a 512 px view, r1 = 256, r2 = 256 − 68 = 188 and
        // deltaR = 68.
        r2 = r1 - panX * 17 / 128;
        
        deltaR = r1 - r2;
        
        maxValue = MAX_VALUE;
        minValue = MIN_VALUE;
        
        double maxMValue = 0f;
        
        for (int i = 0; i < mValues.length; i++) {
            if (mValues[i] > maxMValue) {
                maxMValue = mValues[i];
            }
            // Input i lands on stroke i*30, so at most six values fit in the 180 slots; each is
            // raised to at least 3.
            this.panValues[i * 30] = (float)mValues[i];
            if(panValues[i * 30] < 3){
                panValues[i * 30] = 3;
            }
        }
        
        // Below the threshold, every stroke, anchors included, is overwritten with a random value
        // from 0.5 to 1.4.
        if(maxMValue < THRES_VALUE){
            for (int i = 0; i < panValues.length; i++) {
                Random random = new Random();
                panValues[i] = random.nextInt(10) / 10.0f + 0.5f;
                
                if(panValues[i] < minValue) {
                    lineLength = 0.0f;
                } else if (panValues[i] > maxValue) {
                    lineLength =  deltaR;
                } else {
                    // This is a linear map: with the 0–8 range and deltaR = 68, a value of 3 gives
                    // 68 × 3/8 = 25.5 px.
                    lineLength = deltaR * (float) ((panValues[i] - minValue) / (maxValue - minValue));
                }
                
                // Angle 0 points straight up and increases clockwise: sin gives the x offset and
                // minus cos the y offset from the center (r1, r1), which assumes a square view.
                mPoints[i * 4] = r1 + r2 * (float) Math.sin(LINE_ANGLE * i);
                mPoints[i * 4 + 1] = r1 - r2 * (float) Math.cos(LINE_ANGLE * i);
                mPoints[i * 4 + 2] = r1 + (r2 + lineLength) * (float) Math.sin(LINE_ANGLE * i);
                mPoints[i * 4 + 3] = r1 - (r2 + lineLength) * (float) Math.cos(LINE_ANGLE * i);
                
            }
        }else{
            for (int i = 0; i < panValues.length; i++) {
                Random random = new Random();
                // Strokes 1–15 and 166–179 derive from anchor 0, and the rest from the anchor
                // within 15 strokes of them (16–45 from 30, and so on); the anchors themselves
                // match no branch and keep their value.
                if((i > 165 && i < 180) || (i>0 && i<16)){
                    panValues[i] = calculateDelta(i,0);
                } else if ((i > 15 && i < 30) || (i>30 && i<46)) {
                    panValues[i] = calculateDelta(i, 30);
                } else if ((i > 45 && i < 60) || (i>60 && i<76)) {
                    panValues[i] = calculateDelta(i, 60);
                } else if ((i > 75 && i < 90) || (i>90 && i<106)) {
                    panValues[i] = calculateDelta(i, 90);
                } else if ((i > 105 && i < 120) || (i>120 && i<136)) {
                    panValues[i] = calculateDelta(i, 120);
                }else if ((i > 135 && i < 150) || (i>150 && i<166)) {
                    panValues[i] = calculateDelta(i, 150);
                }
                
                // Values under 0.5 are replaced by a random 0.5–1.4, so no stroke shrinks toward
                // nothing.
                if(panValues[i] < 0.5f){
                    panValues[i] = random.nextInt(10) / 10.0f + 0.5f;
                }
                
                // Anchors are cut to 60% here; strokes earlier in the loop have read the full
                // value, while later ones read the shortened one.
                if(i % 30 == 0){
                    panValues[i] = panValues[i] * 0.6f;
                }
                
                if(panValues[i] < minValue) {
                    lineLength = 0.0f;
                } else if (panValues[i] > maxValue) {
                    lineLength =  deltaR;
                } else {
                    lineLength = deltaR * (float) ((panValues[i] - minValue) / (maxValue - minValue));
                }
                
                mPoints[i * 4] = r1 + r2 * (float) Math.sin(LINE_ANGLE * i);
                mPoints[i * 4 + 1] = r1 - r2 * (float) Math.cos(LINE_ANGLE * i);
                mPoints[i * 4 + 2] = r1 + (r2 + lineLength) * (float) Math.sin(LINE_ANGLE * i);
                mPoints[i * 4 + 3] = r1 - (r2 + lineLength) * (float) Math.cos(LINE_ANGLE * i);
            }
        }
        
        canvas.drawLines(mPoints, mPaint);
    }
    
    public void setRenderValue(double[] values) {
        mValues = values;
        invalidate();
    }
    
    private float calculateDelta(int index,int segment){
        Random random = new Random();
        float absDeltaIndex = Math.abs(segment - index);
        // Strokes 166–179 measure their distance to 180, the wrapped position of anchor 0, so
        // stroke 170 is 10 steps away.
        if(segment == 0 && index>100){
            absDeltaIndex = Math.abs(180 - index);
        }
        // The random step grows with the anchor: an anchor of 8 gives nextInt(70/15 + 1) =
        // nextInt(5), a step of 0–0.4 per stroke, while anchors below 2.5 give nextInt(1), which
        // is always 0.
        float absDeltaValue = random.nextInt((((int) (panValues[segment] * 10) - 10)/ 15) + 1) / 10.0f;  
        return panValues[segment] - absDeltaIndex * absDeltaValue;
    }
}
