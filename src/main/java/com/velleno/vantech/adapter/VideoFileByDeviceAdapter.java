/*
 * Lists VideoFileModel entries by device: the device id, the name when one is set, a network or
 * plain icon, and a delete check box shown only in edit mode. The icon depends on the ids in
 * DeviceFragment.cloudDevices, read once in the constructor. A device added there later keeps the
 * plain icon until a new adapter is built.
 */
package com.velleno.vantech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.fragment.DeviceFragment;
import com.velleno.vantech.model.DeviceInfo;
import com.velleno.vantech.model.VideoFileModel;

import java.util.ArrayList;
import java.util.List;

public class VideoFileByDeviceAdapter extends BaseAdapter {

    private List<VideoFileModel> videoFileModels;
    private LayoutInflater mInflater;
    private Context mContext;
    private boolean editMode;
    /**
     * Ids of the cloud devices, copied at construction; update() does not refresh it.
     */
    private List<String> cloudsDev = new ArrayList<>();

    public  VideoFileByDeviceAdapter(Context context,List<VideoFileModel> videoFileModels){
        this.mContext = context;
        this.videoFileModels = videoFileModels;
        this.mInflater = LayoutInflater.from(mContext);
        // Read from a static field of another class, which must be non-null when the adapter is
        // created.
        List<DeviceInfo> cloudDevices = DeviceFragment.cloudDevices;
        for (DeviceInfo deviceInfo : cloudDevices) {
            cloudsDev.add(deviceInfo.getDid());
        }
    }

    public void update(List<VideoFileModel> videoFileModels){
        this.videoFileModels = videoFileModels;
        this.notifyDataSetChanged();
    }
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Does not refresh the list, so the check boxes appear or hide only on the next
     * notifyDataSetChanged or rebind.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return videoFileModels == null ? 0:videoFileModels.size();
    }

    @Override
    public Object getItem(int position) {
        return videoFileModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_video_by_device, null);
            holder.tvDid = (TextView) convertView.findViewById(R.id.tv_video_did);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_video_name);
            holder.cbDel = (CheckBox) convertView.findViewById(R.id.cb_delete);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_dev_icon);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoFileModel fileModel = videoFileModels.get(position);
        holder.tvDid.setText(fileModel.getDid());
        // A null or empty name hides the name view, leaving only the id.
        if (fileModel.getDeviceName() != null&& !fileModel.getDeviceName().equals("")){
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(fileModel.getDeviceName());
        }else {
            holder.tvName.setVisibility(View.GONE);
        }

        // Set on every bind so a recycled row does not keep the previous row's check state.
        holder.cbDel.setChecked(fileModel.isSelected());
        holder.cbDel.setVisibility(editMode?View.VISIBLE:View.GONE);
        // A linear lookup on each bind, scaling with the number of cloud devices.
        if (cloudsDev.contains(fileModel.getDid())) {
            holder.ivIcon.setImageResource(R.drawable.list_network_equipment);
        }else  {
            holder.ivIcon.setImageResource(R.drawable.list_equipment);
        }
        return convertView;
    }
    private class ViewHolder{
        public TextView tvDid,tvName;
        public CheckBox cbDel;
        private ImageView ivIcon;
    }
}
