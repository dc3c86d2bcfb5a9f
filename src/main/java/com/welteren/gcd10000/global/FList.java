/*
 * Keeps the app's known devices in static storage shared through one singleton. An ordered list
 * serves positions, and a HashMap keyed by device ID serves lookups; both hold the same DeviceInfo
 * objects. A separate list holds live-view channels. Most setters look up the ID in the map, or
 * else scan the list for the first match and add it to the map, then change a field on that
 * object; an ID found in neither is ignored. Methods that add or remove devices change both
 * collections, and getLiveViewLists drops channels whose device is not in the map.
 */
package com.welteren.gcd10000.global;

import android.os.Handler;

import com.velleno.vantech.model.ChannelInfo;
import com.velleno.vantech.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有设备信息集合
 *
 */
public class FList{
	/**
	 * All state is static, so every caller of getInstance sees the same data.
	 */
	private static FList manager=new FList();
	private static List<DeviceInfo> lists=new ArrayList<DeviceInfo>();
	private static HashMap<String, DeviceInfo> maps=new HashMap<String, DeviceInfo>();
	private static boolean isDeviceMenegment = false;

	/**
	 * 存放预览通道的集合。
	 */
	private static List<ChannelInfo> liveViewLists = new ArrayList<ChannelInfo>();

	/**
	 * 清空已存储的通道的集合。
	 */
	public void clearLiveViews() {
		if(liveViewLists != null){
			liveViewLists.clear();
		}
	}

	/**
	 * 将通道数据添加进集合里
	 * @param channelInfo
	 */
	public void addLiveViewData(ChannelInfo channelInfo){
		if(liveViewLists !=null){
			liveViewLists.add(channelInfo);
		}
	}

	/**
	 * 先删除非本地设备的通道，再返回集合
	 * @return
	 */
	public List<ChannelInfo> getLiveViewLists(){
		// Returns the stored list itself after pruning, so any change the caller makes alters the
		// shared list.
		removeLiveViewLists();
		return liveViewLists;
	}

	/**
	 * 根据设备ID判断，将非本地设备的通道从集合中删除
	 */
	public void removeLiveViewLists(){
		if(!liveViewLists.isEmpty()){
			// Matches are collected first and removed in a second loop, because removing inside
			// the for-each would throw ConcurrentModificationException. Each remove drops the
			// first element equal to the item.
			List<ChannelInfo> list = new ArrayList<ChannelInfo>();
			for(ChannelInfo item : liveViewLists){
				// A channel counts as local when its device ID is a key of maps.
				if(!isLocalDevice(item.getDid())){
					list.add(item);
				}
			}
			for(ChannelInfo item : list){
				liveViewLists.remove(item);
			}
		}
	}

	/**
	 * 返回集合的大小
	 * @return
	 */
	public int getLiveViewsSize(){
		return liveViewLists == null ? 0 : liveViewLists.size();
	}

	/**
	 * 保存所有设备信息的集合返回
	 * @return
     */
	public List<DeviceInfo> list(){
		// Returns the live list, not a copy; changing it without also changing the map lets the
		// two drift apart.
		return lists;
	}

	/**
	 * map对象集合，以设备ID为键返回
	 * @return
     */
	public HashMap<String, DeviceInfo> map(){
		return maps;
	}

	/**
	 * 以下标为键，返回设备信息，越界时返回null。
	 * @param position
	 * @return
     */
	public DeviceInfo get(int position){
		// A position at or past the end gives null; a negative position still throws from
		// ArrayList.get.
		return  (position>=lists.size())?null:lists.get(position);
	}

	/**
	 * 以设备ID为键，返回一个设备信息。
	 * @param did
	 * @return
     */
	public DeviceInfo getDeviceInfoById(String did){
		DeviceInfo deviceInfo = maps.get(did);
		return deviceInfo;
	}

	/**
	 * 设置该设备是否有通道在使用。
	 * @param DID
	 * @param channelIsUsed
	 * @param isUsed
     */
	public void setChannelIsUsed(String DID,int channelIsUsed,boolean isUsed){
		if(maps!=null){
			if(!maps.containsKey(DID)){
				for(DeviceInfo device:lists){
					if (device.getDid().equals(DID)) {
						device.setChannelUsed(channelIsUsed,isUsed);
						maps.put(DID,device);
						break;
					}
				}
			}else {
				DeviceInfo deviceInfo = maps.get(DID);
				deviceInfo.setChannelUsed(channelIsUsed,isUsed);
			}
		}
	}

	/**
	 * 设置设备的状态。
	 * @param DID
	 * @param state
     */
	public void setState(String DID,int state){
		if(maps!=null){
			if(!maps.containsKey(DID)){
				for(DeviceInfo device:lists){
					if (device.getDid().equals(DID)) {
						device.setStatus(state);
						maps.put(DID,device);
						break;
					}
				}
			}else {
				DeviceInfo device = maps.get(DID);
				device.setStatus(state);
			}
		}
	}

	/**设置设备是否连接数过多。
	 * @param DID
	 * @param state
     */
	public void setTooMany(String DID,boolean state){
		if(maps!=null){
			if(!maps.containsKey(DID)){
				for(DeviceInfo device:lists){
					if (device.getDid().equals(DID)) {
						device.setTooManyClient(state);
						maps.put(DID,device);
						break;
					}
				}
			}else {
				DeviceInfo device = maps.get(DID);
				device.setTooManyClient(state);
			}
		}
	}

	/**
	 * 设置通道的最大数量，以及设备类型
	 * @param DID
	 * @param channel
	 * @param dev_type
     */
	public void setChannelAndDevType(String DID,int channel,String dev_type){
		if(maps!=null){
			if(!maps.containsKey(DID)){
				for(DeviceInfo device:lists){
					if (device.getDid().equals(DID)) {
						device.setChannelSize(channel);
						device.setDevType(dev_type);
						//channel有返回值肯定在线
						if(device.validPwd)device.setStatus(1);
						maps.put(DID,device);
						break;
					}
				}
			}else {
				DeviceInfo device = maps.get(DID);
				device.setChannelSize(channel);
				device.setDevType(dev_type);
				//channel有返回值肯定在线
				if(device.validPwd)device.setStatus(1);
			}
		}
	}

	/**
	 * 设置设备的openMask标志。
	 * @param DID
     * @param mask
     */
	public void setOpenMask(String DID,boolean mask){
		if(maps!=null){
			if(!maps.containsKey(DID)){
				for(DeviceInfo device:lists){
					if (device.getDid().equals(DID)) {
						device.setOpenMask(mask);
						maps.put(DID,device);
						break;
					}
				}
			}else {
				DeviceInfo device = maps.get(DID);
				device.setOpenMask(mask);
			}
		}
	}

	/**
	 * 设置设备的新信息。
	 * @param DID
     * @param devName
     * @param account
     * @param password
     */
	public void setDevNewInfo(String DID, String devName,String account,String password){
		if(maps!=null){

			// This scans only the list and re-puts the found object under DID. A DID missing from
			// the list changes nothing, even if the map holds it.
			for(DeviceInfo device:lists){
				if (device.getDid().equals(DID)) {
					device.setNickName(devName);
					device.setUserName(account);
					device.setPassWord(password);

					maps.put(DID,device);
					break;
				}
			}
		}
	}

	/**
	 * 设置设备连接的密码是否正确
	 * @param DID
	 * @param isValidPwd
     */
	public void setValidPwd(String DID, boolean isValidPwd){
		if(maps!=null){
			if(!maps.containsKey(DID)){
				for(DeviceInfo vo:lists){
					if (vo.getDid().equals(DID)) {
						vo.validPwd=isValidPwd;
						maps.put(DID,vo);
						break;
					}
				}
			}else {
				DeviceInfo device = maps.get(DID);
				device.validPwd = isValidPwd;
			}
		}
	}

	/**
	 * Same lookup as getDeviceInfoById: an unknown ID gives null.
	 */
	public DeviceInfo isDeviceInfo(String deviceDId){
		DeviceInfo deviceInfo = null;

		deviceInfo = maps.get(deviceDId);

		return deviceInfo;
	}
	public int size(){
		return lists.size();
	}

	/**
	 * position must be the list index of deviceInfo. The map entry is removed by ID and the list
	 * entry by index, then message 0 goes to handler.
	 */
	public void delete(DeviceInfo deviceInfo, int position, Handler handler){
		maps.remove(deviceInfo.getDid());
		lists.remove(position);
		handler.sendEmptyMessage(0);
	}

	public void delete(DeviceInfo deviceInfo, int position){
		maps.remove(deviceInfo.getDid());
		lists.remove(position);
	}

	public void put(DeviceInfo device){
		if(device==null)return;

			if(maps.containsKey(device.getDid())){
				// For an ID already stored, only the status is copied onto the stored object. The
				// other fields of device are not kept, and the stored object stays in place.
				setState(device.getDid(), device.getStatus());
			}else{
				maps.put(device.getDid(), device);
				lists.add(device);
			}
	}

	public void clear(){
		lists.clear();
		maps.clear();
	}

	/**
	 * Inserts at the front, so [A, B] becomes [N, A, B]. An ID already present then appears twice
	 * in the list, and the map points at the new object.
	 */
	public void add(DeviceInfo deviceInfo){

		List<DeviceInfo> tempLists = new ArrayList<DeviceInfo>();
		tempLists.addAll(lists);

		lists.clear();
		lists.add(deviceInfo);
		lists.addAll(tempLists);
		tempLists.clear();

		maps.put(deviceInfo.getDid(), deviceInfo);
	}

	public boolean isLocalDevice(String did) {
		boolean isLocal = false;

		DeviceInfo deviceInfo = isDeviceInfo(did);

		if (deviceInfo!=null ) {
			isLocal = true;
		}

		return isLocal;
	}

	public void setCloudDevNewInfo(String DID, String devName,String account,String password,int position){
		if(maps!=null){
			// Looks up the device by position rather than by ID, then stores that object in the
			// map under the given DID.
			DeviceInfo device = lists.get(position);
			device.setNickName(devName);
			device.setUserName(account);
			device.setPassWord(password);

			maps.put(DID,device);
		}
	}

	public static boolean isDeviceMenegment() {
		return isDeviceMenegment;
	}

	public static void setDeviceMenegment(boolean deviceMenegment) {
		isDeviceMenegment = deviceMenegment;
	}
	
	public static FList getInstance(){
		return manager;
	}
	
	public void putDevices(List<DeviceInfo> list) {

		// Appends without checking for duplicates; for a repeated ID, the later object wins in the
		// map.
		lists.addAll(list);
		for(DeviceInfo info:list)
			maps.put(info.getDid(), info);
	}

	public void deleteCloudDevice(DeviceInfo dev) {
		maps.remove(dev.getDid());
		// The list entry is removed by equals, while the map entry is removed by ID.
		lists.remove(dev);
	}

	//设置ipc设备的APDeivce
	public void setAPDeicice(String DID, boolean isAPDevice){
		if(maps!=null){
			if(!maps.containsKey(DID)){
				for(DeviceInfo device:lists){
					if (device.getDid().equals(DID)) {
						device.isAPDevice = isAPDevice;
						maps.put(DID,device);
						break;
					}
				}
			}else {
				DeviceInfo device = maps.get(DID);
				device.isAPDevice = isAPDevice;
			}
		}
	}
	//设置ipc设备的双滤光开关
	public void setIrcutDeicice(String DID, boolean isDoubleIrcut){
		if(maps!=null){
			// Like setDevNewInfo, this scans only the list.
			for(DeviceInfo device:lists){
				if (device.getDid().equals(DID)) {
					device.isDoubleIrcut = isDoubleIrcut;
					maps.put(DID,device);
					break;
				}
			}
		}
	}

	/**
	 * 设置设备的新信息，并把设备ID换成新的ID。
	 * @param DID
	 * @param devName
	 * @param account
	 * @param password
	 * @param newDid
	 */
	public void setDevNewPortInfo(String DID, String devName,String account,String password,String newDid){
		if(maps!=null){
			for(DeviceInfo device:lists){
				if (device.getDid().equals(DID)) {
					device.setNickName(devName);
					device.setUserName(account);
					device.setPassWord(password);
					device.DID = newDid;
					//去掉协议前缀
					device.didByProtocol = newDid.substring("p6s---".length());

					maps.remove(DID);
					maps.put(newDid,device);
					break;
				}
			}
		}
	}

}
