package com.velleno.vantech.activity;

import android.app.Activity;

public class ChannelsManager extends Activity {
}
