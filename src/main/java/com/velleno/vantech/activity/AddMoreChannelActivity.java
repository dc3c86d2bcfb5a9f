/*
 * Reuses the single-channel picker's list of channels and its adapter. It switches the list to
 * multiple choice with checkbox rows and removes the inherited tap-to-return handler. It also
 * shows the title bar's right button as a confirm button. On confirm it walks the rows in order
 * and collects the checked channels, then finishes.
 */
package com.velleno.vantech.activity;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.vantech.R;
import com.velleno.vantech.model.ChannelInfo;

import java.util.ArrayList;

/**
 * 选择多个通道: 勾选后点右上角确认, 以 "channelInfos" (ArrayList&lt;ChannelInfo&gt;, 列表顺序) 返回; 未勾选则不返回
 */
public class AddMoreChannelActivity extends AddSingleChannelActivity {

    @Override
    public void setUpView() {
        // super.setUpView builds the adapter and hides the right button. The lines below change
        // the title and show the button again, so they must run after it.
        super.setUpView();
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.live_pick_channels);
        ImageView ok = (ImageView) findViewById(R.id.iv_right_back);
        ok.setVisibility(View.VISIBLE);
        ok.setBackgroundResource(R.drawable.top_select_right_selector);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected int rowLayout() {
        return android.R.layout.simple_list_item_multiple_choice;
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // Clearing the parent's listener stops a tap from returning a single channel, so a tap
        // only toggles its checkbox.
        listView.setOnItemClickListener(null);
        findViewById(R.id.iv_right_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ChannelInfo> picked = new ArrayList<ChannelInfo>();
                // get(i) gives false for rows never checked or checked and then cleared. With rows
                // 0 and 2 checked, picked holds channels 0 and 2 in that order.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < channels.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(channels.get(i));
                    }
                }
                // With nothing checked no result is set, so the caller gets RESULT_CANCELED, the
                // same as after Back.
                if (!picked.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putExtra("channelInfos", picked));
                }
                finish();
            }
        });
    }
}
