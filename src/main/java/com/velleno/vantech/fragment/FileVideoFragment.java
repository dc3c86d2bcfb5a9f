/*
 * Lists the video entries found in MediaManager.SCREEN_SHOT_PATH, groups them by a ten-character
 * date key taken from each path, and lets the user share, delete or select all of them from a
 * bottom bar that is shown only in edit mode. checkImages clears and refills mPhotos, and the
 * adapter, built once in initData, is redrawn with notifyDataSetChanged after each rescan. Edit
 * mode is switched on and off by app-wide broadcasts handled by a receiver that initData
 * registers. The fragment in turn broadcasts its group count after every scan and after a delete
 * that empties the list. Selection lives in the ImageStateBean flags inside mPhotos, which the
 * adapter is given and the three buttons read or change.
 */
package com.velleno.vantech.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.adapter.FileAdapter;
import com.velleno.vantech.model.ComparatorImageBean;
import com.velleno.vantech.model.ImageBean;
import com.velleno.vantech.model.ImageStateBean;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MediaManager;
import com.velleno.vantech.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileVideoFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FileVideoFragment";
    private ListView mGroupListView;
    private FileAdapter fileAdapter;
    /**
     * One entry per date key, each holding the files for that key; the same list object is cleared
     * and refilled by checkImages and trimmed by the delete dialog.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    //底部按钮部分
    private LinearLayout bottomFrame;
    private LinearLayout ll_share_photo;
    private LinearLayout ll_del_photo;
    private LinearLayout ll_multi_photo;
    //判断是否处于编辑模式
    private boolean isEditPhoto = false;
    private LinearLayout noImageLayout;
    /**
     * Set by regFilter so that onDestroy unregisters the receiver only when it was registered, and
     * at most once.
     */
    private boolean isRegFilter = false;
    //图片、视频名中的日期集合
    private List<String> times = new ArrayList<>();
    // 用于表示Fragment是否处于隐藏状态
    private boolean isHide = false;
    /**
     * True from onPause until the next onResume, so only a resume that follows a pause triggers a
     * rescan.
     */
    private boolean isPause = false;
    //图标
    private ImageView iv_multi_photo;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_manager_file, container, false);
        mGroupListView = (ListView) view.findViewById(R.id.datalist);
        noImageLayout = (LinearLayout) view.findViewById(R.id.no_photo_layout);
        bottomFrame = (LinearLayout) view.findViewById(R.id.fl_bottom);
        ll_share_photo = (LinearLayout) view.findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = (LinearLayout) view.findViewById(R.id.ll_multi_photo);
        iv_multi_photo = (ImageView) view.findViewById(R.id.iv_multi_photo);
        return view;
    }

    @Override
    protected void initData() {
        // checkImages must run after initView has bound noImageLayout and mGroupListView, since it
        // sets their visibility, and before the adapter is built, so the adapter starts with the
        // scanned groups.
        checkImages();//检查文件
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        mGroupListView.setAdapter(fileAdapter);
        //注册广播
        regFilter();
        //设置监听
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click that DoubleClickAble.isFastDoubleClick reports as too soon after the previous
        // one is dropped before any work is done.
        if (DoubleClickAble.isFastDoubleClick()) {//防快速多次点击
            return;
        }
        switch (v.getId()) {
            case R.id.ll_share_photo://分享文件
                // Sharing needs at least one selected entry; the scan goes on after a hit, but
                // only the flag matters.
                boolean isChecked = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeens) {
                        if (imageStateBean.isSelected) {
                            isChecked = true;
                        }
                    }
                }
                if (!isChecked) {//判断是否选择文件
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                } else {
                    ArrayList<Uri> uriList = new ArrayList<>();
                    boolean isAllImage = true;
                    for (ImageBean imageBean : mPhotos) {
                        List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                        for (ImageStateBean imageStateBean : imageStateBeens) {
                            if (imageStateBean.isSelected) {
                                String videoPath = imageStateBean.imagePath;
                                if (videoPath.contains("video")) {
                                    // Keeps the text after the last "video_" up to the last dot
                                    // and shares the recording of that name. For example,
                                    // "a_video_clip.jpg" gives RECORD_VIDEO_PATH + "clip". The name must have "video_"
                                    // before its last dot.
                                    videoPath = MediaManager.RECORD_VIDEO_PATH + videoPath.substring(videoPath.lastIndexOf("video_") + 6, videoPath.lastIndexOf("."));
                                    isAllImage = false;
                                }
                                // Each selected entry adds one file Uri, so the chooser gets one
                                // stream per selected entry.
                                Uri uri = Uri.fromFile(new File(videoPath));
                                uriList.add(uri);
                            }
                        }
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    if (isAllImage) {
                        shareIntent.setType("image/*");
                    } else {
                        shareIntent.setType("video/*");
                    }
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                }
                break;
            case R.id.ll_del_photo://删除文件
                boolean isDelAble = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeens) {
                        if (imageStateBean.isSelected) {
                            isDelAble = true;
                        }
                    }
                }
                if (!isDelAble) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                } else {
                    // Nothing is deleted until the user confirms; the negative button only closes
                    // the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.sure_to_delete)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reused for each group: it is cleared when the group starts,
                                    // filled while the group is walked, then removed in one
                                    // removeAll call. Removing from the list inside the for-each
                                    // would throw ConcurrentModificationException.
                                    List<ImageStateBean> selectImageStateBeens = new ArrayList<ImageStateBean>();
                                    List<ImageBean> emptyImageBean = new ArrayList<ImageBean>();
                                    for (ImageBean imageBean : mPhotos) {
                                        selectImageStateBeens.clear();
                                        List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                                        for (ImageStateBean imageStateBean : imageStateBeens) {
                                            if (imageStateBean.isSelected) {
                                                selectImageStateBeens.add(imageStateBean);
                                                FileManagerByTimesFragment.deleteImageByPath(imageStateBean.imagePath);
                                                // For a "video" path, the text after the last
                                                // "video_" and before the last dot is also passed to
                                                // MediaManager.delSelectVideo. Unlike sharing, it is
                                                // passed without the RECORD_VIDEO_PATH prefix.
                                                if (imageStateBean.imagePath.contains("video")) {
                                                    String videoPath = imageStateBean.imagePath.substring(imageStateBean.imagePath.lastIndexOf("video_") + 6, imageStateBean.imagePath.lastIndexOf("."));
                                                    MediaManager.delSelectVideo(videoPath);
                                                }
                                            }
                                        }
                                        imageStateBeens.removeAll(selectImageStateBeens);
                                        // A group left with no entries is collected here and
                                        // dropped from mPhotos only after the outer loop, for the
                                        // same iteration reason.
                                        if (imageStateBeens.isEmpty()) {
                                            emptyImageBean.add(imageBean);
                                        }
                                    }
                                    if (!emptyImageBean.isEmpty()) {
                                        mPhotos.removeAll(emptyImageBean);
                                    }
                                    //更新界面数据
                                    fileAdapter.setPhotoData(mPhotos);
                                    // The entries that remain are exactly the unselected ones, so
                                    // the select-all icon goes back to its unpressed look.
                                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                    // Only when the last group is gone does the fragment leave
                                    // edit mode, hide the bar, show the empty view and broadcast a
                                    // size of 0. While entries remain, edit mode and the bar stay.
                                    if (mPhotos.isEmpty()) {
                                        isEditPhoto = false;
                                        bottomFrame.setVisibility(View.GONE);
                                        Intent mIntent = new Intent();
                                        mIntent.putExtra("mPhotosSize", mPhotos.size());
                                        mIntent.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                        MyApplication.app.sendBroadcast(mIntent);
                                        noImageLayout.setVisibility(View.VISIBLE);
                                        mGroupListView.setVisibility(View.GONE);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
            case R.id.ll_multi_photo://多选文件
                // Starts true and is cleared by any unselected entry, so an empty mPhotos counts
                // as all selected and a press there takes the clearing branch.
                boolean isCheckedAll = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeens) {
                        if (!imageStateBean.isSelected) {
                            isCheckedAll = false;
                        }
                    }
                }
                // The button toggles. If any entry is unselected, every entry is selected and the
                // icon shows pressed; otherwise every entry is cleared and the icon shows
                // unpressed.
                if (!isCheckedAll) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // The flags were changed on the beans the adapter shows, so a redraw is all it
                // needs.
                fileAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 检查图片、视频
     */
    private void checkImages() {
        String imagePath = MediaManager.SCREEN_SHOT_PATH;
        File file = new File(imagePath);
        // File.list returns null when the directory is missing or can't be read; both null and an
        // empty listing leave mPhotos empty and show the no-files view.
        String tempPaths[] = file.list();
        // Cleared before the null check, so a rescan of a missing or emptied folder also empties
        // the groups and the key list.
        mPhotos.clear();
        times.clear();
        if (tempPaths != null && tempPaths.length > 0) {
            List<ComparatorImageBean> myPhotos = new ArrayList<ComparatorImageBean>(tempPaths.length);
            //先筛选出视频文件
            for (String s : tempPaths) {
                // Only names containing "video" are kept; every other file in the folder is
                // ignored.
                if (s.contains("video")) {
                    String totalPath = imagePath + s;
                    // The key is the ten characters right after the first underscore of the full
                    // path, directory included. With the first "_" at index k, substring(k + 1, k
                    // + 11) gives characters k+1 through k+10. A path with fewer than ten
                    // characters after that underscore throws StringIndexOutOfBoundsException.
                    int timeSprit = totalPath.indexOf("_");
                    String mPhotosTimes = totalPath.substring(timeSprit + 1, timeSprit + 11);
                    long lastModified = new File(totalPath).lastModified();
                    myPhotos.add(new ComparatorImageBean(totalPath, mPhotosTimes, lastModified));
                }
            }
            // Sorting happens before the keys are collected, so both the group order and the order
            // within each group follow FileManagerByTimesFragment.FileComparatorUp.
            Collections.sort(myPhotos, new FileManagerByTimesFragment.FileComparatorUp());
            for (ComparatorImageBean bean : myPhotos) {
                String mPhotosTimes = bean.imageTimes;
                if (!times.contains(mPhotosTimes)) {
                    times.add(mPhotosTimes);
                }
            }
            //再按日期归类
            for (String time : times) {
                List<ImageStateBean> imagePathLists = new ArrayList<>();
                for (ComparatorImageBean comparatorImageBean : myPhotos) {
                    if (time.equals(comparatorImageBean.imageTimes)) {
                        // Every entry starts unselected, so any rescan drops the selection the
                        // user had made.
                        imagePathLists.add(new ImageStateBean(comparatorImageBean.imagePath, false));
                    }
                }
                if (!imagePathLists.isEmpty()) {
                    // The group title is the key with every "_" replaced by "/".
                    mPhotos.add(new ImageBean(time.replace("_", "/"), imagePathLists));
                }
            }
        }
        if (!mPhotos.isEmpty()) {
            noImageLayout.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.VISIBLE);
        } else {
            noImageLayout.setVisibility(View.VISIBLE);
            mGroupListView.setVisibility(View.GONE);
        }
        //发送广播
        Intent mIntent = new Intent();
        mIntent.putExtra("mPhotosSize", mPhotos.size());
        mIntent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(mIntent);
    }

    /**
     * 注册广播接收器
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        filter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO");
        // Registered on the host activity with three actions, all handled in receiver.onReceive;
        // onDestroy unregisters it from the activity that getActivity() returns at that point.
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * 卸载广播接收器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * 广播接收器
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is hidden are lost. onHiddenChanged
            // rescans when it is shown again, which picks up any deletion made meanwhile.
            if (isHide) {
                // Fragment隐藏时不处理广播
                return;
            }
            String action = intent.getAction();
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                // With no entries, an edit request is ignored, so the bottom bar never appears
                // over an empty list.
                if (mPhotos.isEmpty()) {
                    return;
                }
                // A missing extra counts as leaving edit mode.
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    //设置全选取消
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                fileAdapter.setEditAble(isEditPhoto);
            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                // After a video is deleted from the player screen, the folder is rescanned and the
                // list redrawn.
                checkImages();
                fileAdapter.notifyDataSetChanged();
            } else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO")) {
                // Switching to the video tab always ends edit mode first. It then rescans and,
                // through setImageSize, broadcasts the group count again after the broadcast that
                // checkImages already sent.
                if (isEditPhoto) {
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    if (fileAdapter != null) {
                        fileAdapter.setEditAble(isEditPhoto);
                    }
                }
                checkImages();
                fileAdapter.notifyDataSetChanged();
                setImageSize();
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible the folder is rescanned; hiding only sets isHide.
        if (!hidden) {
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
        isHide = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * 发送广播通知文件个数
     */
    private void setImageSize() {
        Intent mIntent = new Intent();
        mIntent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        mIntent.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(mIntent);
    }

    /**
     * Sets or clears the flag on every entry of every group; the caller has to redraw the adapter.
     */
    public void selectOrInverseAll(boolean isSelect) {
        for (ImageBean mbean : mPhotos) {
            List<ImageStateBean> imageStateBeens = mbean.imageStateBeanLists;
            for (ImageStateBean mBean : imageStateBeens) {
                mBean.isSelected = isSelect;
            }
        }
    }
}
