/*
 * Builds a paged grid of video cells for 4-, 9- or 16-way live view in code, and finds each view
 * again by a numeric id made of a base constant plus a page number or cell location; for example,
 * the name text of cell 5 is 17005. A create method fills a caller's LinearLayout once and returns
 * each cell's Monitor in location order. The hide, view, select and full-screen methods then fetch
 * those views from the Activity and change their visibility, backgrounds or sizes. Callers must
 * use the variants for the grid they built, with the same channelTotal. Tapping a refresh panel
 * broadcasts a reconnect request.
 */
package com.welteren.gcd10000.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.model.MonitorInfo;
import com.velleno.vantech.util.NetConnUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every lookup searches the window of the Activity held here, so one instance serves one screen.
 * The static resources and layout params below are read from MyApplication.app when the class
 * first loads, so that field must already be set by then.
 */
public class MonitorView {
	/**
	 * Action of the broadcast sent by setRefreshReconnect; a receiver gets the reconnect request
	 * only if it registers for this exact action string.
	 */
	public static final String						RECONNECT_DEVICE_SUCCESS	= "MonitorView_RECORD_DEVICE_SUCCESS";
	/**
	 * Base edge of the refresh icon: full size in 4-way cells, half in 9-way and a quarter in
	 * 16-way, using integer division, so an odd pixel count rounds down.
	 */
	private static final int						m_size						= (int) MyApplication.app.getResources()
																						.getDimension(
																								R.dimen.default_48_dip);
	/**
	 * Three label sizes for the refresh panel, paired with the three icon sizes; getDimension
	 * returns pixels.
	 */
	private static final float						m_textSize					= MyApplication.app.getResources()
																						.getDimension(R.dimen.default_5_sp);
	private static final float						m_smallTextSize				= MyApplication.app.getResources()
																						.getDimension(R.dimen.default_3_sp);
	private static final float						m_minTextSize				= MyApplication.app.getResources()
																						.getDimension(R.dimen.default_2_sp);
	/**
	 * Background drawables shared by all cells. The frame marks the selected cell and the white
	 * one marks every other cell; the rest dress the header image, name bar, record icon and
	 * refresh icon.
	 */
	private static final Drawable					m_frameDrawable				= MyApplication.app.getResources()
																						.getDrawable(R.drawable.video_frame_bg);
	private static final Drawable					m_whiteDrawable				= MyApplication.app.getResources()
																						.getDrawable(R.drawable.video_frame_white_bg);
	private static final Drawable					m_addDrawable				= MyApplication.app.getResources()
																						.getDrawable(R.drawable.add_dev_bg_selector);
	private static final Drawable					m_textDrawable				= MyApplication.app.getResources()
																						.getDrawable(R.drawable.video_frame_information_bg);
	private static final Drawable					m_recordDrawable			= MyApplication.app.getResources()
																						.getDrawable(R.drawable.liveview_recording_sel_record);
	private static final Drawable					m_refreshDrawable			= MyApplication.app.getResources()
																						.getDrawable(R.drawable.refresh_liveview);
	/**
	 * -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Each of these params objects is a single instance
	 * handed to every cell that uses it.
	 */
	private static final RelativeLayout.LayoutParams m_monitorRelativeParams	= new RelativeLayout.LayoutParams(-1, -1);
	/**
	 * Weight 1 with match-parent size makes each row take an equal share of its page's height and
	 * each cell an equal share of its row's width. A GONE sibling gives its share to the visible
	 * ones, which is how a single shown cell fills the whole page.
	 */
	private static final LinearLayout.LayoutParams	m_LinearParams				= new LinearLayout.LayoutParams(-1, -1, 1.0f);
	/**
	 * Centered in the cell by a rule the constructor adds; the header, text and record params get
	 * their anchors the same way.
	 */
	private static final RelativeLayout.LayoutParams m_progressParams			= new RelativeLayout.LayoutParams(
																						(int) MyApplication.app.getResources()
																								.getDimension(
																										R.dimen.progress_width_height),
																						(int) MyApplication.app.getResources()
																								.getDimension(
																										R.dimen.progress_width_height));
	private static final RelativeLayout.LayoutParams m_headerViewParams			= new RelativeLayout.LayoutParams(-2, -2);
	private static final RelativeLayout.LayoutParams m_textParams				= new RelativeLayout.LayoutParams(-1,
																						(int) MyApplication.app.getResources()
																								.getDimension(R.dimen.device_tv_height));
	/**
	 * Square record icon, pinned to the cell's bottom-right corner by constructor rules.
	 */
	private static final RelativeLayout.LayoutParams m_rerordParams				= new RelativeLayout.LayoutParams(
																						(int) MyApplication.app.getResources()
																								.getDimension(R.dimen.device_iv_width),
																						(int) MyApplication.app.getResources()
																								.getDimension(R.dimen.device_iv_width));
	/**
	 * Label shown under the refresh icon.
	 */
	private static final String						m_refreshText				= MyApplication.app.getString(R.string.offline);
	private static final LinearLayout.LayoutParams	m_bigRefreshParams			= new LinearLayout.LayoutParams(m_size, m_size);
	private static final LinearLayout.LayoutParams	m_smallRefreshParams		= new LinearLayout.LayoutParams(m_size / 2,
																						m_size / 2);
	private static final LinearLayout.LayoutParams	m_minRefreshParams			= new LinearLayout.LayoutParams(m_size / 4,
																						m_size / 4);
	private static final LinearLayout.LayoutParams	m_refreshTextParams			= new LinearLayout.LayoutParams(-2, -2);
	/**
	 * One dip of padding leaves a thin strip of the cell background around the monitor, so the
	 * frame or white drawable shows as a border.
	 */
	private static final int						m_padding					= PublicFunction.dip2px(MyApplication.app,
																						1);
	/**
	 * A view's id is its base plus an index. Row bases sit 100 apart, so row ids stay distinct
	 * only while page numbers stay below 100; cell bases sit 1000 apart, so locations must stay
	 * below 1000.
	 */
	public static final int							MAIN_ID						= 11000;									// 整体布局
	public static final int							FORMAT_UP_ID				= 12000;									// 四个的布局 9个的上布局
	public static final int							FORMAT_DOWN_ID				= 12100;
	
	public static final int							FORMAT_CENTER_ID			= 12200;
	
	public static final int							FORMAT_LAST_ID				= 12300;
		
	public static final int							MONITOR_RL_ID				= 13000;									// frame
	public static final int							MONITOR_ID					= 14000;									// 视频窗口
	public static final int							HEADER_ID					= 15000;									// 头像
	public static final int							PROGRESSBAR_ID				= 16000;									// 进度条
	public static final int							TEXT_ID						= 17000;									// 序号+名字
	public static final int							IMAGE_ID					= 18000;									// 录像图标
	public static final int							REFRESH_ID					= 19000;									// 刷新容器
	public static final int							REFRESH_IV_ID				= 20000;									// 刷新容器图标
	public static final int							REFRESH_TV_ID				= 21000;									// 刷新容器文字
	/**
	 * Shorter side of the display in pixels, fixed at construction; every page that is not full
	 * screen is width*3/4 tall.
	 */
	private Activity								activity;
	private int										width;
	/**
	 * Consulted on each refresh tap to decide whether to ask before reconnecting.
	 */
	private NetConnUtil								netConn						= null;

	/**
	 * The shorter display side is used so the page height is the same in portrait and landscape.
	 * For example, 1080x1920 gives width 1080 and a page height of 810.
	 */
	public MonitorView(Activity activity) {
		this.activity = activity;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.heightPixels > dm.widthPixels) {
			width = dm.widthPixels;
		}else{
			width = dm.heightPixels;
		}
		netConn = new NetConnUtil(activity);
		// These rules go onto the shared static params. A later construction only sets the same
		// anchors again, so creating more instances leaves the params as they were after the
		// first.
		m_progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_headerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		m_textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		m_rerordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		m_rerordParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	/********************************** 布局初始化 ****************************************/
	/**
	 * 返回四路视频 monitor 集合
	 * 
	 * @param ll
	 *            放置各页布局的容器
	 * @param devices
	 *            每个窗口对应的设备信息
	 * @param locationCurSelect
	 *            当前选中的位置
	 * @param channelTotal
	 *            代表总共有多少个 monitor
	 * @return monitors
	 */
	@SuppressLint("NewApi")
	public List<Monitor> createFourMonitor(LinearLayout ll, List<MonitorInfo> devices, int locationCurSelect,
			int channelTotal) {
		// Builds channelTotal/4 pages of 2x2 cells. devices must hold at least four entries per
		// page, because entry k is read for cell k; any part of channelTotal beyond a multiple of
		// 4 gets no page. For example, channelTotal 8 and locationCurSelect 5 give pages 0 and 1,
		// with page 1 visible and cell 5 framed in its upper row.
		List<Monitor> monitors = new ArrayList<Monitor>(devices.size());
		int views = channelTotal / 4;
		for (int i = 0; i < views; i++) {
			// Visibility compares the page index with the page of locationCurSelect, while the
			// frame below compares the cell index with locationCurSelect itself.
			int visi = (i == locationCurSelect / 4) ? View.VISIBLE : View.GONE;
			// The page's visibility is passed down to its rows, cells, monitors and name texts.
			LinearLayout addMainLL = addMainLL(i, visi);
			LinearLayout up = addFormatLL(i, FORMAT_UP_ID, visi);
			LinearLayout down = addFormatLL(i, FORMAT_DOWN_ID, visi);
			for (int k = 4 * i, j = 4 * (i + 1); k < j; k++) {
				RelativeLayout rl = addRelative(k, visi);
				boolean isCurSelect = (k == locationCurSelect);
				if (isCurSelect) {
					rl.setBackground(m_frameDrawable);
				}
				// Only the DID and channel of each MonitorInfo reach the Monitor.
				MonitorInfo vo = devices.get(k);
				String did = vo.getDid();
				int channel = vo.getChannel();
				Monitor mon = addMonitor(k, did, channel, visi);
				// Child order is fixed: the monitor at the back, then progress bar, header image,
				// name text, record icon, and the refresh panel on top, so later children draw
				// over the video.
				rl.addView(mon, 0);
				rl.addView(addProgressBar(k,View.GONE), 1);
				// The header image starts VISIBLE whatever the page state, but it stays out of
				// sight while its cell is GONE.
				rl.addView(addHeaderView(k, View.VISIBLE), 2);
				rl.addView(addText(k, visi), 3);
				rl.addView(addImage(k), 4);
				// Mode 4 gives the refresh panel the full-size icon and label.
				rl.addView(addImageRefresh(k, 4), 5);
				// Cells 0-1 of each page go to the upper row and cells 2-3 to the lower one; for
				// example, cell 6 (6%4=2) lands in page 1's lower row.
				if (k % 4 < 2) {
					up.addView(rl);
				} else {
					down.addView(rl);
				}
				monitors.add(mon);
			}
			// Rows are added top to bottom, and each page is appended to ll after the earlier
			// ones, so pages stack in page order.
			addMainLL.addView(up);
			addMainLL.addView(down);
			ll.addView(addMainLL);
		}
		return monitors;
	}

	@SuppressLint("NewApi") 
	public void viewSingle(int locationCurSelected, int channelTotal) {
		// Hides every cell of every page first, so only the chain shown below stays visible. The
		// selected cell then fills its page, because its row sibling and the other row are GONE.
		hideAllView(channelTotal);
		// Page and row come from the location. For example, location 6 is page 1, and 6%4=2
		// selects the lower row.
		int viewIndex = locationCurSelected / 4;
		LinearLayout main = (LinearLayout) activity.findViewById(MAIN_ID + viewIndex);
		int formatId = (locationCurSelected % 4 < 2) ? FORMAT_UP_ID : FORMAT_DOWN_ID;
		LinearLayout ll = (LinearLayout) activity.findViewById(formatId + viewIndex);
		RelativeLayout rl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + locationCurSelected);
		
		// All lookups assume createFourMonitor built a cell at this location; a missing id yields
		// null, and the calls below then throw NullPointerException.
		Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + locationCurSelected);
		ProgressBar pb = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + locationCurSelected);
		TextView text = (TextView) activity.findViewById(TEXT_ID + locationCurSelected);
		ImageView imageView = (ImageView) activity.findViewById(HEADER_ID + locationCurSelected);
		LinearLayout refresh_ll = (LinearLayout) activity.findViewById(REFRESH_ID + locationCurSelected);

		main.setVisibility(View.VISIBLE);
		ll.setVisibility(View.VISIBLE);
		rl.setVisibility(View.VISIBLE);
		monitor.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		// An empty DID shows the header image. Otherwise the spinner shows only while the refresh
		// panel is GONE, so a cell never spins and offers refresh at once. hideAllView leaves the
		// refresh panel and record icon untouched, so their state carries over.
		String did = monitor.getDID();
		if (TextUtils.isEmpty(did)) {
			imageView.setVisibility(View.VISIBLE);
		} else if(refresh_ll.getVisibility() == View.GONE){
			pb.setVisibility(View.VISIBLE);
		}else{
			pb.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	public void viewMore(int channelCurSelected, int channelTotal) {
		// Applies the same full reset as viewSingle, then shows the whole page of the given
		// location with both rows and all four cells.
		hideAllView(channelTotal);
		int viewIndex = channelCurSelected / 4;
		LinearLayout main = (LinearLayout) activity.findViewById(MAIN_ID + viewIndex);
		LinearLayout up = (LinearLayout) activity.findViewById(FORMAT_UP_ID + viewIndex);
		LinearLayout down = (LinearLayout) activity.findViewById(FORMAT_DOWN_ID + viewIndex);
		main.setVisibility(View.VISIBLE);
		up.setVisibility(View.VISIBLE);
		down.setVisibility(View.VISIBLE);
		// Walks the four locations of that page (location 5 covers 4 to 7) and makes the same
		// header-or-spinner choice as viewSingle for each.
		for (int i = 4 * viewIndex, j = 4 * (viewIndex + 1); i < j; i++) {
			RelativeLayout rl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + i);
			Monitor mon = (Monitor) activity.findViewById(MONITOR_ID + i);
			ProgressBar pb = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + i);
			ImageView imageView = (ImageView) activity.findViewById(HEADER_ID + i);
			TextView text = (TextView) activity.findViewById(TEXT_ID + i);
			LinearLayout refresh_ll = (LinearLayout) activity.findViewById(REFRESH_ID + i);
			rl.setVisibility(View.VISIBLE);
			mon.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			String did = mon.getDID();
			if (TextUtils.isEmpty(did)) {
				imageView.setVisibility(View.VISIBLE);
			} else if(refresh_ll.getVisibility() == View.GONE){
				pb.setVisibility(View.VISIBLE);
			}else{
				pb.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Returns null when no view in the Activity's window has that id; callers that check for null
	 * therefore tolerate cells that were never built.
	 */
	public View findView(int type, int location) {
		return activity.findViewById(type + location);
	}

	// 全屏
	public void fullScreenView(int channelTotal, boolean isFullScreen) {
		// Only page heights change: -1 stretches each page to its parent, and otherwise the page
		// returns to width*3/4, the height addMainLL gave it.
		int views = channelTotal / 4;
		int fullHeight = width*3/4;
		
		for (int i = 0; i < views; i++) {
			LinearLayout main = (LinearLayout) activity.findViewById(MAIN_ID + i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, isFullScreen ? -1 : fullHeight);
			main.setLayoutParams(params);
		}
	}

	/**
	 * Repaints only the four cells of the page that holds channel: the frame on that cell and
	 * white on the other three. Cells on other pages keep their backgrounds, and missing cells are
	 * skipped.
	 */
	@SuppressLint("NewApi")
	public void isSelectedChannel(int channel) {
		int viewIndex = channel / 4;
		for (int i = 4 * viewIndex, j = 4 * (viewIndex + 1); i < j; i++) {
			RelativeLayout view = (RelativeLayout) findView(MONITOR_RL_ID, i);
			if (view != null) {
				if (i == channel) {
					view.setBackground(m_frameDrawable);
				} else {
					view.setBackground(m_whiteDrawable);
				}
			}
		}
	}

	// receiver ptzPoint
	public void ptzPointer(int position, RelativeLayout pointer, boolean add) {
		// Adds or removes the caller's pointer view on top of the cell at position. A view can
		// have only one parent, so addView throws if the pointer is still attached to another
		// cell.
		RelativeLayout view = (RelativeLayout) findView(MONITOR_RL_ID, position);
		if (view != null) {
			if (add) {
				view.addView(pointer);
			} else {
				view.removeView(pointer);
			}
		}
	}

	/**************************************************** 辅助函数 ****************************************************/
	// 隐藏
	public final void hideAllView(int channelTotal) {
		// Sets every page, both its rows and each cell's frame, monitor, header, spinner and text
		// to GONE, and turns off zoom on each monitor; refresh panels and record icons keep their
		// visibility. channelTotal must match creation: a smaller value leaves later pages alone,
		// and a larger one reaches ids that were never built.
		int viewSum = channelTotal / 4;
		for (int i = 0; i < viewSum; i++) {
			View main = activity.findViewById(MAIN_ID + i);
			View up = activity.findViewById(FORMAT_UP_ID + i);
			View down = activity.findViewById(FORMAT_DOWN_ID + i);
			for (int k = 4 * i, j = 4 * (i + 1); k < j; k++) {
				View rl = activity.findViewById(MONITOR_RL_ID + k);
				Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + k);
				View imageView = activity.findViewById(HEADER_ID + k);
				View pd = activity.findViewById(PROGRESSBAR_ID + k);
				View text = activity.findViewById(TEXT_ID + k);
				monitor.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				pd.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				// Zoom is switched off on every hide; within this class it is only ever set to
				// false.
				monitor.support_zoom = false;
			}
			up.setVisibility(View.GONE);
			down.setVisibility(View.GONE);
			main.setVisibility(View.GONE);
		}
	}
	/**
	 * LinearLayout addMainLL
	 * @param location
	 * @param visi
	 * @return
	 */
	private LinearLayout addMainLL(int location, int visi) {
		// Page container, with id MAIN_ID plus the page number. It is vertical so rows stack,
		// width*3/4 tall, and has clipChildren off so children may draw past its bounds.
		LinearLayout addMainLL = new LinearLayout(activity);
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(-1, width*3/4);
		pa.gravity = Gravity.CENTER_VERTICAL;
		addMainLL.setLayoutParams(pa);
		addMainLL.setOrientation(LinearLayout.VERTICAL);
		addMainLL.setId(MAIN_ID + location);
		addMainLL.setVisibility(visi);
		addMainLL.setClipChildren(false);
		return addMainLL;
	}
	/**
	 * LinearLayout addFromatLL
	 * @param location
	 * @param upDown
	 * @param visi
	 * @return
	 */
	private LinearLayout addFormatLL(int location, int upDown, int visi) {
		// Row container. LinearLayout's default horizontal orientation puts its cells side by
		// side, and the shared weighted params give each row an equal share of the page. upDown is
		// the row base id; for example, FORMAT_DOWN_ID on page 2 gives 12102.
		LinearLayout ll = new LinearLayout(activity);
		ll.setLayoutParams(m_LinearParams);
		ll.setVisibility(visi);
		ll.setId(upDown + location);
		ll.setClipChildren(false);
		return ll;
	}
	
	/**
	 * RelativeLayout addRelative
	 * @param location
	 * @param visi
	 * @return
	 */
	@SuppressLint("NewApi")
	private RelativeLayout addRelative(int location, int visi) {
		// Cell frame that starts white. The create methods swap in the frame drawable for the
		// selected cell, and the isSelectedChannel methods repaint it later.
		RelativeLayout rl = new RelativeLayout(activity);
		rl.setLayoutParams(m_LinearParams);
		rl.setBackground(m_whiteDrawable);
		rl.setPadding(m_padding, m_padding, m_padding, m_padding);
		rl.setId(MONITOR_RL_ID + location);
		rl.setVisibility(visi);
		return rl;
	}
	
	/**
	 * Monitor 
	 * @param position
	 * @param did
	 * @param mc
	 * @param visi
	 * @return
	 */
	@SuppressLint("ClickableViewAccessibility")
	private Monitor addMonitor(int position, String did, int mc, int visi) {
		// The monitor's surface format is set to transparent and zoom starts off. The view methods
		// later read the DID back to choose which overlay to show.
		Monitor monitor = new Monitor(activity, null);
		monitor.getHolder().setFormat(PixelFormat.TRANSPARENT);
		monitor.setLayoutParams(m_monitorRelativeParams);
		monitor.setId(MONITOR_ID + position);
		monitor.setVisibility(visi);
		monitor.support_zoom = false;
		monitor.setDID(did);
		monitor.setMchannel(mc);
		return monitor;
	}
	
	/**
	 * 头像显示容器
	 * @param location
	 * @param visi
	 * @return
	 */
	@TargetApi(16)
	private ImageView addHeaderView(int location, int visi) {
		// Centered image whose visibility the view methods tie to an empty DID.
		ImageView iv = new ImageView(activity, null);
		iv.setBackground(m_addDrawable);
		iv.setLayoutParams(m_headerViewParams);
		iv.setId(HEADER_ID + location);
		iv.setVisibility(visi);
		return iv;
	}
	
	/**
	 * 进度条
	 * @param channel
	 * @param visi
	 * @return
	 */
	private ProgressBar addProgressBar(int channel, int visi) {
		// Centered spinner created GONE; the view methods show it for cells that have a DID while
		// their refresh panel is hidden.
		ProgressBar pb = new ProgressBar(activity);
		pb.setLayoutParams(m_progressParams);
		pb.setId(PROGRESSBAR_ID + channel);
		pb.setVisibility(visi);
		return pb;
	}

	/**
	 * viewId is one of the id bases and channel is the cell location; for example, (IMAGE_ID, 3)
	 * targets id 18003. An unknown id is ignored.
	 */
	public void setViewVisibility(int viewId, int visibility, int channel) {
		View v = findView(viewId, channel);
		if (null != v) {
			v.setVisibility(visibility);
		}
	}
	/**
	 * 序号+名字文本
	 * @param location
	 * @param visi
	 * @return
	 */
	
	private TextView addText(int location, int visi) {
		// Bottom name bar: a single line of white text on its own background, with a long title
		// cut off by an ellipsis at the end; setTextTitle fills it in.
		TextView tv = new TextView(activity, null);
		tv.setLayoutParams(m_textParams);
		tv.setBackground(m_textDrawable);
		tv.setId(TEXT_ID + location);
		tv.setTextColor(Color.WHITE);
		tv.setSingleLine(true);
		tv.setGravity(Gravity.LEFT);
		tv.setVisibility(visi);
		// Resolves to TruncateAt.END.
		tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		return tv;
	}
	/**
	 * 录像图标容器
	 * @param location
	 * @return
	 */
	
	private ImageView addImage(int location) {
		// Record icon in the bottom-right corner. It starts GONE, and setViewVisibility with
		// IMAGE_ID can toggle it.
		ImageView iv = new ImageView(activity, null);
		iv.setLayoutParams(m_rerordParams);
		iv.setBackground(m_recordDrawable);
		iv.setId(IMAGE_ID + location);
		iv.setVisibility(View.GONE);
		return iv;
	}
	/**
	 * 刷新容器
	 * @param location
	 * @param initMode
	 * @return
	 */
	
	private LinearLayout addImageRefresh(final int location, int initMode) {
		// initMode picks the icon and label sizes: 4 gives full size, 9 gives half, and any other
		// value a quarter, matching the grid size each create method passes. The panel starts
		// GONE, centered in the cell with 10-pixel side margins and the icon above the label.
		ImageView iv = new ImageView(activity, null);
		if (initMode == 4) {
			iv.setLayoutParams(m_bigRefreshParams);
		} else if (initMode == 9) {
			iv.setLayoutParams(m_smallRefreshParams);
		} else {
			iv.setLayoutParams(m_minRefreshParams);
		}
		iv.setBackground(m_refreshDrawable);
		TextView tv = new TextView(activity, null);
		tv.setLayoutParams(m_refreshTextParams);
		tv.setText(m_refreshText);
		tv.setTextColor(Color.WHITE);
		if (initMode == 4) {
			tv.setTextSize(m_textSize);
		} else if (initMode == 9) {
			tv.setTextSize(m_smallTextSize);
		} else {
			tv.setTextSize(m_minTextSize);
		}
		tv.setGravity(Gravity.CENTER);
		LinearLayout ll = new LinearLayout(activity);
		RelativeLayout.LayoutParams paramsll = new RelativeLayout.LayoutParams(-2, -2);
		paramsll.addRule(RelativeLayout.CENTER_IN_PARENT);
		paramsll.leftMargin = 10;
		paramsll.rightMargin = 10;
		ll.setLayoutParams(paramsll);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		ll.setVisibility(View.GONE);
		// On a tap, a dialog asks first when netConn.checkConn() returns 2 and MainActivity's
		// allowMobNet is off; otherwise the reconnect broadcast goes out at once. The Activity
		// must be a MainActivity, or the cast throws ClassCastException.
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 移动网络下提示流量
				if (2 == netConn.checkConn() &&
						!((MainActivity) activity).allowMobNet) {
					// The dialog cannot be dismissed with back or by touching outside it, so the
					// user must pick one of its two buttons.
					new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.dialog_net_check_title))
						.setMessage(activity.getString(R.string.dialog_net_check_message))
						.setPositiveButton(activity.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Confirming sends the broadcast and sets allowMobNet, so
										// later taps on any cell of that Activity skip the dialog.
										setRefreshReconnect(location);
										((MainActivity) activity).allowMobNet = true;
									}
								})
						.setNegativeButton(activity.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									
									// Cancel only closes the dialog; no broadcast is sent.
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).setCancelable(false).show();
				} else {
					setRefreshReconnect(location);
				}
				
			}
		});
		// The icon and label get their own ids so the 9- and 16-way view methods can resize them
		// after creation.
		iv.setId(REFRESH_IV_ID + location);
		tv.setId(REFRESH_TV_ID + location);
		ll.addView(iv);
		ll.addView(tv);
		ll.setId(REFRESH_ID + location);
		return ll;
	}
	/**
	 * change the text of device's name
	 * @param channel
	 * @param title
	 */
	public void setTextTitle(int channel, String title) {
		// channel is the cell location; a missing cell is ignored.
		TextView view = (TextView) findView(TEXT_ID, channel);
		if (null != view) {
			view.setText(title);
		}
	}
	
	/**
	 * Reports GONE for ids that were never created, so callers cannot tell a hidden view from a
	 * missing one.
	 */
	public int getViewVisibility(int viewId, int channel) {
		View view = findView(viewId, channel);
		return (null != view) ? view.getVisibility() : View.GONE;
	}
	/**
	 * 返回九路视频monitor集合
	 * 
	 * @param ll
	 * @return
	 */
	@SuppressLint("NewApi")
	public List<Monitor> createNineMonitor(LinearLayout ll, List<MonitorInfo> vos, int locationCurSelect, int channelTotal) {
		// Builds 3x3 pages the same way createFourMonitor builds 2x2 ones: channelTotal/9 pages,
		// with vos holding at least nine entries per page. Rows of three are chosen by k%9; for
		// example, cell 13 (13%9=4) goes to page 1's center row.
		List<Monitor> monitors = new ArrayList<Monitor>(vos.size());
		int views = channelTotal / 9;
		for (int i = 0; i < views; i++) {
			int visi = (i == locationCurSelect / 9) ? View.VISIBLE : View.GONE;
			LinearLayout addMainLL = addMainLL(i, visi);
			LinearLayout up = addFormatLL(i, FORMAT_UP_ID, visi);
			LinearLayout center = addFormatLL(i, FORMAT_CENTER_ID, visi);
			LinearLayout down = addFormatLL(i, FORMAT_DOWN_ID, visi);
			for (int k = 9 * i, j = 9 * (i + 1); k < j; k++) {
				RelativeLayout rl = addRelative(k, visi);
				boolean isCurSelect = (k == locationCurSelect);
				if (isCurSelect) {
					rl.setBackground(m_frameDrawable);
				}
				MonitorInfo vo = vos.get(k);
				String did = vo.getDid();
				int channel = vo.getChannel();
				Monitor mon = addMonitor(k, did, channel, visi);
				rl.addView(mon, 0);
				rl.addView(addProgressBar(k, View.GONE), 1);
				rl.addView(addHeaderView(k, View.VISIBLE), 2);
				rl.addView(addText(k, visi), 3);
				rl.addView(addImage(k), 4);
				// Mode 9 gives the half-size refresh icon and the smaller label.
				rl.addView(addImageRefresh(k, 9), 5);
				if (k % 9 < 3) {
					up.addView(rl);
				} else if (k % 9 < 6) {
					center.addView(rl);
				} else {
					down.addView(rl);
				}
				monitors.add(mon);
			}
			addMainLL.addView(up);
			addMainLL.addView(center);
			addMainLL.addView(down);
			ll.addView(addMainLL);
		}
		return monitors;
	}
	/**
	 * 返回16路视频 monitor 集合
	 * @param ll
	 * @param vos
	 * @param locationCurSelect
	 * @param channelTotal
	 * @return
	 */
	@SuppressLint("NewApi")
	public List<Monitor> createHexMonitor(LinearLayout ll, List<MonitorInfo> vos, int locationCurSelect, int channelTotal) {
		// Builds channelTotal/16 pages of 4x4 cells, with rows of four chosen by k%16. For
		// example, cell 21 (21%16=5) goes to page 1's second row, whose id uses FORMAT_CENTER_ID;
		// center, down and last are the second, third and fourth rows.
		List<Monitor> monitors = new ArrayList<Monitor>(vos.size());
		int views = channelTotal / 16;
		for (int i = 0; i < views; i++) {
			int visi = (i == locationCurSelect / 16) ? View.VISIBLE : View.GONE;
			LinearLayout addMainLL = addMainLL(i, visi);
			LinearLayout up = addFormatLL(i, FORMAT_UP_ID, visi);
			LinearLayout center = addFormatLL(i, FORMAT_CENTER_ID, visi);
			LinearLayout down = addFormatLL(i, FORMAT_DOWN_ID, visi);
			LinearLayout last = addFormatLL(i, FORMAT_LAST_ID, visi);
			for (int k = 16 * i, j = 16 * (i + 1); k < j; k++) {
				RelativeLayout rl = addRelative(k, visi);
				boolean isCurSelect = (k == locationCurSelect);
				if (isCurSelect) {
					rl.setBackground(m_frameDrawable);
				}
				MonitorInfo vo = vos.get(k);
				String did = vo.getDid();
				int channel = vo.getChannel();
				Monitor mon = addMonitor(k, did, channel, visi);
				rl.addView(mon, 0);
				rl.addView(addProgressBar(k, View.GONE), 1);
				rl.addView(addHeaderView(k, View.VISIBLE), 2);
				rl.addView(addText(k, visi), 3);
				rl.addView(addImage(k), 4);
				// A mode other than 4 or 9 gives the quarter-size refresh icon and the smallest
				// label.
				rl.addView(addImageRefresh(k, 16), 5);
				
				int hexHalf = k % 16;
				
				if (hexHalf < 4) {
					up.addView(rl);
				} else if (hexHalf < 8) {
					center.addView(rl);
				} else if (hexHalf < 12){
					down.addView(rl);
				} else {
					last.addView(rl);
				}
				monitors.add(mon);
			}
			addMainLL.addView(up);
			addMainLL.addView(center);
			addMainLL.addView(down);
			addMainLL.addView(last);
			ll.addView(addMainLL);
		}
		return monitors;
	}
	/**
	 * 九路视频显示-单路
	 * @param locationCurSelected
	 * @param channelTotal
	 */
	@SuppressLint("NewApi")
	public void viewSingleByNine(int locationCurSelected, int channelTotal) {
		// Shows one cell of a 3x3 page alone, as viewSingle does, then sets its refresh icon and
		// label to full size since the cell now fills the page. For example, location 16 is page
		// 1, and 16%9=7 selects the down row.
		hideAllViewByNine(channelTotal);
		int viewIndex = locationCurSelected / 9;
		LinearLayout main = (LinearLayout) activity.findViewById(MAIN_ID + viewIndex);
		int formatId;
		int hexHalf = locationCurSelected % 9;
		if (hexHalf < 3) {
			formatId = FORMAT_UP_ID;
		} else if (hexHalf < 6) {
			formatId = FORMAT_CENTER_ID;
		} else {
			formatId = FORMAT_DOWN_ID;
		}
		LinearLayout ll = (LinearLayout) activity.findViewById(formatId + viewIndex);
		RelativeLayout rl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + locationCurSelected);
		Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + locationCurSelected);
		ProgressBar pb = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + locationCurSelected);
		TextView text = (TextView) activity.findViewById(TEXT_ID + locationCurSelected);
		ImageView imageView = (ImageView) activity.findViewById(HEADER_ID + locationCurSelected);
		LinearLayout refresh_ll = (LinearLayout) activity.findViewById(REFRESH_ID + locationCurSelected);
		ImageView refresh_iv = (ImageView) activity.findViewById(REFRESH_IV_ID + locationCurSelected);
		TextView refresh_tv = (TextView) activity.findViewById(REFRESH_TV_ID + locationCurSelected);
		main.setVisibility(View.VISIBLE);
		ll.setVisibility(View.VISIBLE);
		rl.setVisibility(View.VISIBLE);
		monitor.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		String did = monitor.getDID();
		
		if (TextUtils.isEmpty(did)) {
			imageView.setVisibility(View.VISIBLE);
		} else if(refresh_ll.getVisibility() == View.GONE){
			pb.setVisibility(View.VISIBLE);
		}else{
			pb.setVisibility(View.GONE);
		}
		// viewMoreByNine shrinks these again, but only for the location it is given.
		refresh_iv.setLayoutParams(m_bigRefreshParams);
		refresh_tv.setTextSize(m_textSize);
	}
	
	/**
	 * 十六路视频显示-单路
	 * @param locationCurSelected
	 * @param channelTotal
	 */
	@SuppressLint("NewApi")
	public void viewSingleByHex(int locationCurSelected, int channelTotal) {
		// Does what viewSingleByNine does, on a 4x4 page. For example, location 30 is page 1, and
		// 30%16=14 selects the last row.
		hideAllViewByHex(channelTotal);
		int viewIndex = locationCurSelected / 16;
		LinearLayout main = (LinearLayout) activity.findViewById(MAIN_ID + viewIndex);
		int formatId;
		int hexHalf = locationCurSelected % 16;
		if (hexHalf < 4) {
			formatId = FORMAT_UP_ID;
		} else if (hexHalf < 8) {
			formatId = FORMAT_CENTER_ID;
		} else if (hexHalf < 12){
			formatId = FORMAT_DOWN_ID;
		} else {
			formatId = FORMAT_LAST_ID;
		}
		LinearLayout ll = (LinearLayout) activity.findViewById(formatId + viewIndex);
		RelativeLayout rl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + locationCurSelected);
		Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + locationCurSelected);
		ProgressBar pb = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + locationCurSelected);
		TextView text = (TextView) activity.findViewById(TEXT_ID + locationCurSelected);
		ImageView imageView = (ImageView) activity.findViewById(HEADER_ID + locationCurSelected);
		LinearLayout refresh_ll = (LinearLayout) activity.findViewById(REFRESH_ID + locationCurSelected);
		ImageView refresh_iv = (ImageView) activity.findViewById(REFRESH_IV_ID + locationCurSelected);
		TextView refresh_tv = (TextView) activity.findViewById(REFRESH_TV_ID + locationCurSelected);
		main.setVisibility(View.VISIBLE);
		ll.setVisibility(View.VISIBLE);
		rl.setVisibility(View.VISIBLE);
		monitor.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		String did = monitor.getDID();
		
		if (TextUtils.isEmpty(did)) {
			imageView.setVisibility(View.VISIBLE);
		} else if(refresh_ll.getVisibility() == View.GONE){
			pb.setVisibility(View.VISIBLE);
		}else{
			pb.setVisibility(View.GONE);
		}
		refresh_iv.setLayoutParams(m_bigRefreshParams);
		refresh_tv.setTextSize(m_textSize);
	}
	/**
	 * 隐藏九路视频内所有组件
	 * @param channelTotal
	 */
	public void hideAllViewByNine(int channelTotal) {
		// Does what hideAllView does, for 3x3 pages, and also hides the center row; channelTotal
		// must match the value given to createNineMonitor.
		int viewSum = channelTotal / 9;
		for (int i = 0; i < viewSum; i++) {
			View main = activity.findViewById(MAIN_ID + i);
			View up = activity.findViewById(FORMAT_UP_ID + i);
			View down = activity.findViewById(FORMAT_DOWN_ID + i);
			View center = activity.findViewById(FORMAT_CENTER_ID + i);
			for (int k = 9 * i, j = 9 * (i + 1); k < j; k++) {
				View rl = activity.findViewById(MONITOR_RL_ID + k);
				Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + k);
				View imageView = activity.findViewById(HEADER_ID + k);
				View pd = activity.findViewById(PROGRESSBAR_ID + k);
				View text = activity.findViewById(TEXT_ID + k);
				monitor.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				pd.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				monitor.support_zoom = false;
			}
			up.setVisibility(View.GONE);
			down.setVisibility(View.GONE);
			center.setVisibility(View.GONE);
			main.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏十六路视频内所有组件
	 * @param channelTotal
	 */
	public void hideAllViewByHex(int channelTotal) {
		// Does what hideAllView does, for 4x4 pages, and also hides the center and last rows;
		// channelTotal must match the value given to createHexMonitor.
		int viewSum = channelTotal / 16;
		for (int i = 0; i < viewSum; i++) {
			View main = activity.findViewById(MAIN_ID + i);
			View up = activity.findViewById(FORMAT_UP_ID + i);
			View down = activity.findViewById(FORMAT_DOWN_ID + i);
			View center = activity.findViewById(FORMAT_CENTER_ID + i);
			View last = activity.findViewById(FORMAT_LAST_ID + i);
			for (int k = 16 * i, j = 16 * (i + 1); k < j; k++) {
				View rl = activity.findViewById(MONITOR_RL_ID + k);
				Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + k);
				View imageView = activity.findViewById(HEADER_ID + k);
				View pd = activity.findViewById(PROGRESSBAR_ID + k);
				View text = activity.findViewById(TEXT_ID + k);
				monitor.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				pd.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				monitor.support_zoom = false;
			}
			up.setVisibility(View.GONE);
			down.setVisibility(View.GONE);
			center.setVisibility(View.GONE);
			last.setVisibility(View.GONE);
			main.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("NewApi")
	public void isSelectedChannelByNine(int channel) {
		// Repaints the nine cells of the page that holds channel, with the frame on the selected
		// one and white on the rest. There is no null check here, so every cell of that page must
		// exist.
		int viewIndex = channel / 9;
		for (int i = 9 * viewIndex, j = 9 * (viewIndex + 1); i < j; i++) {
			RelativeLayout view = (RelativeLayout) findView(MONITOR_RL_ID, i);
			if (i == channel) {
				view.setBackground(m_frameDrawable);
			} else {
				view.setBackground(m_whiteDrawable);
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void isSelectedChannelByHex(int channel) {
		// Does the same for the sixteen cells of a 4x4 page; every cell of that page must exist.
		int viewIndex = channel / 16;
		for (int i = 16 * viewIndex, j = 16 * (viewIndex + 1); i < j; i++) {
			RelativeLayout view = (RelativeLayout) findView(MONITOR_RL_ID, i);
			if (i == channel) {
				view.setBackground(m_frameDrawable);
			} else {
				view.setBackground(m_whiteDrawable);
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void viewMoreByNine(int channelCurSelected, int channelTotal) {
		// Shows all nine cells of the page, with the same header-or-spinner choice as viewMore.
		// Only the selected location's refresh icon and label go back to the half size that
		// viewSingleByNine had enlarged.
		hideAllViewByNine(channelTotal);
		int viewIndex = channelCurSelected / 9;
		LinearLayout main = (LinearLayout) activity.findViewById(MAIN_ID + viewIndex);
		LinearLayout up = (LinearLayout) activity.findViewById(FORMAT_UP_ID + viewIndex);
		LinearLayout center = (LinearLayout) activity.findViewById(FORMAT_CENTER_ID + viewIndex);
		LinearLayout down = (LinearLayout) activity.findViewById(FORMAT_DOWN_ID + viewIndex);
		main.setVisibility(View.VISIBLE);
		up.setVisibility(View.VISIBLE);
		center.setVisibility(View.VISIBLE);
		down.setVisibility(View.VISIBLE);
		for (int i = 9 * viewIndex, j = 9 * (viewIndex + 1); i < j; i++) {
			RelativeLayout rl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + i);
			Monitor mon = (Monitor) activity.findViewById(MONITOR_ID + i);
			ProgressBar pb = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + i);
			ImageView imageView = (ImageView) activity.findViewById(HEADER_ID + i);
			TextView text = (TextView) activity.findViewById(TEXT_ID + i);
			LinearLayout refresh_ll = (LinearLayout) activity.findViewById(REFRESH_ID + i);
			
			rl.setVisibility(View.VISIBLE);
			mon.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			String did = mon.getDID();
			if (TextUtils.isEmpty(did)) {
				imageView.setVisibility(View.VISIBLE);
			} else if(refresh_ll.getVisibility() == View.GONE){
				pb.setVisibility(View.VISIBLE);
			}else{
				pb.setVisibility(View.GONE);
			}
			if (channelCurSelected == i) {
				ImageView refresh_iv = (ImageView) activity.findViewById(REFRESH_IV_ID + i);
				TextView refresh_tv = (TextView) activity.findViewById(REFRESH_TV_ID + i);
				refresh_iv.setLayoutParams(m_smallRefreshParams);
				refresh_tv.setTextSize(m_smallTextSize);
			}
		}
	}
	
	/**
	 * Does what viewMoreByNine does, for 4x4 pages; the selected location's refresh icon and label
	 * go back to the quarter size.
	 */
	@SuppressLint("NewApi")
	public void viewMoreByHex(int channelCurSelected, int channelTotal) {
		hideAllViewByHex(channelTotal);
		int viewIndex = channelCurSelected / 16;
		LinearLayout main = (LinearLayout) activity.findViewById(MAIN_ID + viewIndex);
		LinearLayout up = (LinearLayout) activity.findViewById(FORMAT_UP_ID + viewIndex);
		LinearLayout center = (LinearLayout) activity.findViewById(FORMAT_CENTER_ID + viewIndex);
		LinearLayout down = (LinearLayout) activity.findViewById(FORMAT_DOWN_ID + viewIndex);
		LinearLayout last = (LinearLayout) activity.findViewById(FORMAT_LAST_ID + viewIndex);
		main.setVisibility(View.VISIBLE);
		up.setVisibility(View.VISIBLE);
		center.setVisibility(View.VISIBLE);
		down.setVisibility(View.VISIBLE);
		last.setVisibility(View.VISIBLE);
		for (int i = 16 * viewIndex, j = 16 * (viewIndex + 1); i < j; i++) {
			RelativeLayout rl = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + i);
			Monitor mon = (Monitor) activity.findViewById(MONITOR_ID + i);
			ProgressBar pb = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + i);
			ImageView imageView = (ImageView) activity.findViewById(HEADER_ID + i);
			TextView text = (TextView) activity.findViewById(TEXT_ID + i);
			LinearLayout refresh_ll = (LinearLayout) activity.findViewById(REFRESH_ID + i);
			
			rl.setVisibility(View.VISIBLE);
			mon.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			String did = mon.getDID();
			if (TextUtils.isEmpty(did)) {
				imageView.setVisibility(View.VISIBLE);
			} else if(refresh_ll.getVisibility() == View.GONE){
				pb.setVisibility(View.VISIBLE);
			}else{
				pb.setVisibility(View.GONE);
			}
			if (channelCurSelected == i) {
				ImageView refresh_iv = (ImageView) activity.findViewById(REFRESH_IV_ID + i);
				TextView refresh_tv = (TextView) activity.findViewById(REFRESH_TV_ID + i);
				refresh_iv.setLayoutParams(m_minRefreshParams);
				refresh_tv.setTextSize(m_minTextSize);
			}
		}
	}
	
	/**
	 * 九路视频 全屏
	 * @param channelTotal
	 */
	public void fullScreenViewByNine(int channelTotal, boolean isFullScreen) {
		// Does what fullScreenView does, over channelTotal/9 pages.
		int views = channelTotal / 9;
		int fullHeight = width*3/4;
		for (int i = 0; i < views; i++) {
			LinearLayout main = (LinearLayout) activity.findViewById(MAIN_ID + i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, isFullScreen ? -1 : fullHeight);
			main.setLayoutParams(params);
		}
	}
	
	/**
	 * 十六路视频 全屏
	 * @param channelTotal
	 */
	public void fullScreenViewByHex(int channelTotal, boolean isFullScreen) {
		// Does what fullScreenView does, over channelTotal/16 pages.
		int views = channelTotal / 16;
		int fullHeight = width*3/4;
		for (int i = 0; i < views; i++) {
			LinearLayout main = (LinearLayout) activity.findViewById(MAIN_ID + i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, isFullScreen ? -1 : fullHeight);
			main.setLayoutParams(params);
		}
	}

	/**
	 * Sends an app-wide broadcast through MyApplication.app with action RECONNECT_DEVICE_SUCCESS
	 * and the int extra "position". The extra holds the cell location, not the device's channel.
	 */
	private static void setRefreshReconnect(int position){
		Intent mIntent = new Intent();
		mIntent.putExtra("position", position);
		mIntent.setAction(RECONNECT_DEVICE_SUCCESS);
		MyApplication.app.sendBroadcast(mIntent);
	}
}
