/*
 * Backs a list of grouped captures, one row per ImageBean, showing the row's time label, a device
 * name cut from its first path when enabled, and a nested grid of its ImageStateBean entries
 * served by a new ImageGridAdapter. In the nested grid, a tap outside edit mode opens
 * ProtocolPlayActivity for a path containing "video". Any other path opens ImagePagerActivity with
 * the non-video paths from all rows. The edit flag is handed to each grid adapter only when its
 * row binds, so setEditAble refreshes the list to rebuild them. The context must be a
 * MainActivity, because the click handler casts it to start activities.
 */
package com.velleno.vantech.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.activity.ImagePagerActivity;
import com.velleno.vantech.activity.MainActivity;
import com.velleno.vantech.activity.ProtocolPlayActivity;
import com.velleno.vantech.model.ImageBean;
import com.velleno.vantech.model.ImageStateBean;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MediaManager;
import com.velleno.vantech.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表
 */
public class FileAdapter extends BaseAdapter {
    public static final String SCREEN_SHOT = "screenshot";
    public static final String SPRIT = "/";
    public static final String LINK = "_";
    /**
     * Length of the prefix removed from device names, six characters.
     */
    private static final int protocalLength = "p6s---".length();


    private LayoutInflater mInfalter;
    private Context context;
    private List<ImageBean> mImageBean;
    private boolean isEdit = false;
    private boolean isShowDeviceName = false;
    /**
     * Reassigned on every row bind, so it holds only the grid adapter of the row bound most
     * recently.
     */
    private ImageGridAdapter imageGridAdapter;

    public FileAdapter(Context context, List<ImageBean> imageBeans, boolean isEdit) {

        this.mImageBean = imageBeans;
        this.isEdit = isEdit;
        this.mInfalter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return mImageBean == null ? 0 : mImageBean.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_file_gridview, null);
            holder = new ViewHolder();
            holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.date);
            holder.mGrid = (MyGridView) convertView.findViewById(R.id.gridview_photos);
            holder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so each view below is set on every branch to clear what a previous
        // row left.
        ImageBean data = mImageBean.get(position);
        String imageTime = data.imageTimes;
        if (!TextUtils.isEmpty(imageTime)) {
            holder.mTextViewTitle.setText(imageTime);
        } else {
            holder.mTextViewTitle.setText("");
        }

        /**
         * 设置图片
         */
        if (data.imageStateBeanLists != null) {
            initInfoImages(holder.mGrid, data.imageStateBeanLists);

            if (isShowDeviceName) {
                // The name is cut from the first entry's path. It starts 11 characters past where
                // SCREEN_SHOT starts, which skips the word and one more character, and ends at the
                // first LINK in the path. For "/sd/screenshot/p6s---cam1_01.jpg" this gives
                // "p6s---cam1", and the prefix check leaves "cam1". It needs a non-empty list and
                // a path holding both markers.
                String path = data.imageStateBeanLists.get(0).imagePath;
                String deviceName = path.substring(path.indexOf(SCREEN_SHOT) + 11, path.indexOf(LINK));
                if (deviceName.startsWith("p6s---")){
                    deviceName = deviceName.substring(protocalLength);
                }
                holder.deviceName.setVisibility(View.VISIBLE);
                holder.deviceName.setText(deviceName);
            } else {
                holder.deviceName.setVisibility(View.GONE);
            }
        } else {
            // Clears the grid so a recycled row does not keep the previous row's images.
            holder.mGrid.setAdapter(null);
            holder.deviceName.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Each row binds its own grid, and the listener captures imgspath so that position indexes
     * that row's entries.
     */
    public void initInfoImages(final MyGridView gv_images, final List<ImageStateBean> imgspath) {
        imageGridAdapter = new ImageGridAdapter(context, imgspath, isEdit);
        gv_images.setAdapter(imageGridAdapter);
        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fast repeat taps are dropped, and in edit mode taps are left to the grid
                // adapter's selection toggle.
                if (!DoubleClickAble.isFastDoubleClick() && !isEdit) {
                    String m_path = imgspath.get(position).imagePath;

                    if (m_path.contains("video")) {
                        // Takes the text between the last "video_" and the last dot, so
                        // ".../video_abc.jpg" gives "abc", and appends it to
                        // MediaManager.RECORD_VIDEO_PATH as the video to play.
                        String s = m_path.substring(m_path.lastIndexOf("video_") + 6, m_path.lastIndexOf("."));

                        Intent intent = new Intent(context, ProtocolPlayActivity.class);
                        intent.putExtra("VIDEO_URL", MediaManager.RECORD_VIDEO_PATH + s);
                        intent.putExtra("IMAGE_URL", m_path);
                        ((MainActivity) context).startActivity(intent);
                        ((MainActivity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    } else {
                        // Builds the pager list across all rows in display order, so swiping can
                        // move beyond this row, and every row's list must be non-null here.
                        // indexOf returns the first match, so a duplicated path opens at its first
                        // copy.
                        ArrayList<String> mImagelist = new ArrayList<String>();
                        for (ImageBean imageBean : mImageBean) {
                            List<ImageStateBean> imgs = imageBean.imageStateBeanLists;
                            for (ImageStateBean img : imgs) {
                                if (!img.imagePath.contains("video")) {
                                    mImagelist.add(img.imagePath);
                                }
                            }
                        }
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        intent.putExtra("image_urls", mImagelist);
                        intent.putExtra("image_index", mImagelist.indexOf(m_path));
                        ((MainActivity) context).startActivity(intent);
                        ((MainActivity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                }
            }
        });
    }

    /**
     * The flag reaches the grid adapters only through initInfoImages, hence the refresh.
     */
    public void setEditAble(boolean isAble) {
        this.isEdit = isAble;
        notifyDataSetChanged();
    }

    public void setPhotoData(List<ImageBean> photoData) {
        this.mImageBean = photoData;
        notifyDataSetChanged();
    }

    /**
     * Unlike the other setters this does not refresh the list; it takes effect on the next
     * getView.
     */
    public void setShowDeviceName(boolean showDeviceName) {
        isShowDeviceName = showDeviceName;
    }

    private class ViewHolder {
        public TextView mTextViewTitle;
        public MyGridView mGrid;
        public TextView deviceName;
    }
}
