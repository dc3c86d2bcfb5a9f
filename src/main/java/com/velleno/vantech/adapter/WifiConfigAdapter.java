/*
 * Lists scanned access points from APListVO entries: the SSID, a five-step signal icon, a mark on
 * the selected entry, and a label when a password is saved for it.
 */
package com.velleno.vantech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.APListVO;
import com.velleno.vantech.R;

import java.util.List;

public class WifiConfigAdapter extends BaseAdapter{
    private LayoutInflater mInfalter;
    /**
     * Kept by reference, and getCount is zero while it is null.
     */
    private List<APListVO> APListVOs;
    private Context context;


    public WifiConfigAdapter(Context context, List<APListVO> APListVOs){

        this.context = context;
        this.APListVOs = APListVOs;
        this.mInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return APListVOs == null ? 0 : APListVOs.size();
    }

    @Override
    public Object getItem(int position) {
        return APListVOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        APListVO apListVO;
        ViewHolder holder;
        if( convertView == null){
            convertView = mInfalter.inflate(R.layout.item_wifi_info, null);
            holder = new ViewHolder();
            holder.wifiSignal = (ImageView) convertView.findViewById(R.id.iv_wifiSignal);
            holder.wifName = (TextView) convertView.findViewById(R.id.tv_wifiName);
            holder.wifiSelect = (ImageView) convertView.findViewById(R.id.iv_wifiSelect);
            holder.saveWifiPassword = (TextView) convertView.findViewById(R.id.tv_ap_wif);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        apListVO = APListVOs.get(position);
        holder.wifName.setText(apListVO.getSsid());
        //[100-90]  [80] [70] [60] [<60]
        int signal = Integer.parseInt(apListVO.getSignal());
        // The signal, parsed above from a string, must be an integer or binding throws
        // NumberFormatException. Only 90 to 100 gets five bars. Any other value from 80 up, 101
        // included, gets four. From 70 gets three, from 60 gets two, and anything below 60,
        // negatives too, gets one. For example "85" shows four bars and "59" shows one.
        if(signal >=90 && signal <=100){
            holder.wifiSignal.setImageResource(R.drawable.ic_strength5);
        }else if(signal>=80){
            holder.wifiSignal.setImageResource(R.drawable.ic_strength4);
        }else if(signal>=70){
            holder.wifiSignal.setImageResource(R.drawable.ic_strength3);
        }else if(signal>=60){
            holder.wifiSignal.setImageResource(R.drawable.ic_strength2);
        }else{
            holder.wifiSignal.setImageResource(R.drawable.ic_strength1);
        }
        // Both marks are set on each bind so a recycled row shows only its own state.
        if (apListVO.isSelected()){
            holder.wifiSelect.setVisibility(View.VISIBLE);
        }else {
            holder.wifiSelect.setVisibility(View.GONE);
        }
        if (apListVO.isSavePassword()) {
            holder.saveWifiPassword.setVisibility(View.VISIBLE);
        }else {
            holder.saveWifiPassword.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder{
        ImageView wifiSignal;
        TextView wifName;
        ImageView wifiSelect;
        TextView saveWifiPassword;
    }
}
