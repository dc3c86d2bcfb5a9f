/*
 * Builds a flat list of ChannelInfo entries, device by device, with one entry per channel of every
 * device in the shared list. Each row shows the device nickname and the channel label. The row
 * order equals the order in channels, and the click handler relies on that to map a tapped
 * position back to its entry. Subclasses reuse channels and listView and can change the row view
 * through rowLayout.
 */
package com.velleno.vantech.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.DeviceInfo;
import com.welteren.gcd10000.global.FList;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择一个通道: 列出 FList 中每台设备的每个通道, 点选后以 "singleInfo" (ChannelInfo) 返回
 */
public class AddSingleChannelActivity extends BaseActivity {
    protected final List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
    protected ListView listView;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_channel);
        // The list is filled here because BaseActivity calls setUpView next, and setUpView builds
        // the rows from channels.
        for (DeviceInfo dev : FList.getInstance().list()) {
            for (int c = 0; c < dev.getChannelSize(); c++) {
                // Channel indexes start at 0 while the label shows c + 1, so channel 0 is labelled
                // 1. The device's channel count travels with every entry.
                channels.add(new ChannelInfo(dev.getDid(), c, false, getString(R.string.live_channel_name, c + 1),
                        dev.getNickName(), dev.getChannelSize()));
            }
        }
    }

    @Override
    public void setUpView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.live_pick_channel);
        findViewById(R.id.iv_right_back).setVisibility(View.GONE);
        findViewById(R.id.iv_left_back).setBackgroundResource(R.drawable.top_back_left_selector);
        List<String> rows = new ArrayList<String>();
        for (ChannelInfo info : channels) {
            rows.add(info.getNickName() + "  " + info.getName());
        }
        listView = (ListView) findViewById(R.id.add_channel_lv);
        // rowLayout is a hook that lets a subclass swap the row view, as the multi-channel picker
        // does.
        listView.setAdapter(new ArrayAdapter<String>(this, rowLayout(), rows));
    }

    protected int rowLayout() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes channels directly, because the rows were built from it in the
                // same order.
                setResult(RESULT_OK, new Intent().putExtra("singleInfo", channels.get(position)));
                finish();
            }
        });
    }
}
