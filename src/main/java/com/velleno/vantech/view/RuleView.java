/*
 * Draws a horizontal time ruler four hours wide, with a center line marking middleTime, hour
 * labels with ticks, and blue bars for the spans of recorded files. setMiddleTime supplies the
 * centered time, the playable range and the file list; onDraw computes the pixels-per-second scale
 * on its first pass and then draws. Dragging shifts middleTime by the dragged distance converted
 * to time and, while that time lies in [sTime, eTime), reports it to the OnTimeSeeklistener, with
 * isSeeking false on release. Touches are ignored while isRecording is true.
 */
package com.velleno.vantech.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velleno.vantech.R;
import com.velleno.vantech.model.EntityConversionTime;
import com.velleno.vantech.model.RemoteFile;
import com.velleno.vantech.util.TimeUtils;

import java.util.List;

public class RuleView extends View {
    private Paint m_clearPaint;
    private int m_RuleDegResource;
    private int m_middleLineResource;
    private Canvas mCanvas;
    public int mViewHeight;
    public int mViewWidth;
    /**
     * Playable range on the millisecond scale of TimeUtils.string2long; if either is zero, no bars
     * are drawn and the listener is never called.
     */
    private long sTime=0,eTime=0;
    private Paint mPaint;
    private float startX;
    private float endX;
    /**
     * Pixels per second of ruler; timePrecent is its inverse. Example: a width of 1440 over 14400
     * seconds gives 0.1 pixels per second and 10 seconds per pixel.
     */
    private double millsWidthPrecent;
    private double timePrecent;
    private boolean isTouching=false;
    private RectF rectF=new RectF();
    private RectF StartAndEndRectF=new RectF();
    public boolean isRecording=false;
    private List<RemoteFile> remoteFileList;
    /**
     * Hours shown across the full width.
     */
    private static final int NUM=4;
    private static final String COLOR_PLAY_RECT="#03A9F4";
    private String middleTime= TimeUtils.long2String(System.currentTimeMillis());
    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_clearPaint=new Paint();
        // DST mode keeps the destination pixels, so drawing with this paint leaves the canvas as
        // it was.
        m_clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        m_middleLineResource=this.getResources().getColor(R.color.window_frame_selected_color);
        m_RuleDegResource=this.getResources().getColor(R.color.black);
    }

    private void clearView(Canvas mCanvas){
        mCanvas.drawPaint(m_clearPaint);
    }

    /**
     * The mPaint null check makes this run on the first draw only, so height, width and scale are
     * fixed from that point on.
     */
    private void initData(){
        if(mPaint==null){
            mPaint=new Paint();
            mViewHeight=getHeight();
            // A width assigned to the public mViewWidth before the first draw is kept instead of
            // getWidth().
            if(mViewWidth==0)mViewWidth=getWidth();
            millsWidthPrecent=mViewWidth/(3600d*NUM);
            timePrecent=(3600d*NUM)/mViewWidth;

        }
    }

    private void drawView(Canvas mCanvas) {
        this.mCanvas=mCanvas;
        drawMiddleLine();
        drawRuleDeg();
    }

    public void setMiddleTime(String middleTime,long sTime ,long eTime,List<RemoteFile> remoteFileList){
        this.middleTime=middleTime;
        this.sTime=sTime;
        this.eTime=eTime;
        this.remoteFileList=remoteFileList;
        invalidate();
    }

    public long getMiddleTimeByLong() {
        return TimeUtils.string2long(middleTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clearView(canvas);
        initData();
        drawView(canvas);
        super.onDraw(canvas);
    }

    /**
     * leftDis is the seconds since the start of the hour and rightDis the seconds to the next one.
     * Example: at 10:15:30, leftDis is 930 and rightDis is (60-15-1)*60+30 = 2670, and labels 9:00
     * to 12:00 are placed one hour apart around the center.
     */
    private void drawRuleDeg(){
        mPaint.setColor(m_RuleDegResource);
        mPaint.setTextSize(mViewHeight/8);
        EntityConversionTime entityTime=TimeUtils.getCurrentTimeEntity(middleTime);
        int rightDis= (60-entityTime.getMinute()-1)*60+(60-entityTime.getSecond());
        int leftDis=entityTime.getMinute()*60+entityTime.getSecond();
        int currentHour=entityTime.getHourOfDay();
        drawLineText((float) (mViewWidth/2-(leftDis+3600)*millsWidthPrecent),currentHour-1);
        drawLineText((float) (mViewWidth/2-(leftDis)*millsWidthPrecent),currentHour);
        drawLineText((float) (mViewWidth/2+(rightDis)*millsWidthPrecent),currentHour+1);
        drawLineText((float) (mViewWidth / 2 + (rightDis + 3600) * millsWidthPrecent)
                ,currentHour+2);
        mCanvas.drawLine(0, mViewHeight * 2 / 3, mViewWidth,  mViewHeight * 2 / 3, mPaint);
        if(sTime!=0&&eTime!=0){

            // Times at the left and right edges: half the width in pixels, times seconds per
            // pixel, times 1000. With the 1440-pixel example that is 2 hours either side of
            // middleTime.
            long leftPoint= (long) (TimeUtils.string2long(middleTime)-(mViewWidth/2*timePrecent*1000));
            long rightPoint= (long) (TimeUtils.string2long(middleTime)+(mViewWidth/2*timePrecent*1000));
            if(remoteFileList!=null && remoteFileList.size()>0){
                for(RemoteFile fileInfo:remoteFileList){
                    long startTime=fileInfo.getStartT();
                    long endTime=fileInfo.getEndT();
                    drawByStartAndEnd(leftPoint, rightPoint, startTime, endTime);
                }

            }
        }

    }

    /**
     * The first branch covers a file that starts before the left edge and reaches it, drawing a
     * bar from x=0; the second covers a file that starts inside the visible range. Files entirely
     * outside draw nothing. The long division by 1000 drops to whole seconds before scaling, so
     * 1500 ms becomes 1 s, or 0.1 px at the example scale.
     */
    private void drawByStartAndEnd(long leftPoint, long rightPoint, long startTime, long endTime) {
        if (startTime >= leftPoint - (endTime - startTime) && startTime < leftPoint && endTime >= leftPoint) {
            mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            StartAndEndRectF.left = 0;
            StartAndEndRectF.top = mViewHeight * 2 / 3;
            StartAndEndRectF.right = (float) ((endTime - leftPoint) / 1000 * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;
            mCanvas.drawRect(StartAndEndRectF, mPaint);
        } else if (startTime >= leftPoint && startTime < rightPoint) {
            mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            StartAndEndRectF.left = (float) ((startTime - leftPoint) / 1000 * millsWidthPrecent);
            StartAndEndRectF.top = mViewHeight * 2 / 3;
            StartAndEndRectF.right = (float) ((endTime - leftPoint) / 1000 * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;
            mCanvas.drawRect(StartAndEndRectF, mPaint);
        }
    }

    /**
     * Centers the label in a 40-pixel box between 1/3 and 1/2 of the height and draws a 10-pixel
     * tick up from the baseline. Hours wrap so that 24 becomes 0, 25 becomes 1 and -1 becomes 23,
     * and single digits get a leading zero, so 9 shows as "09:00".
     */
    private void drawLineText(float left,int hour){
        rectF.left=left-20;
        rectF.top=mViewHeight/3;
        rectF.right=left+20;
        rectF.bottom=mViewHeight/2;
        if(hour>23)hour-=24;
        if(hour==-1)hour=23;
        if(hour>9){
            drawCenterView(rectF,mCanvas,mPaint,hour+":00");
        }else{
            drawCenterView(rectF,mCanvas,mPaint,0+""+ hour +":00");
        }
        mCanvas.drawLine(left,mViewHeight*2/3-10,left,mViewHeight*2/3,mPaint);
    }

    private void drawMiddleLine(){
        mPaint.setColor(m_middleLineResource);
        mPaint.setStrokeWidth(2);
        mCanvas.drawLine(mViewWidth/2,4,mViewWidth/2,mViewHeight-4,mPaint);
    }

    /**
     * Centers text vertically in the box by using the font metrics, whose top value is negative,
     * to place the baseline; the CENTER alignment stays set on the shared paint.
     */
    private void drawCenterView(RectF targetRect, Canvas canvas, Paint paint, String tvString) {  
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();  
        int baseLine = (int) (targetRect.top + (targetRect.bottom - targetRect.top  
                - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);  
        paint.setTextAlign(Paint.Align.CENTER);  
        paint.setAntiAlias(true); // 设置画笔的锯齿效果  
        canvas.drawText(tvString, targetRect.centerX(), baseLine, paint);  
    }

    /**
     * Besides drawing the text in the top third of the view, this also replaces middleTime with
     * it.
     */
    private void drawTextTopMiddle(String tvString){
        middleTime=tvString;
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true); // 设置画笔的锯齿效果
        mPaint.setTextSize(mViewHeight/6);
        RectF rectF=new RectF(0,0,mViewWidth,mViewHeight/3);
        drawCenterView(rectF,mCanvas,mPaint,tvString);
    }

    /**
     * startX is reset after each move, so each event adds only its own delta. Dragging left gives
     * a positive disXY and moves to a later time. Example: at 10 seconds per pixel, a 3-pixel drag
     * to the left adds 30000 ms.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isRecording)return true;
        int action = event.getAction();
        switch(action){
            case MotionEvent.ACTION_DOWN:
                isTouching=true;
                startX=event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                endX=event.getX();
                float disXY=startX-endX;
                if(disXY!=0){
                    long time= (long) (TimeUtils.string2long(middleTime)+(timePrecent*disXY*1000));
                    middleTime= TimeUtils.long2String(time);
                }
                invalidate();
                startX=event.getX();
                if(sTime!=0&&eTime!=0){
                    long currentTime=TimeUtils.string2long(middleTime);
                    if(onTimeSeeklistener!=null&&currentTime>=sTime&&currentTime<eTime)
                        onTimeSeeklistener.updatePlay(currentTime,true);
                }
                break;
            case MotionEvent.ACTION_UP:
                startX=0;
                endX=0;
                if(sTime!=0&&eTime!=0){
                    long currentTime=TimeUtils.string2long(middleTime);
                    if(onTimeSeeklistener!=null&&currentTime>=sTime&&currentTime<eTime)
                        onTimeSeeklistener.updatePlay(currentTime,false);
                }
                isTouching=false;
                break;
        }
        return true;
    }

    private OnTimeSeeklistener onTimeSeeklistener;

    public void setOnTimeSeeklistener(OnTimeSeeklistener onTimeSeeklistener) {
        this.onTimeSeeklistener = onTimeSeeklistener;
    }

    /**
     * True from a press until its release.
     */
    public boolean getIsTouching() {
        return isTouching;
    }

    public interface OnTimeSeeklistener{
        void updatePlay(long currentTime,boolean isSeeking);
    }
}
