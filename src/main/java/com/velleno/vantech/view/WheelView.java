/*
 * Draws a vertical picker from a NumericWheelAdapter: the selected row in black at the center with
 * its label, and up to two rows on each side in gray. Touch drags change the selection through
 * setCurrentItem, which clamps or wraps the index and then notifies each listener in registration
 * order with the old and new indices. Row height is twice TEXT_SIZE, so changing TEXT_SIZE affects
 * measuring, drawing and drag steps alike. setCurrentItem ignores calls while there is no adapter
 * or the adapter has no items, so setAdapter must come first.
 */
package com.velleno.vantech.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.velleno.vantech.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 显示 VISIBLE_ITEMS 行, 中间一行是选中项 (带 label); 上下拖动一行高度换一项, cyclic 时首尾相接
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小 (px) */
	public int TEXT_SIZE = 24;
	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private String label = "";
	private int currentItem;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Example with 10 items: cyclic mode maps -1 to 9 and 12 to 2, while non-cyclic mode
		// clamps -1 to 0 and 12 to 9. The double modulo keeps negative indices in range.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : itemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		float middle = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			}
			String item = adapter.getItem(index);
			// In non-cyclic mode, rows before the first or after the last item are drawn only if
			// getItem returns non-null for those indices.
			if (item != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				// Adding a third of the text size to the baseline centers the glyphs roughly on
				// each row's middle. Only the center row gets the label appended.
				canvas.drawText(i == 0 ? item + " " + label : item, getWidth() / 2f,
						middle + i * itemHeight() + TEXT_SIZE / 3f, paint);
			}
		}
		paint.setColor(Color.GRAY);
		// The two lines bracket the center row, each half a row height from the middle.
		canvas.drawLine(0, middle - itemHeight() / 2f, getWidth(), middle - itemHeight() / 2f, paint);
		canvas.drawLine(0, middle + itemHeight() / 2f, getWidth(), middle + itemHeight() / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Stops an enclosing scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Counts whole rows dragged since lastY, with an upward drag giving positive
				// steps. Example with TEXT_SIZE 24 and a 100 px upward drag: 100/48 truncates to
				// 2, lastY moves 96 px, and the 4 px remainder carries into the next move.
				int steps = (int) ((lastY - event.getY()) / itemHeight());
				if (steps != 0) {
					lastY -= steps * itemHeight();
					setCurrentItem(currentItem + steps);
				}
				break;
			default:
				break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
}
