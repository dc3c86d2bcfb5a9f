package com.welteren.module.fragment;

import android.support.v4.app.Fragment;

/**
 * 注册页(手机/邮箱)片段的基类
 */
public class BaseFragment extends Fragment {
}
