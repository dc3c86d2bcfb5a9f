// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served): a small working side menu with
// only the members the app calls. It takes the activity's content into its "above" layer and keeps the menu layout
// in a "behind" layer on the left; showing the menu makes it visible and moves the content right, leaving the
// behind offset of the content in view; the listeners fire on each change. No sliding animation: the scroll scale
// and the fade are kept but have nothing to act on. The app uses one menu (mode LEFT), so the "secondary" calls act
// on that menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private Drawable mShadow;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mBehindScrollScale;
	private boolean mFadeEnabled;
	private float mFadeDegree;
	private boolean mMenuShowing;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;
	private float mDownX;
	private boolean mEdgeDown;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** Only LEFT (0) is used by the app. */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	/** How much of the content stays in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Moves the activity's content view into the above layer and puts this menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public boolean isSecondaryMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		if (mMenuShowing) return;
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		mAbove.setTranslationX(menuWidth());
		invalidate();
		if (mOpenedListener != null) mOpenedListener.onOpened();
	}

	public void showSecondaryMenu() {
		showMenu();
	}

	public void showContent() {
		if (!mMenuShowing) return;
		mMenuShowing = false;
		mBehind.setVisibility(View.GONE);
		mAbove.setTranslationX(0);
		invalidate();
		if (mClosedListener != null) mClosedListener.onClosed();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mBehind.getLayoutParams().width = Math.max(0, w - mBehindOffset);
		mBehind.requestLayout();
		if (mMenuShowing) mAbove.setTranslationX(menuWidth());
	}

	/** While the menu shows, a touch on the content closes it; a swipe right from the left edge opens it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = x;
			mEdgeDown = mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| mTouchModeAbove == TOUCHMODE_MARGIN && x < getWidth() / 10f;
			if (mMenuShowing && x >= menuWidth()) {
				showContent();
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mMenuShowing && mEdgeDown
				&& x - mDownX > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3) {
			mEdgeDown = false;
			showMenu();
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadow != null && mShadowWidth > 0) {
			int left = (int) mAbove.getTranslationX();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}
}
