/*
 * Lists the pictures saved under MediaManager.SCREEN_SHOT_PATH by device and, when a device row is
 * tapped in normal mode, shows that device's pictures grouped by a date key taken from each file
 * name. checkAllVideos turns file names into VideoFileModel rows, cloud devices first and then
 * local ones, and the detail view is filled by initVideoDetailData and checkImages into mPhotos.
 * Two edit toolbars work side by side: the device toolbar acts on videoFileModels, and the photo
 * toolbar acts on the ImageStateBean flags inside mPhotos. The fragment coordinates with the rest
 * of the app only through broadcasts. It sends title, visibility and count events, and it reacts
 * to edit, close, menu and video-deleted events. curSelectDid remembers the opened device so that
 * onResume and the delete broadcast can rescan it.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.adapter.FileAdapter;
import com.velleno.vantech.adapter.VideoFileByDeviceAdapter;
import com.velleno.vantech.model.ComparatorImageBean;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.ImageBean;
import com.velleno.vantech.model.ImageStateBean;
import com.velleno.vantech.model.VideoFileModel;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MediaManager;
import com.velleno.vantech.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManagerByDeviceFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "FileManagerByDeviceFragment";
    private ListView mListView;
    private LinearLayout mNothingVideo;
    private LinearLayout editToolBar;
    private VideoFileByDeviceAdapter mAdapter;
    /**
     * Backing list for mAdapter. checkAllVideos clears and refills it in place, with cloud devices
     * before local ones.
     */
    private List<VideoFileModel> videoFileModels;

    /**
     * Edit state of the device list. Only edit() flips it, and del forces it back to false once
     * the list is empty.
     */
    private boolean editMode = false;


    private RelativeLayout relative_video;

    private ListView mGroupListView;

    private RelativeLayout noImageLayout;

    /**
     * Date groups for the opened device. The same list object is handed to FileAdapter, so
     * checkImages can clear and refill it in place and the view refreshes after
     * notifyDataSetChanged.
     */
    private List<ImageBean> mPhotos = new ArrayList<ImageBean>();

    private FileAdapter fileAdapter;

    private LinearLayout bottomFrame;

    private LinearLayout ll_share_photo, ll_del_photo, ll_multi_photo,ll_share_photo_device, ll_del_photo_device, ll_multi_photo_device;

    private ImageView iv_multi_photo, iv_multi_photo_device;

    /**
     * Photo-level edit state, taken from the isEditPhoto extra of the checked broadcast and
     * cleared when the last group is deleted.
     */
    private boolean isEditPhoto = false;

    /**
     * Lets onDestroy unregister the receiver only when regFilter has run, and only once.
     */
    private boolean isRegFilter = false;

    private RelativeLayout relative_videoDetails;

    /**
     * Distinct date keys in the order of the sorted file list. checkImages uses them to build one
     * ImageBean per key.
     */
    private List<String> times = new ArrayList<String>();
    private List<String> selectedImg = new ArrayList<String>();
    /**
     * Ids of the devices in DeviceFragment.cloudDevices. They decide whether a scanned file goes
     * to cloudsDevices or to localDevices.
     */
    private List<String> cloudsDev;
    private List<VideoFileModel> cloudsDevices;
    private List<VideoFileModel> localDevices;

    /**
     * Mirrors the last onHiddenChanged value. While it is true, the receiver ignores every
     * broadcast.
     */
    private boolean isHide = false;

    /**
     * Id of the device whose detail view was last opened. It stays null until the first tap in
     * normal mode, and nothing here resets it.
     */
    private String curSelectDid;

    /**
     * Action names. SET_TITLE_BACK_SUCCESS is sent by setTitleBack with an "isShow" extra, and
     * SET_TITLE_MENU_SUCCESS is one of the actions the receiver handles.
     */
    public final static String SET_TITLE_BACK_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS";
    public final static String SET_TITLE_MENU_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_MENU_SUCCESS";


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout holds two panels: relative_video holds the device list and
        // relative_videoDetails holds the date-grouped pictures. Only one of them is shown at a
        // time.
        View view = inflater.inflate(R.layout.fragment_file_manager_by_device, container, false);
        mListView = (ListView) view.findViewById(R.id.list_view_video);
        mNothingVideo = (LinearLayout) view.findViewById(R.id.ll_nothing);
        editToolBar = (LinearLayout) view.findViewById(R.id.ll_edit_tool_bar);
        relative_video = (RelativeLayout) view.findViewById(R.id.relative_video);
        relative_videoDetails = (RelativeLayout) view.findViewById(R.id.relative_videoDetails);
        mGroupListView = (ListView) view.findViewById(R.id.datalist);
        noImageLayout = (RelativeLayout) view.findViewById(R.id.no_photo_layout);
        bottomFrame = (LinearLayout) view.findViewById(R.id.fl_bottom);
        ll_share_photo = (LinearLayout) view.findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = (LinearLayout) view.findViewById(R.id.ll_multi_photo);
        ll_share_photo_device = (LinearLayout) view.findViewById(R.id.ll_share_photo_device);
        ll_del_photo_device = (LinearLayout) view.findViewById(R.id.ll_del_photo_device);
        ll_multi_photo_device = (LinearLayout) view.findViewById(R.id.ll_multi_photo_device);
        iv_multi_photo = (ImageView) view.findViewById(R.id.iv_multi_photo);
        iv_multi_photo_device = (ImageView) view.findViewById(R.id.iv_multi_photo_device);
        return view;
    }

    @Override
    protected void initData() {
        // The lists must exist before checkAllVideos runs, because it clears them first.
        cloudsDev = new ArrayList<>();
        cloudsDevices = new ArrayList<>();
        localDevices = new ArrayList<>();
        videoFileModels = new ArrayList<>();
        checkAllVideos();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In edit mode a tap only toggles the row's check. Otherwise the fragment switches
                // to the detail panel, shows the title back button and loads that device's
                // pictures.
                VideoFileModel fileModel = videoFileModels.get(position);
                if (editMode) {
                    fileModel.setSelected(!fileModel.isSelected());
                    mAdapter.notifyDataSetChanged();
                } else{
                    relative_video.setVisibility(View.GONE);
                    relative_videoDetails.setVisibility(View.VISIBLE);
                    setTitleBack(true);
                    setImageTrue(true);
                    initVideoDetailData(fileModel.getDid());
                    curSelectDid = fileModel.getDid();
                }
            }
        });
        // The receiver is registered once, here, and stays registered until onDestroy.
        regFilter();
        // Only the device toolbar is wired here. The photo toolbar gets its listeners in
        // initVideoDetailData.
        ll_share_photo_device.setOnClickListener(this);
        ll_del_photo_device.setOnClickListener(this);
        ll_multi_photo_device.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null curSelectDid means initVideoDetailData has already run, so fileAdapter
        // exists. The rescan picks up files that changed while the fragment was paused.
        if(curSelectDid!=null){
            checkImages(curSelectDid);
            fileAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void checkAllVideos(){
        // All four lists are cleared so that repeated scans do not pile up rows.
        cloudsDevices.clear();
        localDevices.clear();
        cloudsDev.clear();
        videoFileModels.clear();
        for (DeviceInfo deviceInfo : DeviceFragment.cloudDevices) {
            cloudsDev.add(deviceInfo.getDid());
        }
        String imagePath = MediaManager.SCREEN_SHOT_PATH;
        File file = new File(imagePath);
        // file.list() returns null when the directory is missing or unreadable, and the null check
        // then leaves every list empty.
        String[] fileStrings = file.list();
        int protocolLength = "p6s---".length();
        if (fileStrings != null && fileStrings.length > 0) {
            for (String fileInfo : fileStrings) {
                VideoFileModel fileModel = new VideoFileModel();
                // The full path is built by plain concatenation, so SCREEN_SHOT_PATH is expected
                // to end with a separator.
                fileModel.setLastModified(new File(imagePath + fileInfo).lastModified());
                // The device id runs up to the first underscore, after the "p6s---" prefix is
                // skipped when it is present. For example, "p6s---CAM1_x.jpg" gives "CAM1" and
                // "CAM1_x.jpg" gives "CAM1". A name without an underscore makes substring throw.
                if(fileInfo.startsWith("p6s---")){
                    fileModel.setDid(fileInfo.substring(protocolLength, fileInfo.indexOf("_")));
                }else {
                    fileModel.setDid(fileInfo.substring(0, fileInfo.indexOf("_")));
                }
                // The offsets 10 and 11 are the lengths of "_imageName" and "_deviceName". For
                // example, "CAM1_t_imageNameFront.jpg" gives the name "Front". In the second case
                // the name ends at ".prv".
                if(fileInfo.contains("_imageName")){
                    fileModel.setDeviceName(fileInfo.substring(fileInfo.indexOf("_imageName")+10, fileInfo.lastIndexOf(".")));
                }else if(fileInfo.contains("_deviceName")){
                    fileModel.setDeviceName(fileInfo.substring(fileInfo.indexOf("_deviceName") + 11, fileInfo.lastIndexOf(".prv")));
                }
                // Whether a duplicate row is dropped depends on VideoFileModel's equals, since the
                // check uses contains.
                if(cloudsDev.contains(fileModel.getDid())){
                    if(!cloudsDevices.contains(fileModel)){
                        cloudsDevices.add(fileModel);
                    }
                }else {
                    if(!localDevices.contains(fileModel)){
                        localDevices.add(fileModel);
                    }
                }
            }
        }
        // Each group is sorted on its own and then appended, so cloud devices always come before
        // local ones whatever the comparator does.
        if(!cloudsDevices.isEmpty()){
            Collections.sort(cloudsDevices, new MediaManager.FileComparatorUp());
            videoFileModels.addAll(cloudsDevices);
        }
        if(!localDevices.isEmpty()){
            Collections.sort(localDevices, new MediaManager.FileComparatorUp());
            videoFileModels.addAll(localDevices);
        }
        if (videoFileModels.isEmpty()) {
            mNothingVideo.setVisibility(View.VISIBLE);
        } else {
            mNothingVideo.setVisibility(View.GONE);
        }
        // A new adapter is built on every scan, so it starts without the edit-mode flag of the
        // previous one.
        mAdapter = new VideoFileByDeviceAdapter(mActivity, videoFileModels);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, any edit mode left on is switched off through edit(),
        // which also clears every selection, and then the list is rescanned.
        if(!hidden){
            if (editMode) {
                edit();
            }
            checkAllVideos();
        }else{
            // When the fragment is hidden, an open detail panel is closed and the title back
            // button is removed. The image flag is always sent as false.
            if (relative_video.getVisibility() == View.GONE) {
                relative_video.setVisibility(View.VISIBLE);
                relative_videoDetails.setVisibility(View.GONE);
                setTitleBack(false);
            }
            setImageTrue(false);
        }
        // isHide is updated last, so broadcasts are filtered by the new state from here on.
        isHide = hidden;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too fast after the previous one are dropped, so a dialog or share
        // chooser cannot open twice.
        if(DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.ll_del_photo_device:
                del();
                break;
            case R.id.ll_multi_photo_device:
                // isSelectAll becomes true as soon as one row is unchecked, and then the button
                // checks every row. If every row is already checked, or the list is empty, it
                // unchecks them all. For example, with 3 rows and 2 checked, all 3 get checked.
                boolean isSelectAll = false;
                for(VideoFileModel model : videoFileModels){
                    if(!model.isSelected()){
                        isSelectAll = true;
                        break;
                    }
                }
                if(isSelectAll){
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                }else{
                    selectOrInverseAll(false);
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                break;
            case R.id.ll_share_photo_device:
                share();
                break;
            case R.id.ll_del_photo:
                // This only checks whether at least one picture in any group is selected. If none
                // is, a toast is shown and no dialog opens.
                boolean isSelect = false;
                for(ImageBean imageBean : mPhotos){
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for(ImageStateBean imageStateBean  : imageStateBeens){
                        if(imageStateBean.isSelected){
                            isSelect = true;
                            break;
                        }
                    }
                }
                if(!isSelect){
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                }else {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.sure_to_delete).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<ImageStateBean> selectImageStateBeens = new ArrayList<ImageStateBean>();
                            List<ImageBean> emptyImageBean = new ArrayList<ImageBean>();
                            // Each group has its selected pictures deleted on disk and then
                            // removed from the group. The scratch list is cleared for each group.
                            // Groups that become empty are collected and removed after the loop,
                            // because mPhotos is being iterated.
                            for (ImageBean imageBean : mPhotos) {
                                selectImageStateBeens.clear();
                                List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                                for (ImageStateBean imageStateBean : imageStateBeens) {
                                    if(imageStateBean.isSelected){
                                        selectImageStateBeens.add(imageStateBean);
                                        FileManagerByTimesFragment.deleteImageByPath(imageStateBean.imagePath);
                                        // For a thumbnail whose name contains "video", the
                                        // recording name between the last "video_" and the last
                                        // dot is also deleted. For example, "..._video_CLIP1.jpg"
                                        // deletes "CLIP1".
                                        if(imageStateBean.imagePath.contains("video")){
                                            String videoPath = imageStateBean.imagePath.substring(imageStateBean.imagePath.lastIndexOf("video_") + 6, imageStateBean.imagePath.lastIndexOf("."));
                                            MediaManager.delSelectVideo(videoPath);
                                        }
                                    }
                                }
                                imageStateBeens.removeAll(selectImageStateBeens);
                                if(imageStateBeens.isEmpty()){
                                    emptyImageBean.add(imageBean);
                                }
                            }
                            if (!emptyImageBean.isEmpty()) {
                                mPhotos.removeAll(emptyImageBean);
                            }
                            // The adapter is given the same trimmed list, and the select-all icon
                            // goes back to unpressed.
                            fileAdapter.setPhotoData(mPhotos);
                            iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                            // When the last group is gone, photo edit mode ends, the toolbar is
                            // hidden, a deleted event with size 0 is broadcast and the empty
                            // layout replaces the list.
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
                    }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;

            case R.id.ll_share_photo:
                // The toast is shown only when no picture in any group is selected.
                boolean isShare = false;
                for(ImageBean imageBean : mPhotos){
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for(ImageStateBean imageStateBean  : imageStateBeens){
                        if(imageStateBean.isSelected){
                            isShare = true;
                        }
                    }
                }
                if(!isShare){
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                }else {
                    ArrayList<Uri> uriList = new ArrayList<>();
                    boolean isImage = true;
                    for(ImageBean imageBean : mPhotos){
                        List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                        for(ImageStateBean imageStateBean  : imageStateBeens){
                            if(imageStateBean.isSelected){
                                String imageFullPath = imageStateBean.imagePath;
                                if(imageFullPath.contains("video")){
                                    // A selected video is shared by the path embedded in its
                                    // thumbnail name, not by the thumbnail itself. For
                                    // "…video_ABC.jpg" the shared file is RECORD_VIDEO_PATH + "ABC".
                                    imageFullPath = MediaManager.RECORD_VIDEO_PATH + imageFullPath.substring(imageFullPath.lastIndexOf("video_") + 6, imageFullPath.lastIndexOf("."));
                                    isImage = false;
                                }
                                uriList.add(Uri.fromFile(new File(imageFullPath)));
                            }
                        }
                    }
                    Intent shareIntent = new Intent();
                    // All selected files go out in one ACTION_SEND_MULTIPLE intent as file URIs,
                    // through the system chooser.
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    if(isImage){
                        shareIntent.setType("image/*");
                    }else {
                        shareIntent.setType("video/*");
                    }
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

                }
                break;

            case R.id.ll_multi_photo:
                // isSelectAllPhoto turns false when any picture is unchecked, and then every
                // picture is checked. If all are already checked, or mPhotos is empty, every
                // picture is unchecked.
                boolean isSelectAllPhoto = true;
                for(ImageBean imageBean : mPhotos){
                    List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
                    for(ImageStateBean imageStateBean  : imageStateBeens){
                        if(!imageStateBean.isSelected){
                            isSelectAllPhoto = false;
                            break;
                        }
                    }
                }
                if(!isSelectAllPhoto){
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAllByDetail(true);
                }else{
                    selectOrInverseAllByDetail(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // selectOrInverseAllByDetail only changes the flags, so the list is redrawn here.
                fileAdapter.notifyDataSetChanged();
                break;
        }

    }

    protected void initVideoDetailData(String did) {
        // mPhotos must be filled before the adapter is built. A new FileAdapter is created each
        // time a device is opened, and it shows device names.
        checkImages(did);
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        fileAdapter.setShowDeviceName(true);
        mGroupListView.setAdapter(fileAdapter);
        // The photo toolbar listeners are attached on the first open. Before any device has been
        // opened, those buttons do nothing.
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    private void checkImages(String did) {
        String imagePath = MediaManager.SCREEN_SHOT_PATH;
        File file = new File(imagePath);
        String[] fileStrings = file.list();
        mPhotos.clear();
        times.clear();

        if (fileStrings != null && fileStrings.length > 0) {
            List<ComparatorImageBean> myPhotos = new ArrayList<>(fileStrings.length);
            for (String fileInfo : fileStrings) {
                // A file belongs to the device when its name contains the id anywhere, not only at
                // the start.
                if(fileInfo.contains(did)){
                    String totalPath = imagePath + fileInfo;
                    // The group key is the ten characters after the first underscore of the full
                    // path. An underscore in the directory part would therefore shift it. Fewer
                    // than ten characters after the underscore makes substring throw.
                    int timeSprit = totalPath.indexOf("_");
                    String mPhotosTimes = totalPath.substring(timeSprit + 1, timeSprit + 11);
                    long lastModified = new File(totalPath).lastModified();
                    myPhotos.add(new ComparatorImageBean(totalPath, mPhotosTimes, lastModified));
                }
            }
            // The keys are collected in the sorted order, so the group order follows the order of
            // the sorted files.
            Collections.sort(myPhotos, new FileManagerByTimesFragment.FileComparatorUp());

            for (ComparatorImageBean bean : myPhotos) {
                String mPhotosTimes = bean.imageTimes;
                if (!times.contains(mPhotosTimes))
                    times.add(mPhotosTimes);
            }

            // Each key gets one ImageBean holding its matching pictures, all unselected.
            // Underscores in the key are shown as slashes in the group title.
            for (String time : times) {
                List<ImageStateBean> imagePathLists = new ArrayList<>();
                for (ComparatorImageBean comparatorImageBean : myPhotos) {
                    if (time.equals(comparatorImageBean.imageTimes)) {
                        imagePathLists.add(new ImageStateBean(comparatorImageBean.imagePath, false));
                    }
                }
                if (!imagePathLists.isEmpty()) {
                    mPhotos.add(new ImageBean(time.replace("_", "/"), imagePathLists));
                }
            }
        }
        // The empty layout and the list are switched so that exactly one of them is visible.
        if (!mPhotos.isEmpty()) {
            noImageLayout.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.VISIBLE);
        } else {
            noImageLayout.setVisibility(View.VISIBLE);
            mGroupListView.setVisibility(View.GONE);
        }

        // The extra is the number of date groups, not the number of pictures.
        Intent mIntent = new Intent();
        mIntent.putExtra("mPhotosSize", mPhotos.size());
        mIntent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(mIntent);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are handled only while the fragment is visible.
            if(!isHide){
                String action = intent.getAction();
                if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                    // When the detail panel is open, the flag is applied to the photo toolbar, but
                    // only if there are pictures. Otherwise the same event toggles the device edit
                    // mode and resets the device select-all icon.
                    if (relative_videoDetails.getVisibility() == View.VISIBLE) {
                        if (!mPhotos.isEmpty()) {
                            isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                            if (isEditPhoto) {
                                bottomFrame.setVisibility(View.VISIBLE);
                            } else {
                                bottomFrame.setVisibility(View.GONE);
                                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                            }
                            fileAdapter.setEditAble(isEditPhoto);
                        }
                    }else {
                        edit();
                        iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
                    }

                }else if (action.equals("MainActivity_SET_IMAGE_BY_DEVICE_CLOSE")) {
                    // The close event always returns to the device list and rescans it. The title
                    // back button is removed only if the detail panel was open.
                    if (relative_video.getVisibility() == View.GONE) {
                        relative_video.setVisibility(View.VISIBLE);
                        relative_videoDetails.setVisibility(View.GONE);
                        setTitleBack(false);
                    }
                    checkAllVideos();
                }else if(action.equals(SET_TITLE_MENU_SUCCESS)){
                    // The menu event returns to the list and rescans only when the detail panel
                    // was open. Unlike close, it sends no title change.
                    if (relative_video.getVisibility() == View.GONE) {
                        relative_video.setVisibility(View.VISIBLE);
                        relative_videoDetails.setVisibility(View.GONE);
                        checkAllVideos();
                    }
                }else if(action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")){
                    // After a video has been deleted elsewhere, the opened device is rescanned so
                    // that deleted thumbnails disappear.
                    if(curSelectDid!=null){
                        checkImages(curSelectDid);
                        fileAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    public void regFilter() {
        // The flag is set before registering, and the receiver is registered on the host activity
        // under the four action names handled above.
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        filter.addAction("MainActivity_SET_IMAGE_BY_DEVICE_CLOSE");
        filter.addAction(SET_TITLE_MENU_SUCCESS);
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared first so that the receiver is unregistered only once.
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }


    /**
     * Broadcasts whether the device detail view is showing, under the "isImageTrue" extra.
     */
    private static void setImageTrue(boolean isVisibity) {
        Intent mIntent = new Intent();
        mIntent.putExtra("isImageTrue", isVisibity);
        mIntent.setAction("FileManagerByDeviceFragment_SET_IMAGE_BY_DEVICE_TRUE");
        MyApplication.app.sendBroadcast(mIntent);
    }

    private void edit() {
        // With no rows, edit mode cannot be entered, and the method does nothing.
        if (videoFileModels.size() == 0) {
            return;
        }
        // Each toggle shows or hides the device toolbar, updates the adapter's mode and unchecks
        // every row, both when entering and when leaving edit mode.
        editMode = !editMode;
        if (editMode) {
            editToolBar.setVisibility(View.VISIBLE);
        } else {
            editToolBar.setVisibility(View.GONE);
        }
        mAdapter.setEditMode(editMode);
        for(VideoFileModel videoFileModel : videoFileModels){
            videoFileModel.setSelected(false);
        }
        mAdapter.update(videoFileModels);
        mAdapter.notifyDataSetChanged();
    }

    private void del() {
        // Without a checked row, only a toast is shown and no dialog opens.
        boolean hasDel = false;
        for(VideoFileModel model : videoFileModels){
            if(model.isSelected()){
                hasDel = true;
                break;
            }
        }
        if(!hasDel){
            ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
            return;
        }

        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_name)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.confirm_delete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For each checked device the directory is listed again, and every file
                        // whose name contains its id is deleted, together with any recording named
                        // inside a "video_" thumbnail.
                        for(VideoFileModel model : videoFileModels){
                            if(model.isSelected()){
                                String imagePath = MediaManager.SCREEN_SHOT_PATH;
                                File file = new File(imagePath);
                                String[] fileStrings = file.list();
                                String did = model.getDid();
                                if (fileStrings != null && fileStrings.length > 0) {
                                    for (String fileInfo : fileStrings) {
                                        if(fileInfo.contains(did)){
                                            fileInfo = imagePath + fileInfo;
                                            FileManagerByTimesFragment.deleteImageByPath(fileInfo);
                                            if (fileInfo.contains("video")) {
                                                String videoPath = fileInfo;
                                                videoPath = videoPath.substring(videoPath.lastIndexOf("video_") + 6, videoPath.lastIndexOf("."));
                                                MediaManager.delSelectVideo(videoPath);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The rescan rebuilds the rows from disk, so the remaining rows start
                        // unchecked.
                        checkAllVideos();
                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                        // Once no device is left, edit mode ends and the empty layout is shown.
                        if (videoFileModels.size() == 0) {
                            editToolBar.setVisibility(View.GONE);
                            editMode = false;
                            mNothingVideo.setVisibility(View.VISIBLE);
                        }
                        // the rescan made a new adapter: the rows keep their check boxes while edit mode lasts
                        mAdapter.setEditMode(editMode);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Both branches set each row's flag to isSelectAll. update then passes the list back to the
     * adapter.
     */
    private void selectOrInverseAll( boolean isSelectAll) {
        for (VideoFileModel model : videoFileModels) {
            if(isSelectAll){
                model.setSelected(isSelectAll);
            }else{
                model.setSelected(false);
            }

        }
        mAdapter.update(videoFileModels);
    }

    /**
     * Only the selection flags change here. The caller redraws the list.
     */
    private void selectOrInverseAllByDetail(boolean isSelectAll){
        for(ImageBean imageBean : mPhotos){
            List<ImageStateBean> imageStateBeens = imageBean.imageStateBeanLists;
            for(ImageStateBean imageStateBean  : imageStateBeens){
                imageStateBean.isSelected = isSelectAll;
            }
        }
    }

    private void share() {
        // The toast is shown when no device row is checked.
        boolean isShare = false;
        for(VideoFileModel model : videoFileModels){
            if(model.isSelected()){
                isShare = true;
                break;
            }
        }
        if(!isShare){
            ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
        }else {
            ArrayList<Uri> uriList = new ArrayList<>();
            boolean isImage = true;
            String imagePath = MediaManager.SCREEN_SHOT_PATH;
            File file = new File(imagePath);
            // The directory is listed once. Every file whose name contains a checked device's id
            // is added, with video thumbnails replaced by their recordings.
            String[] fileStrings = file.list();
            for(VideoFileModel model : videoFileModels){
                if(model.isSelected()){
                    String did = model.getDid();
                    if (fileStrings != null && fileStrings.length > 0) {
                        for (String fileInfo : fileStrings) {
                            if(fileInfo.contains(did)){
                                fileInfo = imagePath + fileInfo;
                                if(fileInfo.contains("video")){
                                    // This is the same embedding as in the detail view: the file
                                    // between the last "video_" and the last dot is shared (from
                                    // RECORD_VIDEO_PATH) in place of the thumbnail, and any video marks the batch as
                                    // video.
                                    fileInfo = MediaManager.RECORD_VIDEO_PATH + fileInfo.substring(fileInfo.lastIndexOf("video_") + 6, fileInfo.lastIndexOf("."));
                                    isImage = false;
                                }
                                uriList.add(Uri.fromFile(new File(fileInfo)));
                            }
                        }
                    }
                }
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            // A single video in the batch types the whole share as video.
            if(isImage){
                shareIntent.setType("image/*");
            }else {
                shareIntent.setType("video/*");
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        }
    }

    /**
     * Broadcasts whether the title bar should show its back button, under the "isShow" extra.
     */
    private static void setTitleBack(boolean isShow){
        Intent mIntent = new Intent();
        mIntent.putExtra("isShow", isShow);
        mIntent.setAction(SET_TITLE_BACK_SUCCESS);
        MyApplication.app.sendBroadcast(mIntent);
    }


}
