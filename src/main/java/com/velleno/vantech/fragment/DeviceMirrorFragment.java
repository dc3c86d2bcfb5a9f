package com.velleno.vantech.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velleno.vantech.activity.DeviceConfigActivity;

public class DeviceMirrorFragment extends BaseFragment {
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(mActivity);
    }

    @Override
    protected void initData() {
    }
}
