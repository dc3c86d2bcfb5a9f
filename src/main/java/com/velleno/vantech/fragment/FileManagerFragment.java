/*
 * Shows the file manager screen as three child pages: by time, by type and by device. Each page is
 * created the first time it is selected, and after that it is hidden or shown in the child
 * fragment manager. The title-bar edit button flips a local edit flag and broadcasts it to the
 * pages. A receiver registered in initData listens for delete, type-change and device-back events;
 * it clears edit mode, and for the device event it switches the left button between menu and back.
 * The receiver is unregistered in onDestroy only when regFilter has run.
 */
package com.velleno.vantech.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.util.DoubleClickAble;

/**
 * 文件管理 (菜单第 4 项): 按时间 / 按类型 / 按设备三个页面, 标题栏的选择按钮用广播让当前页面进入或退出编辑模式
 */
public class FileManagerFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView mLeftBtn;
    private TextView mEditBtn;
    private RadioGroup mTabs;
    /**
     * Pages are kept here once created and reused on later selections; an entry is null until
     * showPage first builds that page.
     */
    private Fragment[] pages = new Fragment[3];
    /**
     * -1 means no page has been shown yet; onHiddenChanged returns early in that case, so pages is
     * never indexed with a negative value.
     */
    private int curPage = -1;
    /**
     * Written only by setEditState, which also sets the edit button text from it, so the flag and
     * the label always change together.
     */
    private boolean isEditPhoto = false;
    /**
     * Set from the device page's broadcast; while true, the left button closes the device detail
     * instead of opening the menu.
     */
    private boolean isShowBack = false;
    /**
     * Lets onDestroy call unregisterReceiver only after regFilter has registered the receiver.
     */
    private boolean isRegFilter = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager, container, false);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mEditBtn = (TextView) view.findViewById(R.id.tv_file_edit);
        mTabs = (RadioGroup) view.findViewById(R.id.rg_file_tabs);
        return view;
    }

    @Override
    protected void initData() {
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mLeftBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mTabs.setOnCheckedChangeListener(this);
        // Opens on the by-time page; showPage also resets the edit button label, which needs
        // mEditBtn from initView.
        showPage(0);
        regFilter();
    }

    @Override
    public void onClick(View v) {
        // DoubleClickAble keeps one static time for all callers, so a click within 500 ms of any
        // earlier checked click is ignored, even on another view.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                if (isShowBack) {
                    // 按设备的详情页: 先退出编辑, 再回到设备列表
                    if (isEditPhoto) {
                        sendEdit(false);
                    }
                    // Two broadcasts are sent in this order: first the image-by-device action with
                    // isImageTrue false, then the close action.
                    Intent intent = new Intent(MainActivity.SET_IMAGE_BY_DEVICE_TRUE);
                    intent.putExtra("isImageTrue", false);
                    MyApplication.app.sendBroadcast(intent);
                    MyApplication.app.sendBroadcast(new Intent(MainActivity.SET_IMAGE_BY_DEVICE_CLOSE));
                } else {
                    ((MainActivity) mActivity).toggleStatus();
                }
                break;
            case R.id.tv_file_edit:
                // Toggles the state: with isEditPhoto false this sends true and the button shows
                // the done text.
                sendEdit(!isEditPhoto);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the type and device buttons falls through to page 0, the
        // by-time page.
        showPage(checkedId == R.id.rb_file_by_type ? 1 : (checkedId == R.id.rb_file_by_device ? 2 : 0));
    }

    /**
     * 显示第 page 页 (0 按时间, 1 按类型, 2 按设备), 第一次显示时创建; 页面被重新显示时自己退出编辑并重新扫描
     */
    private void showPage(int page) {
        // Only the local flag and label are reset here; no broadcast is sent on a page switch.
        setEditState(false);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // On the first call curPage is -1, so there is nothing to hide.
        if (curPage >= 0) {
            ft.hide(pages[curPage]);
        }
        if (pages[page] == null) {
            pages[page] = page == 0 ? new FileManagerByTimesFragment()
                    : (page == 1 ? new FileManagerByTypeFragment() : new FileManagerByDeviceFragment());
            // The page is added, not replaced, so pages created earlier stay alive while hidden
            // and keep their state.
            ft.add(R.id.fl_file_content, pages[page]);
        } else {
            ft.show(pages[page]);
        }
        // commit only schedules the transaction; curPage is updated at once, so the next switch
        // hides this page.
        ft.commit();
        curPage = page;
    }

    private void sendEdit(boolean edit) {
        // The local state is set before broadcasting, so the button label already matches what the
        // pages receive.
        setEditState(edit);
        Intent intent = new Intent(FileManagerByTimesFragment.SET_IMAFE_CHECKED_SUCCESS);
        intent.putExtra("isEditPhoto", edit);
        MyApplication.app.sendBroadcast(intent);
    }

    private void setEditState(boolean edit) {
        isEditPhoto = edit;
        mEditBtn.setText(edit ? R.string.files_done : R.string.files_edit);
    }

    /**
     * 本页被菜单隐藏或重新显示时, 当前的子页面跟着隐藏或显示 (显示时重新扫描文件)
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (curPage < 0) {
            return;
        }
        // Hiding or re-showing the screen always drops edit mode locally.
        setEditState(false);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (hidden) {
            ft.hide(pages[curPage]);
        } else {
            ft.show(pages[curPage]);
        }
        ft.commit();
    }

    private void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        // Of the three actions, only the device back action carries an extra that the receiver
        // reads.
        filter.addAction(FileManagerByTimesFragment.SET_IMAFE_DELETED_SUCCESS);
        filter.addAction(FileManagerByTypeFragment.SET_TYPE_CHANGED);
        filter.addAction(FileManagerByDeviceFragment.SET_TITLE_BACK_SUCCESS);
        getActivity().registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (FileManagerByDeviceFragment.SET_TITLE_BACK_SUCCESS.equals(action)) {
                // A missing extra counts as false, which restores the menu icon and the menu
                // behaviour of the left button.
                isShowBack = intent.getBooleanExtra("isShow", false);
                mLeftBtn.setBackgroundResource(isShowBack ? R.drawable.top_back_left_selector
                        : R.drawable.top_menu_left_selector);
            }
            // 文件删光、切换类型、进出设备详情后, 页面都已不在编辑模式
            setEditState(false);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared first, so the receiver is unregistered at most once.
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }
}
