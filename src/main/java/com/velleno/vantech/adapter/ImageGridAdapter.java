/*
 * Shows one group's captures as grid cells: a thumbnail loaded from the local path, a time label
 * cut from the file name, a play mark for paths containing "video", and a check mark in edit mode.
 * In edit mode a thumbnail tap flips isSelected on the shared ImageStateBean itself, so whoever
 * holds the same list sees the selection without any callback.
 */
package com.velleno.vantech.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velleno.vantech.R;
import com.velleno.vantech.model.ImageStateBean;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private static final String TIME_SPRIT = ":";
    private LayoutInflater mInfalter;
    private List<ImageStateBean> mImgPaths;

    /**
     * Fixed at construction, so FileAdapter builds a new instance whenever it needs to change.
     */
    private boolean isEdit = false; // 是否需要显示删除功能


    public ImageGridAdapter(Context context, List<ImageStateBean> imgsPath, boolean isEdit) {
        this.mImgPaths = imgsPath;
        this.isEdit = isEdit;
        this.mInfalter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mImgPaths == null ? 0 : mImgPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_images_gridview, null);
            holder = new ViewHolder();
            holder.mCheck = (ImageView) convertView.findViewById(R.id.id_item_select);
            holder.mImg = (ImageView) convertView.findViewById(R.id.id_item_image);
            holder.play = (ImageView) convertView.findViewById(R.id.id_item_image_Play);
            holder.time = (TextView) convertView.findViewById(R.id.id_item_image_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String m_path = mImgPaths.get(position).imagePath;
        ImageLoader.getInstance().displayImage("file://" + m_path, holder.mImg);

        // The label is the eight characters from 12 to 19 places past the first underscore, with
        // underscores turned into colons, so "ab_cd_ef" there reads "ab:cd:ef". A name too short
        // for that range throws.
        int i = m_path.indexOf("_");
        String time = m_path.substring(i + 12, i + 20).replace("_", TIME_SPRIT);
        holder.time.setText(time);

        if (isEdit) {// 是否处于可编辑的模式
            holder.mCheck.setVisibility(View.VISIBLE);
            if (mImgPaths.get(position).isSelected) {// 是否被选中编辑删除
                // Darkens selected thumbnails with a translucent black filter.
                holder.mImg.setColorFilter(Color.parseColor("#77000000"));
                holder.mCheck.setBackgroundResource(R.drawable.image_choose);
            } else {
                holder.mImg.setColorFilter(null);
                holder.mCheck.setBackgroundResource(R.drawable.image_not_chose);
            }
            // The listener is set again on each bind because a recycled cell may now show a
            // different position. It updates the views directly and does not call
            // notifyDataSetChanged.
            final ViewHolder holder1 = holder;
            holder.mImg.setOnClickListener(new View.OnClickListener() {// 点击图片时选中删除状态按钮
                @Override
                public void onClick(View v) {
                    if (mImgPaths.get(position).isSelected) {
                        mImgPaths.get(position).isSelected = false;
                        holder1.mImg.setColorFilter(null);
                        holder1.mCheck.setBackgroundResource(R.drawable.image_not_chose);
                    } else {
                        mImgPaths.get(position).isSelected = true;
                        holder1.mImg.setColorFilter(Color.parseColor("#77000000"));
                        holder1.mCheck.setBackgroundResource(R.drawable.image_choose);
                    }

                }
            });

        } else {
            // Clears a filter that an edit-mode bind may have left on this recycled cell.
            holder.mImg.setColorFilter(null);
            holder.mCheck.setVisibility(View.GONE);
        }


        if (m_path.contains("video")) {
            holder.play.setVisibility(View.VISIBLE);
        } else {
            holder.play.setVisibility(View.GONE);
        }

        return convertView;
    }


    private class ViewHolder {
        ImageView mImg;
        TextView time;
        ImageView mCheck;
        ImageView play;
    }

}
