/*
 * Runs the main screen: a left sliding menu beside a content frame where six tagged fragments are
 * swapped by menu position, starting on the device list at position 1. switchItem creates a page's
 * fragment on first use, hides the previous one and adds or shows the target, then records the
 * position that the menu close listener, the back key and saved state read. A receiver registered
 * in setUpView finishes the activity on login success and tracks whether an image-by-device view
 * is open. A chain of push permission dialogs walks receiverNum down through intentUtilLists.
 */
package com.velleno.vantech.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.fragment.AccountManagerFragment;
import com.velleno.vantech.fragment.DeviceFragment;
import com.velleno.vantech.fragment.FileManagerFragment;
import com.velleno.vantech.fragment.LiveViewFragment;
import com.velleno.vantech.fragment.MenuFragment;
import com.velleno.vantech.fragment.PlayBackFragment;
import com.velleno.vantech.fragment.SettingFragment;
import com.velleno.vantech.util.IntentUtils;

import java.util.List;

public class MainActivity extends BaseActivity {

	private static final String MENU_TAG = "MENU";
	/**
	 * Fragment tags indexed by menu position; switchItem looks fragments up by TAGS[position], so
	 * the order must match its switch cases and a position outside 0 to 5 throws there.
	 */
	public static final String[] TAGS = new String[] { "ACCOUNT", "DEVICE",
			"REALTIME", "REMOTE", "FILE", "SET" };

	/**
	 * Sent by setImageClose when the back key should close the image-by-device view instead of
	 * navigating.
	 */
	public static final String SET_IMAGE_BY_DEVICE_CLOSE = "MainActivity_SET_IMAGE_BY_DEVICE_CLOSE";
	public static final String SET_IMAGE_BY_DEVICE_TRUE = "FileManagerByDeviceFragment_SET_IMAGE_BY_DEVICE_TRUE";

	private SlidingMenu mSlidingMenu;
	private Fragment mLastFragment;
	/**
	 * Also read by the menu close listener to pick the orientation and by the back key to decide
	 * between going to the device page and exiting.
	 */
	public int mLastPosition = 1; /* 该页面首页进来为设备列表页面 */
	private Dialog exitDialog;
	public SharedPreferences session;
	private int countryCode;
	private boolean isRegFilter = false;
	public boolean allowMobNet = false;
	private MenuFragment menuFragment;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void setUpView() {
		initSlidingMenu();
		// session must be set before switchItem(0) or the push confirm dialog run, since both read
		// or write it.
		session = PreferenceManager.getDefaultSharedPreferences(this);
		countryCode = session.getInt("country", 1);
		regFilter();
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				if (countryCode == 1) {
				}
			}
		});
	}

	@Override
	public void setUpListeners() {

	}
	
	
	private static final int REQUEST_EXTERNAL_STORAGE = 1;  
    private static String[] PERMISSIONS_STORAGE = {  
    		"android.permission.INTERNET",
    		"android.permission.ACCESS_NETWORK_STATE",
             "android.permission.WRITE_EXTERNAL_STORAGE",
             "android.permission.WAKE_LOCK",
             "android.permission.VIBRATE",
             "android.permission.RECORD_AUDIO",
             "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
             "android.permission.CAMERA",
             "android.permission.FLASHLIGHT",
             "android.permission.VIBRATE",
             "android.permission.RECORD_AUDIO",
             "android.permission.WRITE_SETTINGS",
             "android.permission.ACCESS_NETWORK_STATE",
             "android.permission.ACCESS_WIFI_STATE"};
    /**
     * Checks only WRITE_EXTERNAL_STORAGE; if it is missing, the whole PERMISSIONS_STORAGE list is
     * requested with request code 1.
     */
    public void verifyStoragePermissions(Activity activity) {  
        // Check if we have the write storage permission  
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {  
            // We don't have permission so prompt the user  
            ActivityCompat.requestPermissions(activity,  
                    PERMISSIONS_STORAGE,  
                    REQUEST_EXTERNAL_STORAGE);  
        }  
    }
	/**
	 * Attaches the menu, then commits one transaction that puts MenuFragment in the left pane and
	 * a DeviceFragment tagged TAGS[1] in the content frame, so mLastFragment is non-null before
	 * any switchItem call.
	 */
	private void initSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(0);
		mSlidingMenu.setTouchModeAbove(0);
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindScrollScale(1.0f);
		mSlidingMenu.setBehindOffsetRes(R.dimen.footer_height);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, 0);
		mSlidingMenu.setMenu(R.layout.frame_left_menu);// 窗体加载布局文件
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// Opening the menu always forces portrait.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// Positions 2 and 3 hold LiveViewFragment and PlayBackFragment; only these may
				// rotate freely once the menu closes, every other page stays portrait.
				if (mLastPosition == 2 || mLastPosition == 3) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});

		mLastFragment = new DeviceFragment();
		menuFragment = new MenuFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fl_left_menu, menuFragment, MENU_TAG);
		transaction.replace(R.id.content_frame_layout, mLastFragment,
				TAGS[1]); /* 首页进来设备列表页面 */
		transaction.commit();
	}

	public SlidingMenu getmSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * Example: going from 1 to 4 the first time creates FileManagerFragment, hides the device page
	 * and adds it tagged FILE; a later switch to 4 finds it by tag and only shows it.
	 */
	public void switchItem(int position) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment toFragmentTag = fm.findFragmentByTag(TAGS[position]);
		if (toFragmentTag == null) {
			switch (position) {
			case 0:
				toFragmentTag = new AccountManagerFragment();
				break;
			case 1:
				toFragmentTag = new DeviceFragment();
				break;
			case 2:
				toFragmentTag = new LiveViewFragment();
				break;
			case 3:
				toFragmentTag = new PlayBackFragment();
				break;
			case 4:
				toFragmentTag = new FileManagerFragment();
				break;
			case 5:
				toFragmentTag = new SettingFragment();
				break;
			}

			// A freshly created fragment has not been added yet, so it is added under its tag
			// here.
			if (!toFragmentTag.isAdded()) {
				if (position == 0) {
					// Without a stored isLogin flag the account page is not shown; LoginActivity
					// opens instead.
					boolean isLogin = session.getBoolean("isLogin", false);
					if (!isLogin) {
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("logIn", true);
						intent.putExtra("logOut", true);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						mSlidingMenu.showContent();
						// Returning here skips the position update, so mLastPosition and
						// mLastFragment still describe the page that stays visible.
						return;
					}
					ft.hide(mLastFragment)
							.add(R.id.content_frame_layout, toFragmentTag,
									TAGS[position]).commit();
				} else {
					ft.hide(mLastFragment)
							.add(R.id.content_frame_layout, toFragmentTag,
									TAGS[position]).commit();
				}

			}
		} else if (toFragmentTag.isAdded()) {
			ft.hide(mLastFragment).show(toFragmentTag).commit();
		}

		// Recorded after the transaction so the next switch hides this fragment.
		mLastPosition = position;
		mLastFragment = toFragmentTag;
		mSlidingMenu.showContent();
	}

	public void toggleStatus() {
		// Guards calls made before setUpView has built the menu.
		if (mSlidingMenu != null) {
			mSlidingMenu.toggle();
		}
	}

	/**
	 * The back key is always consumed and handled in priority order: close the open menu, else
	 * close the image-by-device view, else return to the device page, else confirm exit. Other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.toggle();
			} else {
				if(isShowImageByDevice){
					setImageClose();
				}else {
					if (mLastPosition != 1) {
						// 不在设备页面时先返回设备页面
						if (menuFragment != null) {
							menuFragment.jump2DeviceFragmentItem();
						}
					} else {
						new AlertDialog.Builder(this)
								.setTitle(R.string.app_name)
								.setIcon(android.R.drawable.ic_lock_power_off)
								.setMessage(
										getResources().getString(
												R.string.confirm_exit))
								.setPositiveButton(
										R.string.confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Built once and reused; it is not cancelable, so it
												// stays up until the delayed runnable dismisses it.
												if (exitDialog == null) {
													exitDialog = new Dialog(
															MainActivity.this,
															R.style.CommonDialogStyle);
													exitDialog
															.setContentView(R.layout.dialog_layout);
													exitDialog.getWindow()
															.setBackgroundDrawableResource(
																	R.color.cache);
													exitDialog
															.setCancelable(false);
												}

												exitDialog.show();
												
												// After 500 ms the dialog is dismissed, the activity
												// finished and the process killed, ending the app
												// rather than only this screen.
												new Handler().postDelayed(new Runnable(){

													@Override
													public void run() {
														if (exitDialog != null) {
															exitDialog.dismiss();
															finish();
															int pid = android.os.Process.myPid();
															android.os.Process.killProcess(pid);
															System.exit(0);
														}
													
													}
											}, 500);
											}
										})
								.setNegativeButton(
										R.string.btnCancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				}
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the current page so a recreated activity can return to it.
		outState.putInt("position", mLastPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Defaults to 1, the device page, which is already loaded by initSlidingMenu and needs no
		// replay.
		int position = savedInstanceState.getInt("position", 1);
		if (position != 1) { // 重建 (如换语言) 后回到原来的页面
			// Passes the saved position as both the position and id arguments of the menu's item
			// click handler.
			menuFragment.onItemClick(null, null, position, position);
		}
	}
	
	public void regFilter(){
		// The flag lets onDestroy unregister only when registration happened, and only once.
		isRegFilter = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("LOGIN_SUCCESS");
		filter.addAction(SET_IMAGE_BY_DEVICE_TRUE);
		registerReceiver(receiver, filter);
	}
	
	private boolean isShowImageByDevice = false;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A login success broadcast closes this screen.
			if (action.equals("LOGIN_SUCCESS")) {
				finish();
			} else if(action.equals(SET_IMAGE_BY_DEVICE_TRUE)){
				// The back key reads this flag; a missing isImageTrue extra counts as false.
				isShowImageByDevice = intent.getBooleanExtra("isImageTrue", false);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isRegFilter){
			isRegFilter = false;
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Broadcast through the application context, then the flag is cleared so the next back key
	 * navigates normally.
	 */
	private void setImageClose(){
		Intent mIntent = new Intent();
		mIntent.setAction(SET_IMAGE_BY_DEVICE_CLOSE);
		MyApplication.app.sendBroadcast(mIntent);
		isShowImageByDevice = false;
	}

	/**
	 * receiverNum is the index of the entry in intentUtilLists being handled; it counts down to 0
	 * as each entry is confirmed.
	 */
	private List<IntentUtils> intentUtilLists;
	private int receiverNum = 0;

	/**
	 * The title suffix shows size - receiverNum - 1. Example: with 3 entries and receiverNum 2
	 * that is 0, giving only the label; with receiverNum 0 it is 2, giving the label followed by
	 * 2. The dialog cannot be cancelled, so the only exit is the settings button, which calls
	 * setPermission on the given entry.
	 */
	public void showDialog(final IntentUtils IntentUtils) {
		String ready = "";
		if (intentUtilLists.size() - receiverNum - 1 == 0) {
			ready = "(" + getString(R.string.push_important) + ")";
		} else {
			ready = "(" + getString(R.string.push_important) + " "
					+ (intentUtilLists.size() - receiverNum - 1) + ")";
		}
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name) + ready)
				.setIcon(android.R.drawable.ic_lock_power_off)
				.setCancelable(false)
				.setMessage(
						getResources().getString(
								R.string.set_push_permission))
				.setPositiveButton(R.string.push_setting,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								IntentUtils
										.setPermission(MainActivity.this);
							}
						}).show();
	}

	/**
	 * Both buttons store the answer under isSetPermission plus receiverNum, then move to the
	 * previous entry. Example: with receiverNum 1, confirming writes isSetPermission1 as true,
	 * sets receiverNum to 0 and shows entry 0; the next answer writes isSetPermission0 and the
	 * chain stops.
	 */
	public void showConfirmDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setIcon(android.R.drawable.ic_lock_power_off)
				.setCancelable(false)
				.setMessage(
						getResources().getString(
								R.string.confirm_push_permission))
				.setPositiveButton(R.string.push_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								session.edit()
										.putBoolean(
												"isSetPermission"
														+ receiverNum,
												true).commit();
								if (receiverNum > 0) {
									receiverNum--;
									showDialog(intentUtilLists
											.get(receiverNum));
								}
							}
						})
				.setNegativeButton(R.string.push_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								session.edit()
										.putBoolean(
												"isSetPermission"
														+ receiverNum,
												false).commit();
								if (receiverNum > 0) {
									receiverNum--;
									showDialog(intentUtilLists
											.get(receiverNum));
								}
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 4369 opens the confirmation dialog for the current entry.
		if (requestCode == 4369) {
			showConfirmDialog();
		}
	}
}
