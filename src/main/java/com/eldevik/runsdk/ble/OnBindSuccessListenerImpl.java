package com.eldevik.runsdk.ble;

import com.eldevik.library.ble.BindWeCoachDevice;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.event.BindEvent;
import com.ypy.eventbus.EventBus;

/**
 * Saves the newly bound device's MAC and tells the screens (BindEvent) to refresh.
 */
public class OnBindSuccessListenerImpl implements BindWeCoachDevice.OnBindSuccessListener {
    @Override
    public void onBindSuccess(String macAddress) {
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setBindMac(macAddress);
        // commit() also marks the info for upload, which SettingActivity does on its next pause.
        userInfo.commit();
        EventBus.getDefault().post(new BindEvent());
    }
}
