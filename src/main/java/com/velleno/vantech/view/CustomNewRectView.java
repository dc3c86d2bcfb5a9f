/*
 * Draws a 16-by-12 grid over the parent's size, or over its own measured size when the parent
 * reports none, and lets the user select cells by dragging toward the bottom-right. onMeasure
 * fixes the cell size, onTouchEvent turns the drag's start and current points into cell indices
 * through calculateByTouch, array2Set adds every cell of that block to dateSet, and onDraw fills
 * each cell in dateSet. Touches only add cells; clearSet, putAllSet and setDateSet replace the set
 * from outside. Fills appear only once canDrawRect is true, which happens on the first press or on
 * setDateSet.
 */
package com.velleno.vantech.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Grid of 16 x 12 cells; cells covered by a drag gesture are selected and filled.
 */
public class CustomNewRectView extends View {
    //params
    private int mParentWidth, mParentHeight, mWidth, mHeight;
    /**
     * Number of columns; Y_COUNT is the number of rows, so the grid has 192 cells.
     */
    private static final int X_COUNT = 16;
    private static final int Y_COUNT = 12;
    /**
     * Pixels a release may land left of or above the press point and still count as no backward
     * movement.
     */
    private static final int DELTA = 5;

    /**
     * Pixel width and height of one cell, set in onMeasure and used both to map touches to cells
     * and to draw them.
     */
    private float intervalX, intervalY;
    private float preX, preY, curX, curY;
    /**
     * Gates all cell filling in onDraw; nothing in this class sets it back to false.
     */
    private boolean canDrawRect = false;

    private List<MyRect> list = new ArrayList<MyRect>();
    private List<String> listDate = new ArrayList<String>();
    private Map<String, String> tmpMap = new HashMap<String, String>();
    private int[] indexArray;
    /**
     * Selected cells; XYLocation equality on both indices keeps each cell at most once however
     * often a drag covers it.
     */
    private Set<XYLocation> dateSet = new HashSet<>();

    public CustomNewRectView(Context context, AttributeSet attrs) {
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

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // The parent's size wins over the view's own; for example, a parent of 800 by 600 gives
        // cells of 50 by 50 pixels.
        if (mParentWidth > 0 && mParentHeight > 0) {
            intervalX = mParentWidth * 1.0f / X_COUNT;
            intervalY = mParentHeight * 1.0f / Y_COUNT;
            postInvalidate();
        } else if (mWidth > 0 && mHeight > 0) {
            intervalX = mWidth * 1.0f / X_COUNT;
            intervalY = mHeight * 1.0f / Y_COUNT;
            postInvalidate();
        }

    }

    /**
     * Returning true for every event keeps the move and up events of the gesture coming to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = event.getX();
        curY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                canDrawRect = true;
                preX = curX;
                preY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only drags running right and down add cells while moving; the DELTA tolerance
                // applies only on release.
                if (curX >= preX && curY >= preY) {
                    array2Set(calculateByTouch(preX, preY, curX, curY));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Example: a press at x=100 and a release at x=97 differ by 3, which is at most 5,
                // so curX becomes 100 and the release counts as the press column.
                if (curX < preX) {
                    //from right to left
                    if (preX - curX <= DELTA) {
                        //dont care
                        curX = preX;
                    }
                }
                if (curY < preY) {
                    //bottom to top
                    if (preY - curY <= DELTA) {
                        //dont care
                        curY = preY;
                    }
                }
                //only when curX >= preX and curY >= preY
                if (curX >= preX && curY >= preY) {
                    array2Set(calculateByTouch(preX, preY, curX, curY));
                }

                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setColor(Color.parseColor("#4071c297"));
        p.setStrokeWidth(1f);
        p.setStyle(Paint.Style.STROKE);
        // Lines are drawn only at interior boundaries (15 vertical, 11 horizontal), then each
        // selected cell is filled one by one.
        if (mParentWidth > 0 && mParentHeight > 0) {
            for (int i = 1; i < X_COUNT; i++) {
                canvas.drawLine(i * intervalX, 0, i * intervalX, mParentHeight, p);
            }
            for (int i = 1; i < Y_COUNT; i++) {
                canvas.drawLine(0, i * intervalY, mParentWidth, i * intervalY, p);
            }
            Iterator<XYLocation> iteratorSet = dateSet.iterator();
            while(iteratorSet.hasNext()){
                XYLocation tmpLocation = iteratorSet.next();
                // drawRectByArray reads {left column, top row, right column, bottom row}, so a
                // single cell repeats its two indices; calculateByTouch returns the different
                // order {x1, x2, y1, y2}.
                int[] tmpArr = new int[]{tmpLocation.indexX,tmpLocation.indexY,tmpLocation.indexX,tmpLocation.indexY};
                drawRectByArray(canvas,p,tmpArr,canDrawRect);
            }
        } else if (mWidth > 0 && mHeight > 0) {
            for (int i = 1; i < X_COUNT; i++) {
                canvas.drawLine(i * intervalX, 0, i * intervalX, mHeight, p);
            }
            for (int i = 1; i < Y_COUNT; i++) {
                canvas.drawLine(0, i * intervalY, mWidth, i * intervalY, p);
            }

            Iterator<XYLocation> iteratorSet = dateSet.iterator();
            while(iteratorSet.hasNext()){
                XYLocation tmpLocation = iteratorSet.next();
                int[] tmpArr = new int[]{tmpLocation.indexX,tmpLocation.indexY,tmpLocation.indexX,tmpLocation.indexY};
                drawRectByArray(canvas,p,tmpArr,canDrawRect);
            }
        }
    }

    /**
     * Draws each MyRect outline in raw pixel coordinates, not cell indices.
     */
    private void drawRects(List<MyRect> list, Canvas canvas, Paint paint) {
        for (int i = 0; i < list.size(); i++) {
            MyRect r = list.get(i);
            canvas.drawRect(r.x0, r.y0, r.x1, r.y1, paint);
        }
    }

    /**
     * Copies the elements into the internal list, so later changes to the caller's list do not
     * reach the view.
     */
    public void setList(List<MyRect> list) {
        this.list.clear();
        this.list.addAll(list);
        invalidate();
    }

    /**
     * Returns the internal list itself; changes made through it show on the next redraw.
     */
    public List<MyRect> getList() {
        return list;
    }

    public void clearSet(){
        dateSet.clear();
        invalidate();
    }

    /**
     * Selects all 192 cells; they are filled only after canDrawRect has been set.
     */
    public void putAllSet(){
        dateSet.clear();
        for (int i = 0;i < X_COUNT;i++){
            for (int j = 0;j < Y_COUNT;j++){
                dateSet.add(new XYLocation(i,j));
            }
        }
        invalidate();
    }

    /**
     * Scans each column and row for the one holding each point and returns {start column, end
     * column, start row, end row}. Columns use (i*w, (i+1)*w], so x=0 or any x past the last
     * column keeps the default 0; rows use closed ranges, so a y exactly on a boundary matches two
     * rows and the later, lower row wins. Example: with intervalX 50, x=120 satisfies 100 < 120 <=
     * 150 and gives column 2.
     */
    private int[] calculateByTouch(float prex, float prey, float curx, float cury) {
        int indexX1 = 0, indexX2 = 0, indexY1 = 0, indexY2 = 0;
        if (mParentWidth > 0 && mParentHeight > 0 || mWidth > 0 && mHeight > 0) {
            for (int i = 0; i < X_COUNT; i++) {
                if (prex > i * intervalX && prex <= (i + 1) * intervalX) {
                    indexX1 = i;
                }
                if (curx > i * intervalX && curx <= (i + 1) * intervalX) {
                    indexX2 = i;
                }
            }

            for (int i = 0; i < Y_COUNT; i++) {
                if (prey >= i * intervalY && prey <= (i + 1) * intervalY) {
                    indexY1 = i;
                }
                if (cury >= i * intervalY && cury <= (i + 1) * intervalY) {
                    indexY2 = i;
                }
            }
        }

        return new int[]{indexX1, indexX2, indexY1, indexY2};
    }

    /**
     * Turns cell indices into a pixel rectangle whose right and bottom edges sit one cell past the
     * end indices. The shared paint is switched to FILL, which stays in effect for the rest of the
     * draw.
     */
    private void drawRectByArray(Canvas canvas, Paint p, int[] array, boolean flag) {
        if (flag) {
            float f0, f1, f2, f3;
            f0 = array[0] * intervalX;
            f1 = array[1] * intervalY;
            f2 = (array[2] + 1) * intervalX;
            f3 = (array[3] + 1) * intervalY;
            p.setStyle(Paint.Style.FILL);

            canvas.drawRect(f0, f1, f2, f3, p);
        }

    }

    private void array2List(int[] array) {
        judgeRect(array);
        for (int i = 0; i < listDate.size(); i++) {
            if (i == array[2] && array[2] == array[3]) {

            }
        }
    }

    private int[] judgeRect(int[] array) {
        int indexX1, indexX2, indexY1, indexY2;
        indexX1 = array[0];
        indexX2 = array[1];
        indexY1 = array[2];
        indexY2 = array[3];
        if (indexX1 > indexX2) {
            int tmp = indexX1;
            indexX2 = indexX1;
            indexX1 = tmp;
        }
        if (indexY1 > indexY2) {
            int tmp = indexY1;
            indexY1 = tmp;
        }

        return new int[]{indexX1, indexX2, indexY1, indexY1};

    }

    /**
     * Adds every cell of the inclusive block from the start to the end indices; the first three
     * branches are special cases of the last. Example: {2, 4, 1, 2} adds columns 2 to 4 times rows
     * 1 to 2, which is 6 cells. An end index below its start adds no cells.
     */
    private void array2Set(int[] array) {
        int indexX1, indexX2, indexY1, indexY2;
        indexX1 = array[0];
        indexX2 = array[1];
        indexY1 = array[2];
        indexY2 = array[3];
        if (indexX1 == indexX2 && indexY1 == indexY2) {
            dateSet.add(new XYLocation(indexX1, indexY1));
        }else if (indexX1 == indexX2 && indexY1 != indexY2){
            for (int j = indexY1;j <= indexY2;j++){
                dateSet.add(new XYLocation(indexX1,j));
            }
        }else if (indexX1 != indexX2 && indexY1 == indexY2){
            for (int k = indexX1;k <= indexX2;k++){
                dateSet.add(new XYLocation(k,indexY1));
            }
        }else {
            for (int i = indexX1;i <= indexX2;i++){
                for (int j = indexY1;j <= indexY2;j++){
                    dateSet.add(new XYLocation(i,j));
                }
            }
        }
    }

    /**
     * Rectangle corners in pixels, used only by the list accessors and drawRects.
     */
    public static class MyRect {
        public int x0;
        public int y0;
        public int x1;
        public int y1;
    }


    /**
     * Copies the given cells and also enables filling, so cells set this way show even before any
     * touch.
     */
    public void setDateSet(Set<XYLocation> set) {
        canDrawRect = true;
        dateSet.clear();
        dateSet.addAll(set);
        invalidate();
    }

    /**
     * Returns the live set; changes made through it appear on the next redraw.
     */
    public Set<XYLocation> getDateSet() {
        return dateSet;
    }

    /**
     * Cell coordinate used as a set key; equality compares both indices.
     */
    public static class XYLocation {

        public int indexX, indexY;

        public XYLocation(int indexX, int indexY){
            this.indexX = indexX;
            this.indexY = indexY;
        }

        @Override
        public int hashCode() {
            // Equal cells always hash equally; for example (0,0) gives 1234, while (1,2) and (2,1)
            // both give 1234*2*3 = 7404 and share a bucket without being equal.
            return 1234 * (indexX + 1) * (indexY + 1);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this){
                return true;
            }
            if (obj == null){
                return false;
            }
            if (obj instanceof  XYLocation){
                XYLocation tmpLocation = (XYLocation)obj;
                if (this.indexX == tmpLocation.indexX && this.indexY == tmpLocation.indexY){
                    return true;
                }
                return false;
            }
            return false;
        }
    }

}
