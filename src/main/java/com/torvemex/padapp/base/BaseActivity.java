package com.torvemex.padapp.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torvemex.padapp.event.NetworkEvent;
import com.torvemex.padapp.utility.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers each activity on EventBus for its life, so subclasses receive their @Subscribe events,
 * and shows the messages that OkHttpsConfig posts for the user.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent event) {
        ToastUtil.showToast(this, event.message);
    }
}
