/*
 * Shows the files found in MediaManager.SCREEN_SHOT_PATH as a list grouped by a ten-character time
 * key cut from each path, and lets the user share, delete or select all of them from a bottom bar.
 * checkImages rebuilds mPhotos, the group list handed to FileAdapter, and then broadcasts the new
 * count. It runs on first setup, when the fragment comes back from a hidden or paused state, and
 * on some broadcasts. Edit mode is switched on and off by a broadcast, not by this fragment's own
 * views. The receiver is registered in initData and unregistered in onDestroy, both through the
 * hosting activity.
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

public class FileImageFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FileImageFragment";
    /**
     * Groups shown by the adapter; each ImageBean holds a title and its ImageStateBean entries
     * with their selection flags. checkImages clears and refills this same list object rather than
     * assigning a new one.
     */
    private List<ImageBean> mPhotos = new ArrayList<ImageBean>();

    private ListView mGroupListView;
    private FileAdapter fileAdapter;
    /**
     * True while the bottom action bar is shown; it is set from the edit broadcast and cleared
     * when a delete empties the list or the type changes to images.
     */
    private boolean isEditPhoto = false;
    /**
     * Guards onDestroy so unregisterReceiver is only called after regFilter has run; unregistering
     * a receiver that was never registered throws IllegalArgumentException.
     */
    private boolean isRegFilter = false;
    /**
     * Distinct time keys in the order they first appear in the sorted file list; each becomes one
     * group in mPhotos.
     */
    private List<String> times = new ArrayList<String>();
    private LinearLayout noImageLayout;
    /**
     * Mirrors the last onHiddenChanged value; while true the receiver ignores every broadcast.
     */
    private boolean isHide = false;
    /**
     * Set by onPause so that onResume rescans only when coming back from a pause.
     */
    private boolean isPause = false;
    private LinearLayout ll_share_photo, ll_del_photo, ll_multi_photo, bottomFrame;
    private ImageView iv_multi_photo;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_manager_file, container, false);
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
        // Scans before the adapter is built so the adapter starts with the filled list; regFilter
        // comes after because the receiver calls fileAdapter.
        checkImages();
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        mGroupListView.setAdapter(fileAdapter);
        regFilter();

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops a click that DoubleClickAble reports as a fast repeat, so one tap doesn't open two
        // choosers or two dialogs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_share_photo://分享图片
                // Sharing needs at least one selected entry in some group; otherwise a toast is
                // shown and nothing is sent.
                boolean isSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeens) {
                        if (imageStateBean.isSelected) {
                            isSelected = true;
                        }
                    }
                }
                if (!isSelected) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                boolean isAllImage = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeens) {
                        if (imageStateBean.isSelected) {
                            String videoPath = imageStateBean.imagePath;
                            // For a path containing "video", the shared file is the text between
                            // the last "video_" and the last dot, e.g. "/x/video_clip.jpg" yields
                            // "clip"; any such entry also marks the batch as not all images.
                            if (videoPath.contains("video")) {
                                videoPath = videoPath.substring(videoPath.lastIndexOf("video_") + 6, videoPath.lastIndexOf("."));
                                isAllImage = false;
                            }
                            uriList.add(Uri.fromFile(new File(videoPath)));
                        }
                    }
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                if (isAllImage) {
                    shareIntent.setType("image/*");//此处可发送多种文件
                } else {
                    shareIntent.setType("audio/*");//此处可发送多种文件
                }
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                break;
            case R.id.ll_del_photo://删除图片
                // Same any-selected check as for sharing, run before the confirmation dialog is
                // shown.
                isSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeens) {
                        if (imageStateBean.isSelected) {
                            isSelected = true;
                        }
                    }
                }
                if (!isSelected) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }

                new AlertDialog.Builder(getActivity()).setMessage(R.string.sure_to_delete).setPositiveButton(R.string.confirm, (new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reused for each group and cleared at its start; entries are collected
                        // here and removed after the inner loop because removing inside a for-each
                        // would throw ConcurrentModificationException.
                        List<ImageStateBean> selectImageStateBeens = new ArrayList<ImageStateBean>();
                        List<ImageBean> emptyImageBean = new ArrayList<ImageBean>();
                        for (ImageBean imageBean : mPhotos) {
                            selectImageStateBeens.clear();
                            List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                            for (ImageStateBean imageStateBean : imageStateBeens) {
                                if (imageStateBean.isSelected) {
                                    selectImageStateBeens.add(imageStateBean);
                                    // The file is deleted through FileManagerByTimesFragment; a
                                    // video entry also has its derived video path passed to
                                    // MediaManager.delSelectVideo.
                                    FileManagerByTimesFragment.deleteImageByPath(imageStateBean.imagePath);
                                    if (imageStateBean.imagePath.contains("video")) {
                                        String videoPath = imageStateBean.imagePath.substring(imageStateBean.imagePath.lastIndexOf("video_") + 6, imageStateBean.imagePath.lastIndexOf("."));
                                        MediaManager.delSelectVideo(videoPath);
                                    }
                                }
                            }
                            // A group left with no entries is queued and removed from mPhotos only
                            // after the outer loop, for the same iteration reason.
                            imageStateBeens.removeAll(selectImageStateBeens);
                            if (imageStateBeens.isEmpty()) {
                                emptyImageBean.add(imageBean);
                            }
                        }
                        if (!emptyImageBean.isEmpty()) {
                            mPhotos.removeAll(emptyImageBean);
                        }

                        fileAdapter.setPhotoData(mPhotos);
                        // After the deletion no entry is selected, so the select-all icon goes
                        // back to unpressed.
                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);

                        // Only when every group is gone: edit mode ends, the bar hides, the empty
                        // layout replaces the list, and the deleted broadcast carries a size of
                        // zero.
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
                })).setNegativeButton(R.string.btnCancel, (new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })).show();
                break;
            case R.id.ll_multi_photo://全选图片
                // Starts true and is cleared by any unselected entry, so an empty mPhotos counts
                // as all selected and takes the deselect branch.
                boolean isAllSelected = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeens) {
                        if (!imageStateBean.isSelected) {
                            isAllSelected = false;
                        }
                    }
                }
                // Toggles: if anything is unselected everything becomes selected, otherwise
                // everything is cleared; the icon follows the new state.
                if (!isAllSelected) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                fileAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void checkImages() {
        String imagePath = MediaManager.SCREEN_SHOT_PATH;
        // File.list returns null when the directory doesn't exist or can't be read; that case,
        // like an empty directory, leaves mPhotos empty.
        String[] paths = new File(imagePath).list();

        mPhotos.clear();
        times.clear();

        if (paths != null && paths.length > 0) {
            List<ComparatorImageBean> myPhotos = new ArrayList<ComparatorImageBean>(paths.length);
            for (String path : paths) {
                // Names containing "video" are skipped, so only the other files become entries.
                if (!path.contains("video")) {
                    // The directory and name are joined with no separator added, so
                    // SCREEN_SHOT_PATH must end with one for the path to resolve.
                    String totalPath = imagePath + path;
                    // The time key is the ten characters after the first underscore of the full
                    // path, directory included; with an underscore-free directory,
                    // "shot_0123456789.jpg" gives "0123456789". Fewer than ten characters after it
                    // make substring throw StringIndexOutOfBoundsException.
                    int timeSprit = totalPath.indexOf("_");
                    String mPhotosTimes = totalPath.substring(timeSprit + 1, timeSprit + 11);//截取时间
                    long lastModified = new File(totalPath).lastModified();
                    myPhotos.add(new ComparatorImageBean(totalPath, mPhotosTimes, lastModified));
                }
            }
            // Sorting happens before keys are collected, so both the group order and the order
            // inside each group follow FileManagerByTimesFragment.FileComparatorUp.
            Collections.sort(myPhotos, new FileManagerByTimesFragment.FileComparatorUp());
            for (ComparatorImageBean bean : myPhotos) {
                String mPhotosTimes = bean.imageTimes;
                if (!times.contains(mPhotosTimes)) {
                    times.add(mPhotosTimes);
                }
            }

            // Each pass scans all files for its key, so every file lands in exactly one group;
            // since every key came from some file, each group built here has at least one entry.
            for (String time : times) {
                List<ImageStateBean> imagePathLists = new ArrayList<ImageStateBean>();
                for (ComparatorImageBean comparatorImageBean : myPhotos) {
                    if (time.equals(comparatorImageBean.imageTimes)) {
                        imagePathLists.add(new ImageStateBean(comparatorImageBean.imagePath, false));
                    }
                }
                if (!imagePathLists.isEmpty()) {
                    // Underscores in the key become slashes for the group title, e.g. "ab_cd_ef"
                    // becomes "ab/cd/ef".
                    mPhotos.add(new ImageBean(time.replace("_", "/"), imagePathLists));
                }
            }
        }

        // Shows either the list or the empty layout, never both.
        if (!mPhotos.isEmpty()) {
            noImageLayout.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.VISIBLE);
        } else {
            noImageLayout.setVisibility(View.VISIBLE);
            mGroupListView.setVisibility(View.GONE);
        }

        // The total count is broadcast after every scan, a count of zero included.
        Intent mIntent = new Intent();
        mIntent.putExtra("mPhotosSize", mPhotos.size());
        mIntent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(mIntent);
    }

    /**
     * Registers against the activity, so getActivity() must be non-null here; isRegFilter lets
     * onDestroy undo it.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        filter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // While hidden, all three actions are ignored; onHiddenChanged rescans on becoming
            // visible instead.
            if (isHide) {
                return;
            }
            String action = intent.getAction();
            // Edit mode comes from the isEditPhoto extra, defaulting to false; with no groups the
            // broadcast is ignored so the bar never appears over the empty layout.
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                if (mPhotos.isEmpty()) {
                    return;
                }
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                fileAdapter.setEditAble(isEditPhoto);
            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                checkImages();
                fileAdapter.notifyDataSetChanged();
            } else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE")) {
                // Switching to the image type leaves edit mode first, then rescans and
                // rebroadcasts the count through setImageSize, so the count goes out twice: once
                // from checkImages and once from here.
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
        // The rescan runs before isHide is updated, so it happens while the receiver is still
        // ignoring broadcasts.
        if (!hidden) {
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
        isHide = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans only when onPause came before, so a resume with no prior pause doesn't repeat
        // the scan.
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
     * Sends the same count broadcast that checkImages ends with.
     */
    private void setImageSize() {
        Intent mIntent = new Intent();
        mIntent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        mIntent.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(mIntent);
    }

    /**
     * 全选或者反选
     */
    public void selectOrInverseAll(boolean select) {
        // Sets every entry in every group; callers refresh the adapter themselves, as onClick does
        // with notifyDataSetChanged.
        for (ImageBean imageBean : mPhotos) {
            List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
            for (ImageStateBean imageStateBean : imageStateBeens) {
                imageStateBean.isSelected = select;
            }
        }
    }
}
