/*
 * Lets the user draw up to four rectangles by dragging toward the bottom-right and outlines them
 * in green along with the one being dragged. onTouchEvent records the press point, limits the
 * current point to the view's width and height, and on release adds the rectangle to list if it
 * runs right and down, then zeroes the coordinates. onDraw draws the stored list plus the
 * in-progress rectangle whenever any coordinate is non-zero.
 */
package com.velleno.vantech.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomRectView extends View {
    public static class MyRect {
        public int x0;
        public int y0;
        public int x1;
        public int y1;
    }


    private int mParentWidth;
    private int mParentHeight;

    /**
     * Whole-pixel drag coordinates; all four being zero is what onDraw takes as no drag in
     * progress.
     */
    private int preX, preY, curX, curY;

    private List<MyRect> list = new ArrayList<MyRect>();

    public CustomRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup mViewGroup = (ViewGroup) getParent();
        if (mViewGroup != null) {
            mParentWidth = mViewGroup.getWidth();
            mParentHeight = mViewGroup.getHeight();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = (int) event.getX();
        curY = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                preX = curX;
                preY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                //clamp to view bounds
                if (curX > this.getWidth()) {
                    curX = this.getWidth();
                }
                if (curY > this.getHeight()) {
                    curY = this.getHeight();
                }

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                //clamp to view bounds
                if (curX > this.getWidth()) {
                    curX = this.getWidth();
                }
                if (curY > this.getHeight()) {
                    curY = this.getHeight();
                }
                //add list
                MyRect r = new MyRect();
                r.x0 = preX;
                r.x1 = curX;
                r.y0 = preY;
                r.y1 = curY;
                // A drag that ends left of or above its start is not stored and its coordinates
                // are not zeroed, so its outline stays on screen.
                if (r.x0 <= r.x1 && r.y0 <= r.y1) {
                    //add
                    if (list.size() < 4) {
                        list.add(r);
                    }
                    //reset
                    curX = curY = preX = preY = 0;
                    invalidate();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        p.setStrokeWidth(2f);
        p.setStyle(Paint.Style.STROKE);
        if (list.size() > 0) {
            drawRects(list, canvas, p);
        }
        // A drag that starts and stays at (0,0) is drawn nowhere, since this test sees all zeros.
        if (preX != 0 || preY != 0 || curX != 0 || curY != 0) {
            canvas.drawRect(preX, preY, curX, curY, p);
            Log.e("dev_", preX + ":" + preY + ":" + curX + ":" + curY);
        }


    }

    private void drawRects(List<MyRect> list, Canvas canvas, Paint paint) {
        for (int i = 0; i < list.size(); i++) {
            MyRect r = list.get(i);
            canvas.drawRect(r.x0, r.y0, r.x1, r.y1, paint);
        }
    }

    /**
     * Copies the elements, so the caller's list is not retained.
     */
    public void setList(List<MyRect> list) {
        this.list.clear();
        this.list.addAll(list);
        invalidate();
    }

    /**
     * Returns the internal list itself; changes show on the next redraw.
     */
    public List<MyRect> getList() {
        return list;
    }

    public void clearList() {
        list.clear();
        invalidate();
    }

}
