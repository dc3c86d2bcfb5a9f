/*
 * Hosts the image and video file pages in a ViewPager with two tab buttons, page 0 for images and
 * page 1 for videos. Tapping a tab moves the pager. Each page change recolors the tabs and
 * broadcasts SET_TYPE_CHANGED, then the action naming the chosen type. The activity is locked to
 * portrait once data is set up, and the fragment returns to the image page whenever it is shown
 * again.
 */
package com.velleno.vantech.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.adapter.MainFragmentAdapter;
import com.velleno.vantech.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class FileManagerByTypeFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private LinearLayout ll_image, ll_video;
    private ImageView iv_image, iv_video;
    private View v_image_line, v_video_line;
    /**
     * Sent on every page change, before the type-specific action.
     */
    public static final String SET_TYPE_CHANGED = "FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS";
    /**
     * Sent when the image page is selected, and on re-show when that page is already current.
     */
    public static final String SET_TYPE_CHANGED_TO_IMAGE = "FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE";
    /**
     * Sent when the video page is selected.
     */
    public static final String SET_TYPE_CHANGED_TO_VIDEO = "FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager_by_type, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
        ll_video = (LinearLayout) view.findViewById(R.id.ll_video);
        iv_image = (ImageView) view.findViewById(R.id.iv_imageManager);
        iv_video = (ImageView) view.findViewById(R.id.iv_videoManager);
        v_image_line = view.findViewById(R.id.v_image_line);
        v_video_line = view.findViewById(R.id.v_video_line);
        return view;
    }

    @Override
    protected void initData() {
        ll_image.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        initViewPager();
        // Forces the host activity into portrait orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as too quick are dropped.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_image:
                // Only the pager is moved here; the tab colors and broadcasts follow from
                // onPageSelected.
                viewPager.setCurrentItem(0);
                break;

            case R.id.ll_video:
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    private void initViewPager() {
        viewPager.setOnPageChangeListener(this);
        List<Fragment> fragments = new ArrayList<>(2);

        // Page order, image at 0 and video at 1, is what onClick, showBtn and onHiddenChanged rely
        // on.
        FileImageFragment imageFragment = new FileImageFragment();
        FileVideoFragment videoFragment = new FileVideoFragment();
        fragments.add(imageFragment);
        fragments.add(videoFragment);

        // The pages are managed by the activity's support FragmentManager.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        MainFragmentAdapter adpter = new MainFragmentAdapter(fragmentManager, fragments);

        viewPager.setAdapter(adpter);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showBtn(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Tabs are recolored first, then SET_TYPE_CHANGED and then SET_TYPE_CHANGED_TO_IMAGE are sent;
     * showVideo keeps the same order for its type.
     */
    private void showImage() {
        imageChangeRed();
        videoChangeGray();
        setEditFalse();
        setImageSize();
    }

    private void showVideo() {
        imageChangeGray();
        videoChangeRed();
        setEditFalse();
        setVideoSize();
    }

    void imageChangeRed() {
        // The selected look is the file_picture2 icon with a colorPrimary underline;
        // imageChangeGray restores file_picture and a white line.
        iv_image.setBackgroundResource(R.drawable.file_picture2);
        v_image_line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    void imageChangeGray() {
        iv_image.setBackgroundResource(R.drawable.file_picture);
        v_image_line.setBackgroundColor(Color.WHITE);
    }

    void videoChangeRed() {
        // The video tab uses file_playback2 when selected and file_playback when gray, with the
        // same underline colors.
        iv_video.setBackgroundResource(R.drawable.file_playback2);
        v_video_line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    void videoChangeGray() {
        iv_video.setBackgroundResource(R.drawable.file_playback);
        v_video_line.setBackgroundColor(Color.WHITE);
    }

    private void showBtn(int position) {
        switch (position) {
            case 0:
                showImage();
                break;
            case 1:
                showVideo();
                break;
            // Any other index changes nothing; the adapter holds only two pages.
            default:
                break;
        }
    }

    private static void setEditFalse() {
        Intent mIntent = new Intent();
        mIntent.setAction(SET_TYPE_CHANGED);
        MyApplication.app.sendBroadcast(mIntent);
    }

    private static void setImageSize() {
        Intent mIntent = new Intent();
        mIntent.setAction(SET_TYPE_CHANGED_TO_IMAGE);
        MyApplication.app.sendBroadcast(mIntent);
    }

    private static void setVideoSize() {
        Intent mIntent = new Intent();
        mIntent.setAction(SET_TYPE_CHANGED_TO_VIDEO);
        MyApplication.app.sendBroadcast(mIntent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // setCurrentItem on the page already shown does not fire onPageSelected. So when page
            // 0 is already current, only the image action is sent, without SET_TYPE_CHANGED or a
            // recolor.
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            } else {
                setImageSize();
            }
        }
        super.onHiddenChanged(hidden);
    }
}
