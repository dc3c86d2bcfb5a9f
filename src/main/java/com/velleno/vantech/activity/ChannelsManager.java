/*
 * Holds the recorder's channel list as a JSONArray, fetched through the SDK and replaced by each
 * get reply. Rows for channels 1 to count are rebuilt from it. A tap flips one channel's enable
 * flag in that array and sends the whole array back. A wait dialog shows for each command sent
 * through request, and the next reply for this device dismisses it. After a set reply the list is
 * fetched again, so the rows follow the recorder rather than the local edit.
 */
package com.velleno.vantech.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.vantech.R;
import com.velleno.vantech.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通道管理: the channels 1..channel_count of the recorder "did" (both extras from DeviceHVRFragment), each
 * enabled or disabled as the recorder's channel list says (command 1100, items {"channel","enable"}; a channel
 * it does not name is disabled). A tap switches the channel and sends the whole list back (command 1101).
 */
public class ChannelsManager extends BaseActivity {
    private String did;
    private int count;
    /**
     * Starts empty, so find and taps work before the first reply. Each get reply replaces it, and
     * taps edit it in place.
     */
    private JSONArray list = new JSONArray();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private Dialog dialog;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_channels_manager);
        did = getIntent().getStringExtra("did");
        count = Integer.parseInt(getIntent().getStringExtra("channel_count"));
    }

    @Override
    public void setUpView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(getString(R.string.channelManager));
        findViewById(R.id.iv_right_back).setVisibility(View.GONE);
        ImageView back = (ImageView) findViewById(R.id.iv_left_back);
        back.setBackgroundResource(R.drawable.top_back_left_selector);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.channels_manager_lv)).setAdapter(adapter);
        dialog = new Dialog(this, R.style.CommonDialogStyle);
        dialog.setContentView(R.layout.dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.cache);
        // The dialog cannot be cancelled, so the user waits for a reply for this device before
        // acting again.
        dialog.setCancelable(false);
    }

    @Override
    public void setUpListeners() {
        ((ListView) findViewById(R.id.channels_manager_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject item = find(position + 1);
                    // An absent channel is first added as disabled, so the toggle below turns it
                    // on. The channel is stored as a string such as "3", and find still matches it
                    // because optInt converts numeric strings.
                    if (item == null) list.put(item = new JSONObject().put("channel", "" + (position + 1)).put("enable", "0"));
                    // Any enable value other than "1" counts as off and becomes "1".
                    item.put("enable", "1".equals(item.optString("enable")) ? "0" : "1");
                } catch (JSONException e) {
                    return;
                }
                // The edit stays local until the reply. The rows change only after the fetch that
                // follows the set reply.
                request(DevicesManage.getInstance().setChanelList(did, "0", list.toString()));
            }
        });
        IntentFilter filter = new IntentFilter("com.welteren.gcd10000.RET_GET_CHANNEL_LIST");
        filter.addAction("com.welteren.gcd10000.RET_SET_CHANNEL_LIST");
        registerReceiver(receiver, filter);
        request(DevicesManage.getInstance().getChanelList(did, "0"));
    }

    /** Waits for the reply of a command sent; one that can't be sent (a p6s--- device) is not supported. */
    private void request(int sent) {
        // A negative value means the command was not sent, so no dialog is shown, since no reply
        // would come to dismiss it.
        if (sent < 0) ToastUtil.showToast(this, getString(R.string.mirror_toast_unsupport));
        else dialog.show();
    }

    private JSONObject find(int channel) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // optInt makes "2" and 2 both match channel 2. An entry with no channel gives 0, which
            // no row uses.
            if (item != null && item.optInt("channel") == channel) return item;
        }
        return null;
    }

    private void refresh() {
        rows.clear();
        // Rows use 1-based channel numbers, so list position p is channel p + 1; the tap handler
        // relies on this.
        for (int c = 1; c <= count; c++) {
            JSONObject item = find(c);
            boolean on = item != null && "1".equals(item.optString("enable"));
            rows.add(c + "  " + getString(on ? R.string.channel_status_enabled : R.string.channel_status_disabled));
        }
        adapter.notifyDataSetChanged();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These actions reach every registered receiver, so replies for other devices are
            // skipped.
            if (!did.equals(intent.getStringExtra("DID"))) return;
            dialog.dismiss();
            boolean ok = "ok".equals(intent.getStringExtra("result"));
            if (intent.getAction().endsWith("RET_SET_CHANNEL_LIST")) {
                ToastUtil.showToast(ChannelsManager.this, getString(ok ? R.string.modify_success : R.string.modify_error));
                // This fetch does not go through request, so no dialog shows while it runs.
                DevicesManage.getInstance().getChanelList(did, "0"); // show what the recorder holds
                return;
            }
            try {
                // A failed get reply clears the list, so every row shows disabled. Missing or
                // unparsable list text does the same.
                list = ok ? new JSONArray(intent.getStringExtra("list")) : new JSONArray();
            } catch (Exception e) {
                list = new JSONArray();
            }
            refresh();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
