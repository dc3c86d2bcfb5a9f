/*
 * Lists the files in MediaManager.SCREEN_SHOT_PATH as groups keyed by a date cut from each file
 * name, newest first, and lets the user share or delete the selected ones. checkImages rebuilds
 * mPhotos, the list of ImageBean groups that FileAdapter renders. It runs again when the fragment
 * is shown, when it resumes after a pause, and when the video player reports a deletion. Edit mode
 * is switched from outside through the SET_IMAFE_CHECKED_SUCCESS broadcast, which shows the bottom
 * bar. That bar's share, delete and select-all buttons act on the isSelected flag of each
 * ImageStateBean. Results go out as broadcasts sent through MyApplication.app carrying the current
 * group count.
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
import java.util.Comparator;
import java.util.List;

public class FileManagerByTimesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Received action: its boolean extra "isEditPhoto" turns edit mode on or off.
     */
    public static final String SET_IMAFE_CHECKED_SUCCESS = "FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS";
    /**
     * Sent with "mPhotosSize" 0 after a delete leaves no groups.
     */
    public static final String SET_IMAFE_DELETED_SUCCESS = "FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS";
    /**
     * Sent by every checkImages run with the group count in "mPhotosSize", zero included.
     */
    public static final String GET_IMAFE_TOTAL_SUCCESS = "FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS";
    public static final String SET_IMAGE_SELECTALL_SUCCESS = "FileManagerByTimesFragment_SET_IMAGE_SELECTALL_SUCCESS";
    public static final String SET_IMAGE_INVERSEALL_SUCCESS = "FileManagerByTimesFragment_SET_IMAGE_INVERSEALL_SUCCESS";

    private FileAdapter fileAdapter;
    /**
     * Cleared and refilled in place, never reassigned, and handed to the adapter in initData and
     * after deletes.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    /**
     * True while the bottom edit bar is shown. It is set by the broadcast and reset when a delete
     * empties the list or when the fragment is shown again.
     */
    private boolean isEditPhoto = false;
    /**
     * Lets onDestroy unregister the receiver only after regFilter has run.
     */
    private boolean isRegFilter = false;
    /**
     * Distinct date keys in the order first met in the newest-first list; this order fixes the
     * order of groups.
     */
    private List<String> times = new ArrayList<>();
    /**
     * Mirrors the last onHiddenChanged value; while true the receiver drops every broadcast.
     */
    private boolean isHide = false;
    private ListView mGroupListView;
    private LinearLayout noImageLayout;
    private LinearLayout bottomFrame;
    private LinearLayout ll_share_photo, ll_del_photo, ll_multi_photo;
    private ImageView iv_multi_photo;
    /**
     * Set by onPause so that onResume rescans only when returning from a pause, not on the first
     * resume.
     */
    private boolean isPause = false;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager_by_times, container, false);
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
        // Runs before the adapter is built so the adapter starts with the loaded groups. It also
        // sets the empty-layout visibility, so the views from initView must already exist.
        checkImages();
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        mGroupListView.setAdapter(fileAdapter);
        // Registered after the adapter exists because the receiver calls into it.
        regFilter();
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as too quick are dropped.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        boolean isSelected;
        switch (v.getId()) {
            case R.id.ll_share_photo:
                // The first pass only checks that at least one item is selected; with none, a
                // toast is shown and nothing is shared.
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
                    break;
                }

                ArrayList<Uri> uriList = new ArrayList<>();
                boolean isAllImage = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeens) {
                        if (imageStateBean.isSelected) {
                            String videoPath = imageStateBean.imagePath;
                            // For a path containing "video", the file shared is the recording named
                            // by the text between the last "video_" and the last ".". For example,
                            // ".../video_ABC.jpg" shares RECORD_VIDEO_PATH + "ABC". A path with "video" but no "video_" starts the
                            // substring at index 5.
                            if (videoPath.contains("video")) {
                                videoPath = MediaManager.RECORD_VIDEO_PATH + videoPath.substring(videoPath.lastIndexOf("video_") + 6, videoPath.lastIndexOf("."));
                                isAllImage = false;
                            }
                            // Image paths are shared unchanged as file URIs.
                            uriList.add(Uri.fromFile(new File((videoPath))));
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
                break;

            case R.id.ll_del_photo:
                // Same selection check as sharing; with nothing selected the confirm dialog is
                // never shown.
                isSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeens) {
                        if (imageStateBean.isSelected) {
                            isSelected = true;
                            break;
                        }
                    }
                }
                if (!isSelected) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    break;
                }
                new AlertDialog.Builder(getActivity()).setMessage(R.string.sure_to_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // selectImageStateBeens is cleared for each group, so removeAll
                                // only takes that group's selected items. Groups left empty are
                                // collected and removed after the loop, because removing from
                                // mPhotos while iterating it would throw
                                // ConcurrentModificationException.
                                List<ImageStateBean> selectImageStateBeens = new ArrayList<>();
                                List<ImageBean> emptyImageBean = new ArrayList<>();
                                for (ImageBean imageBean : mPhotos) {
                                    selectImageStateBeens.clear();
                                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                                    for (ImageStateBean imageStateBean : imageStateBeens) {
                                        if (imageStateBean.isSelected) {
                                            selectImageStateBeens.add(imageStateBean);
                                            // Deletes the file at the listed path. For a "video"
                                            // entry the recording key is also cut out, as in the
                                            // share branch, and passed to
                                            // MediaManager.delSelectVideo.
                                            deleteImageByPath(imageStateBean.imagePath);
                                            if (imageStateBean.imagePath.contains("video")) {
                                                String videoPath = imageStateBean.imagePath.substring(imageStateBean.imagePath.lastIndexOf("video_") + 6, imageStateBean.imagePath.lastIndexOf("."));
                                                MediaManager.delSelectVideo(videoPath);
                                            }
                                        }
                                    }
                                    imageStateBeens.removeAll(selectImageStateBeens);
                                    if (imageStateBeens.isEmpty()) {
                                        emptyImageBean.add(imageBean);
                                    }
                                }

                                if (!emptyImageBean.isEmpty()) {
                                    mPhotos.removeAll(emptyImageBean);
                                }

                                // The adapter gets the trimmed list; edit mode stays on while any
                                // group remains.
                                fileAdapter.setPhotoData(mPhotos);
                                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                // With no groups left, edit mode ends and the bar hides. Listeners
                                // get SET_IMAFE_DELETED_SUCCESS with size 0, and the empty layout
                                // replaces the list.
                                if (mPhotos.isEmpty()) {
                                    isEditPhoto = false;
                                    bottomFrame.setVisibility(View.GONE);
                                    Intent mIntent = new Intent();
                                    mIntent.putExtra("mPhotosSize", mPhotos.size());
                                    mIntent.setAction(SET_IMAFE_DELETED_SUCCESS);
                                    MyApplication.app.sendBroadcast(mIntent);
                                    noImageLayout.setVisibility(View.VISIBLE);
                                    mGroupListView.setVisibility(View.GONE);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;

            case R.id.ll_multi_photo:
                // Any unselected item makes the button select everything. If all items are already
                // selected, or there are none, everything is deselected. Example: three items with
                // one unselected become three selected.
                boolean isAllSelected = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeens) {
                        if (!imageStateBean.isSelected) {
                            isAllSelected = false;
                            break;
                        }
                    }
                }
                if (!isAllSelected) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }

                // Only flags changed, so notifyDataSetChanged is enough to redraw.
                fileAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds mPhotos and times from the directory listing; a missing or empty directory leaves
     * both empty.
     */
    private void checkImages() {
        String SCREEN_SHOT_PATH;
        SCREEN_SHOT_PATH = MediaManager.SCREEN_SHOT_PATH;
        String[] paths = new File(SCREEN_SHOT_PATH).list();
        mPhotos.clear();
        times.clear();
        if (paths != null && paths.length > 0) {
            List<ComparatorImageBean> myPhotos = new ArrayList<>(paths.length);
            String mPhotosTimes;
            String totalPath;
            int timeSprit;
            for (String path : paths) {
                // The full path is plain concatenation, so SCREEN_SHOT_PATH must end with a
                // separator.
                totalPath = SCREEN_SHOT_PATH + path;
                // the 10-character date follows the first underscore of the path
                timeSprit = totalPath.indexOf("_");
                // Fewer than ten characters after the underscore makes substring throw. With no
                // underscore, indexOf gives -1 and the key is the first ten characters.
                mPhotosTimes = totalPath.substring(timeSprit + 1, timeSprit + 11);
                // File.lastModified returns 0 when the time cannot be read, which sorts that file
                // last.
                long lastModified = new File(totalPath).lastModified();
                myPhotos.add(new ComparatorImageBean(totalPath, mPhotosTimes, lastModified));
            }
            // Sorted newest first, so both the order inside each group and the order of the groups
            // follow the most recent file.
            Collections.sort(myPhotos, new FileComparatorUp());

            for (ComparatorImageBean bean : myPhotos) {
                mPhotosTimes = bean.imageTimes;
                // Only the first occurrence is kept, so a group sits where its newest file falls.
                if (!times.contains(mPhotosTimes)) {
                    times.add(mPhotosTimes);
                }
            }

            List<ImageStateBean> imagePathLists;
            // Example: files with keys A, B, A in sorted order give times [A, B]. That makes group
            // A with two items and group B with one, all unselected.
            for (String time : times) {
                imagePathLists = new ArrayList<>();
                for (ComparatorImageBean comparatorImageBean : myPhotos) {
                    if (time.equals(comparatorImageBean.imageTimes)) {
                        imagePathLists.add(new ImageStateBean(comparatorImageBean.imagePath, false));
                    }
                }

                if (!imagePathLists.isEmpty()) {
                    // Underscores in the key become slashes for the group title, e.g. "x_y_z"
                    // becomes "x/y/z".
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
        // Sent on every scan, even when the count is zero.
        Intent mIntent = new Intent();
        mIntent.putExtra("mPhotosSize", mPhotos.size());
        mIntent.setAction(GET_IMAFE_TOTAL_SUCCESS);
        MyApplication.app.sendBroadcast(mIntent);
    }

    /**
     * Listens on the activity for the edit-mode toggle and for the video player's delete notice.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SET_IMAFE_CHECKED_SUCCESS);
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        getActivity().registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while hidden are ignored; onHiddenChanged rescans on show
            // instead.
            if (isHide) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(SET_IMAFE_CHECKED_SUCCESS)) {
                // Edit mode cannot start on an empty list.
                if (mPhotos.isEmpty()) {
                    return;
                }
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {
                    // Leaving edit mode resets the select-all icon but leaves each item's
                    // isSelected flag as it is.
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                fileAdapter.setEditAble(isEditPhoto);
            }

            if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                // A video deleted elsewhere drops out of this list through a full rescan.
                checkImages();
                fileAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The result of File.delete is not checked; the delete dialog drops the entry from the list
     * either way.
     */
    public static final void deleteImageByPath(String path) {
        File file = new File(path);
        file.delete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when regFilter ran, because unregisterReceiver throws for a receiver
        // that was never registered.
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, edit mode is dropped and the list is rescanned, since broadcasts
        // were ignored while hidden.
        if (!hidden) {
            if (isEditPhoto) {
                isEditPhoto = false;
                bottomFrame.setVisibility(View.GONE);
                if (fileAdapter != null) {
                    fileAdapter.setEditAble(isEditPhoto);
                }
            }
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
        isHide = hidden;
    }

    /**
     * Sets every item's flag to select; the caller redraws the list.
     */
    public void selectOrInverseAll(boolean select) {
        for (ImageBean imageBean : mPhotos) {
            List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
            for (ImageStateBean imageStateBean : imageStateBeens) {
                imageStateBean.isSelected = select;
            }
        }
    }

    private static void selectAll() {
        Intent mIntent = new Intent();
        mIntent.setAction(SET_IMAGE_SELECTALL_SUCCESS);
        MyApplication.app.sendBroadcast(mIntent);
    }

    private static void inverseAll() {
        Intent mIntent = new Intent();
        mIntent.setAction(SET_IMAGE_INVERSEALL_SUCCESS);
        MyApplication.app.sendBroadcast(mIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans only after onPause, since initData already scanned for the first showing.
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


    public static class FileComparatorUp implements Comparator<ComparatorImageBean> {
        public int compare(ComparatorImageBean file1, ComparatorImageBean file2) {
            // Orders by lastModified, descending. A file changed at 200 comes before one at 100,
            // because compare returns 1 when the first file is older. Equal times keep their
            // relative order because Collections.sort is stable.
            return (file1.lastModified < file2.lastModified) ? 1 : ((file1.lastModified == file2.lastModified) ? 0 : -1);
        }
    }

}
