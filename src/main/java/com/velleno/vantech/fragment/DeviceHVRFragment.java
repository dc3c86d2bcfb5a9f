/*
 * Shows a device's configuration menu as a two-level expandable list and opens the matching
 * settings screen when an entry is tapped. initData builds six group titles, stores each group's
 * child list in dataSet under its title, and binds an adapter that takes group order from mainList
 * and children from dataSet. A child tap passes its displayed text to getCmd, which maps it to a
 * tag. start2Activity then launches either the channel screen or the general config screen. A
 * broadcast receiver, registered in initData and unregistered in onDestroy, can swap in a
 * five-entry channel group that begins with channel management.
 */
package com.velleno.vantech.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.vantech.R;
import com.velleno.vantech.activity.ChannelsManager;
import com.velleno.vantech.activity.DeviceConfigActivity;
import com.velleno.vantech.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceHVRFragment extends BaseFragment implements View.OnClickListener{

	private static  final  int TIME_OUT = 100;
	/**
	 * Action the receiver listens for; a broadcast with this action and a result extra of "ok"
	 * adds the channel-management entry to the first group.
	 */
	public static  final String INTENT_CHANNEL_MANAGER = "HVR_CHANNEL_MANAGER";
	private ExpandableListView exList ;

	private DeviceInfo dev;
	private Activity mAcitivity;
	private String[] mainArray;
	private String[] channelArray;
	private String[] sysArray;
	private String[] netArray;
	private String[] alarmArray;
	private String[] commonArray;
	private String[] asistArray;

	private List<String> mainList = new ArrayList<String>();
	/**
	 * Maps each group title to its child titles; all lookups go through mainList, so the six
	 * titles must differ or a later put would overwrite an earlier group.
	 */
	private Map<String, List<String>> dataSet = new HashMap<String, List<String>>();
	/**
	 * Index into FList of the device being configured; initData reads it, so setPosition must be
	 * called before then or index 0 is used.
	 */
	private int position;



	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hvr, container, false);
		exList = (ExpandableListView) v.findViewById(R.id.ex_hvr_config);
		return v;
	}

	@Override
	protected void initData() {
		mAcitivity = getActivity();
		// Registered on the activity before the list is built and kept until onDestroy, so channel
		// updates can arrive while the menu is shown.
		regFilter();
		dev = FList.getInstance().get(position);
		mainArray =  new String[]{
				getString(R.string.channelManager), //通道管理
				getString(R.string.system_setting),//系统设置
				getString(R.string.dev_network_set),//网络设置
				getString(R.string.dev_alarm_set),//报警设置
				getString(R.string.dev_config_general),//常规设置
				getString(R.string.dev_config_system_maintenance), //系统维护
		};
		channelArray= new String[]{
				getString(R.string.dev_set_osd),//osd 设置
				getString(R.string.dev_alarm_set),//移动侦测
				getString(R.string.dev_stream),//流设置
				getString(R.string.record_set)//录像设置
		};
		sysArray= new String[]{
				getString(R.string.dev_info), //设备系信息
				getString(R.string.dev_set_time),//时间设置
		};
		netArray= new String[]{
				getString(R.string.dev_network_set), //常规
				getString(R.string.dev_mail_set),//邮件
		};
		alarmArray = new String[]{
				getString(R.string.dev_config_exception),//异常报警
		};
		commonArray = new String[]{
				getString(R.string.dev_config_disk) //存储设备
		};
		asistArray = new String[]{
				getString(R.string.system_setting)
		};
		for (String item : mainArray) {
			mainList.add(item);
		}

		List<String> channelList = new ArrayList<String>();
		for (String item : channelArray) {
			channelList.add(item);
		}

		List<String> sysList = new ArrayList<String>();
		for (String item : sysArray) {
			sysList.add(item);
		}

		List<String> netList = new ArrayList<String>();
		for (String item : netArray) {
			netList.add(item);
		}

		List<String> alarmList = new ArrayList<String>();
		for (String item : alarmArray) {
			alarmList.add(item);

		}
		List<String> commonList = new ArrayList<String>();
		for (String item : commonArray) {
			commonList.add(item);
		}

		List<String> asistList = new ArrayList<String>();
		for (String item : asistArray) {
			asistList.add(item);
		}


		// Group order comes from mainList, so index 0 is the channel group that the receiver later
		// replaces.
		dataSet.put(mainList.get(0), channelList);
		dataSet.put(mainList.get(1), sysList);
		dataSet.put(mainList.get(2), netList);
		dataSet.put(mainList.get(3), alarmList);
		dataSet.put(mainList.get(4), commonList);
		dataSet.put(mainList.get(5), asistList);

		MyExpandableListViewAdapter adapter = new MyExpandableListViewAdapter(mActivity);
		exList.setAdapter(adapter);

		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// getCmd receives only the child's visible text, so the tag depends on the
				// displayed strings, not on positions.
				String curSet = dataSet.get(mainList.get(groupPosition)).get(childPosition);

				start2Activity(getCmd(curSet));
				// Returning false leaves the click unconsumed after the screen is launched.
				return false;
			}
		});


	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}

	class ConfigInfo{

		public String confName = "";
		public String confTag = "";
		public ConfigInfo(String name, String tag){
			confName = name;
			confTag = tag;
		}
	}

	private class MyExpandableListViewAdapter extends BaseExpandableListAdapter{

		private LayoutInflater inflater;

		public MyExpandableListViewAdapter(Context ctx){
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public Object getChild(int parentPos, int childPos) {
			return dataSet.get(mainList.get(parentPos)).get(childPos);
		}

		@Override
		public int getGroupCount() {
			// Counts map entries rather than mainList; the two match only while all six titles are
			// distinct.
			return dataSet.size();
		}

		@Override
		public int getChildrenCount(int parentPos) {
			return dataSet.get(mainList.get(parentPos)).size();
		}

		@Override
		public Object getGroup(int parentPos) {
			return dataSet.get(mainList.get(parentPos));
		}

		@Override
		public long getGroupId(int parentPos) {
			// Ids are plain positions, which is why hasStableIds reports false.
			return parentPos;
		}

		@Override
		public long getChildId(int parentPos, int childPos) {
			return childPos;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int parentPos, boolean isExpanded, View view, ViewGroup viewGroup) {



			ViewHolder groupViewHolder;
			// Recycled rows carry their holder in the tag, so inflation and view lookups happen
			// only for new rows.
			if(view == null){

				view = inflater.inflate(R.layout.item_hvr_main, null);
				groupViewHolder = new ViewHolder();
				groupViewHolder.layoutMain = (LinearLayout) view.findViewById(R.id.hvr_layout_main);
				groupViewHolder.tvTitle = (TextView) view.findViewById(R.id.hvr_main_tv);
				view.setTag(groupViewHolder);
			}else{
				groupViewHolder = (ViewHolder) view.getTag();
			}

			groupViewHolder.tvTitle.setText(mainList.get(parentPos));


			return view;
		}

		@Override
		public View getChildView(int parentPos, int childPos, boolean isLastChild, View view, ViewGroup viewGroup) {
			ViewHolder childViewHolder;
			if(view == null){
				view = inflater.inflate(R.layout.item_hvr_sub, null);
				childViewHolder = new ViewHolder();
				childViewHolder.layoutMain = (LinearLayout) view.findViewById(R.id.hvr_layout_sub);
				childViewHolder.tvTitle = (TextView) view.findViewById(R.id.hvr_sub_tv);
				view.setTag(childViewHolder);
			}else{
				childViewHolder = (ViewHolder) view.getTag();
			}

			childViewHolder.tvTitle.setText(dataSet.get(mainList.get(parentPos)).get(childPos));

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder{
			public LinearLayout layoutMain;
			public TextView tvTitle;
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			getActivity().unregisterReceiver(receiver);
		}
	}


	private void  start2Activity(String tag){
		Intent intent;
		// Only the channel-management child yields this tag, and only after the receiver has made
		// channelArray five entries long.
		if ("tag_channel".equals(tag)){

			intent  =  new Intent(mAcitivity, ChannelsManager.class);
			intent.putExtra("did", dev.getDid());
			// The channel count is sent as a string built by concatenation, e.g. 8 becomes "8".
			intent.putExtra("channel_count", "" + dev.getChannelSize());
			startActivity(intent);

		}else {
			intent = new Intent(mAcitivity, DeviceConfigActivity.class);
			intent.putExtra("tag", tag);
			// DeviceConfigActivity gets the FList index rather than the device, plus the tag that
			// picks the settings page.
			intent.putExtra("position", position);
			startActivity(intent);
		}

	}

	/**
	 * 根据名字获取配置tag标识
	 */
	private String getCmd(String curSet){

		// Match order matters because texts repeat: the alarm-settings string is both a channel
		// child and a group title, and channel entries are tested first. With 4 entries it sits at
		// index 1 and gives "tag_move"; after the receiver's update it sits at index 2 and still
		// gives "tag_move".
		if(channelArray.length == 4){
			if(channelArray[0].equals(curSet)){
				return "tag_osd";
			}else if(channelArray[1].equals(curSet)){
				return "tag_move";
			}else if(channelArray[2].equals(curSet)){
				return "tag_stream";
			}else if(channelArray[3].equals(curSet)){
				return "tag_record";
			}
		}else if(channelArray.length ==5){
			if(channelArray[0].equals(curSet)){
				return "tag_channel";
			}else if(channelArray[1].equals(curSet)){
				return "tag_osd";
			}else if(channelArray[2].equals(curSet)){
				return "tag_move";
			}else if(channelArray[3].equals(curSet)){
				return "tag_stream";
			}else if(channelArray[4].equals(curSet)){
				return "tag_record";
			}
		}

		//系统信息
		if(sysArray[0].equals(curSet)){
			return "tag_info";
		}else if(sysArray[1].equals(curSet)){
			return "tag_time";
		}
		//网络
		if(netArray[0].equals(curSet)){
			return "tag_net";
		}else if(netArray[1].equals(curSet)){
			return "tag_email";
		}

		//报警
		if(alarmArray[0].equals(curSet)){
			return "tag_exception";
		}
		//设备
		if(commonArray[0].equals(curSet)){
			return "tag_disk";
		}

		//协助
		if(asistArray[0].equals(curSet)){
			return "tag_system";
		}

		// Unmatched text yields an empty tag, which start2Activity still sends to
		// DeviceConfigActivity.
		return "";

	}


	private void  regFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_CHANNEL_MANAGER);
		mActivity.registerReceiver(receiver, filter);


	}

	private  BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(INTENT_CHANNEL_MANAGER)) {
				String ret = intent.getStringExtra("result");
				// Any result other than "ok" leaves the menu unchanged.
				if(ret.equals("ok")) {
					channelArray= new String[]{
							getString(R.string.channelManager),
							getString(R.string.dev_set_osd),//osd 设置
							getString(R.string.dev_alarm_set),//移动侦测
							getString(R.string.dev_stream),//流设置
							getString(R.string.record_set)//录像设置
					};
					List<String> channelList = new ArrayList<String>();
					for (String item : channelArray) {
						channelList.add(item);
					}
					// Replacing the list under the first title and notifying the adapter redraws
					// that group with five children; channelArray was also replaced, so getCmd now
					// uses its five-entry mapping.
					dataSet.put(mainList.get(0), channelList);
					((BaseExpandableListAdapter) exList.getExpandableListAdapter()).notifyDataSetChanged();
				}
			}
		}
	};


}
