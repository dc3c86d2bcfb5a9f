/*
 * Stores string lists in the app's default SharedPreferences as one size entry plus one entry per
 * index, in three key families: a wifi list, a login list, and a device list kept per account.
 * Each save method writes the size and the items through one editor and commits synchronously,
 * returning the commit result. The matching load method reads the size first and then that many
 * indexed keys, so saving and loading must build keys the same way. A ChannelInfo list can also be
 * turned into a Base64 string of its Java serialization and back, so it can be stored as one
 * string value.
 */
package com.velleno.vantech.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.velleno.vantech.model.ChannelInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceUtil {
    public static final String WIFILISTS = "wifiLists_";
    public static final String WIFILIST_SIZE = "wifiLists_size";
    public static final String WIFI_SPLIT = "_apwifi";

    public static final String LOGIN_LIST = "loginLists_";
    public static final String LOGIN_LIST_SIZE = "loginListsSize";

    /** the device list of an account ("" without one): DEVICE_LIST + account + "_" + index, and "_size" */
    public static final String DEVICE_LIST = "deviceLists_";

    public static boolean saveArray(Context context, List<String> mArray) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEdit1 = session.edit();
        // The size is written on every save, so after a shorter list replaces a longer one, the
        // leftover higher-index entries stay in storage but loadArray never reads past the stored
        // size.
        mEdit1.putInt(WIFILIST_SIZE, mArray.size());
        for (int i = 0; i < mArray.size(); i++) {
            // An editor applies all removals before any puts at commit, so the put that follows
            // still stores the value for this key.
            mEdit1.remove(WIFILISTS + i);
            mEdit1.putString(WIFILISTS + i, mArray.get(i));
        }
        return mEdit1.commit();
    }

    public static List<String> loadArray(Context context) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        // With no saved size this is 0 and an empty list is returned; an index key that is missing
        // even though the size covers it yields a null element.
        int size = session.getInt(WIFILIST_SIZE, 0);
        List<String> array = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            array.add(session.getString(WIFILISTS + i, null));
        }
        return array;
    }


    public static boolean saveLoginArray(Context context, List<String> mArray) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEdit1 = session.edit();
        // Same scheme as saveArray with LOGIN_LIST keys: three logins give loginListsSize=3 and
        // loginLists_0 to loginLists_2.
        mEdit1.putInt(LOGIN_LIST_SIZE, mArray.size());
        for (int i = 0; i < mArray.size(); i++) {
            mEdit1.remove(LOGIN_LIST + i);
            mEdit1.putString(LOGIN_LIST + i, mArray.get(i));
        }
        return mEdit1.commit();
    }

    public static List<String> loadLoginArray(Context context) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        int size = session.getInt(LOGIN_LIST_SIZE, 0);
        List<String> array = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            array.add(session.getString(LOGIN_LIST + i, null));
        }
        return array;
    }

    public static boolean saveDeviceArray(Context context, String account, List<String> mArray) {
        SharedPreferences.Editor mEdit1 = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The account is part of every key, so each account keeps separate entries: account "a"
        // gives deviceLists_a_size and deviceLists_a_0, and a null account is concatenated as the
        // text null.
        mEdit1.putInt(DEVICE_LIST + account + "_size", mArray.size());
        for (int i = 0; i < mArray.size(); i++) {
            mEdit1.putString(DEVICE_LIST + account + "_" + i, mArray.get(i));
        }
        return mEdit1.commit();
    }

    public static List<String> loadDeviceArray(Context context, String account) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        // Must be given the same account string that was used when saving; an account with no
        // saved size yields an empty list.
        int size = session.getInt(DEVICE_LIST + account + "_size", 0);
        List<String> array = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            array.add(session.getString(DEVICE_LIST + account + "_" + i, null));
        }
        return array;
    }

    /**
     * List 转 String
     *
     * @param dataList 要存储的数据
     * @return 返回String
     */
    public static String listToString(List<ChannelInfo> dataList) {
        ByteArrayOutputStream
                byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // writeObject needs the list and every ChannelInfo in it to be Serializable; otherwise
            // an IOException is printed and the method returns null.
            objectOutputStream.writeObject(dataList);
            // Base64 turns the binary stream into text that fits in a preference string;
            // StringToList reverses it with the same DEFAULT flags.
            String listString = new String(Base64.encode
                    (byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            return listString;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a caught IOException, so callers must handle null.
        return null;
    }

    /**
     * String 转  List
     *
     * @param listString 存储数据的string
     * @return 返回string数据的List
     */
    public static List<ChannelInfo> StringToList(String listString) {

        // A null argument throws here, outside the try, and text that is not valid Base64 makes
        // decode throw IllegalArgumentException, which is not caught either.
        byte[] mobileBytes = Base64.decode(listString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream =
                new ByteArrayInputStream(mobileBytes);
        ObjectInputStream objectInputStream = null;
        List<ChannelInfo> dataList = null;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // The cast checks only that the object is a List; the types of its elements are not
            // checked here.
            dataList = (List<ChannelInfo>) objectInputStream.readObject();
            return dataList;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Still null at this point, because reaching this line means deserialization failed.
        return dataList;
    }
}
