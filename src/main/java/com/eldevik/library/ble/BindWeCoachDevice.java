/*
 * Runs a Bluetooth LE binding flow: showDialog starts a scan and opens a selection dialog, and
 * onBleScan adds each qualifying advertiser under an address string cut from its scan record.
 * Tapping an entry stops the scan and opens a GATT connection. A 4-second timer and the GATT
 * callback then race on connectionState under isConnectionSuccessLock, and whichever takes the
 * lock first decides the outcome: the attempt is marked timed out and a failure dialog is shown,
 * or it is marked connected and a bind confirmation is shown. Either answer to the confirmation
 * releases the scan and GATT, and confirming passes the chosen address string to the listener.
 */
package com.eldevik.library.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.eldevik.library.ble.constant.BleScanState;
import com.eldevik.library.ble.utils.BleLog;
import com.eldevik.library.ble.utils.BleUtils;
import com.eldevik.library.ble.utils.HexUtil;
import com.eldevik.library.sdk.widgets.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定WeCoach设备类
 */
public class BindWeCoachDevice implements SimpleScanCallback {
    private static final String TAG = "BindWeCoachDevice";

    /**
     * The address delivered is the hex string taken from the scan record and shown in the list,
     * not BluetoothDevice.getAddress().
     */
    public interface OnBindSuccessListener {

        /**
         * 当绑定成功时，触发该事件；该回调函数，在主线程中调用。
         *
         * @param macAddress 需要绑定的设备的mac地址
         */
        void onBindSuccess(String macAddress);
    }


    protected final Activity mActivity;
    protected final OnBindSuccessListener bindSuccessListener;
    protected final BleScanner mBleScanner;

    /**
     * Keyed by the scan-record hex address; the map removes duplicates, while
     * deviceSelectionDialogDataList keeps display order for the adapter, and the two always hold
     * the same keys.
     */
    protected final Map<String, BluetoothDevice> deviceMap;
    /**
     * Backing list of the adapter, appended only on the UI thread and followed by
     * notifyDataSetChanged.
     */
    protected final List<String> deviceSelectionDialogDataList;
    protected ArrayAdapter<String> deviceSelectionDialogAdapter;

    protected AlertDialog bindingDialog;   // 绑定确认对话框
    protected AlertDialog deviceSelectionDialog;   // 设备选择对话框
    protected ListView contentListView;
    protected ProgressDialog progressDialog;
    private View tipView;

    /**
     * Set when a list item is tapped and passed to the listener on confirmation.
     */
    protected String selectedDeviceAddress;

    /**
     * 表示当前连接状态, 0 未连接(默认), 1 已经连接, 2 连接已超时
     */
    protected int connectionState = 0;
    /**
     * Guards connectionState between the timeout runnable and the GATT callback, which may run on
     * a different thread.
     */
    protected final Object isConnectionSuccessLock = new Object();


    /**
     * Nothing starts here; scanning begins only when showDialog is called.
     */
    public BindWeCoachDevice(final Activity mActivity,
                             final OnBindSuccessListener bindSuccessListener) {
        this.mActivity = mActivity;
        this.bindSuccessListener = bindSuccessListener;
        this.mBleScanner = new BleScanner(mActivity, this);

        deviceMap = new HashMap<String, BluetoothDevice>();
        deviceSelectionDialogDataList = new ArrayList<String>();

        Log.i(TAG,"bindService");

    }

    public void showDialog() {
        // The scan starts before the dialog is built, and onBleScan reaches the adapter created in
        // initiateDeviceSelectionDialog only through runOnUiThread.
        this.mBleScanner.startBleScan(60 * 1000);
        initiateDeviceSelectionDialog();
    }

    /**
     * Set when a list item is tapped and nulled by release once teardown runs on the UI thread.
     */
    protected BluetoothGatt mGatt = null;

    /**
     * The scan stops on the calling thread, while disconnect and close are posted to the UI
     * thread, and the null check before posting skips teardown when no connection was opened.
     */
    protected void release() {
        this.mBleScanner.stopBleScan();
        if (mGatt != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGatt.disconnect();
                    mGatt.close();
                    mGatt = null;
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    protected void initiateDeviceSelectionDialog() {
        LayoutInflater mInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogBody = mInflater.inflate(R.layout.dialog_device_selection,
                null);
        // Hint view, hidden when the first device appears.
        tipView = dialogBody.findViewById(R.id.hint);
        contentListView = (ListView) dialogBody
                .findViewById(R.id.contentListView);
        Button cancelButton = (Button) dialogBody
                .findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消选择设备
                release();
                deviceSelectionDialog.dismiss();
            }
        });

        deviceSelectionDialogAdapter = new ArrayAdapter<String>(
                mActivity, R.layout.bluetooth_device_selection_list_item,
                deviceSelectionDialogDataList);
        contentListView.setAdapter(deviceSelectionDialogAdapter);

        contentListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The scan stops before connecting so no further entries are added after a
                        // choice.
                        mBleScanner.stopBleScan();
                        // 连接用户选定的设备
                        selectedDeviceAddress = deviceSelectionDialogDataList.get(position);
                        BluetoothDevice currentDevice = deviceMap
                                .get(selectedDeviceAddress);
                        // autoConnect is false, so this makes one direct attempt; results arrive
                        // in mGattCallback.
                        mGatt = currentDevice.connectGatt(mActivity, false,
                                mGattCallback);
                        deviceSelectionDialog.dismiss();

                        progressDialog = new ProgressDialog(mActivity);
                        // Not cancellable, so the spinner closes only on a successful connection
                        // or on timeout.
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("正在连接蓝牙");
                        progressDialog.show();

                        // new Handler() binds to the thread running onItemClick, the UI thread, so
                        // the timeout runs there 4 * 1000 = 4000 ms after the tap.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                synchronized (isConnectionSuccessLock) {
                                    // A value of 1 means the callback already won; otherwise the
                                    // state becomes 2 so a late STATE_CONNECTED event is ignored.
                                    if (connectionState != 1) {
                                        // 未连接上
                                        connectionState = 2;
                                        release();

                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        View.OnClickListener sureListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        };
                                        AlertDialog alertDialog = DialogUtil.getSingleAlterDialog(
                                                mActivity,
                                                mActivity.getString(R.string.app_sdk_device_bind_ble),
                                                mActivity.getString(R.string.app_sdk_device_bind_ble_connect_failed),
                                                null,
                                                sureListener);
                                        alertDialog.show();
                                    }
                                }
                            }
                        }, 4 * 1000);
                    }
                });

        LayoutInflater mInflaterTitle = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogTitle = mInflaterTitle.inflate(
                R.layout.bind_device_dialog_title, null);
        deviceSelectionDialog = new AlertDialog.Builder(mActivity)
                .setView(dialogBody).setCustomTitle(dialogTitle).setCancelable(false)
                .create();
        deviceSelectionDialog.show();
    }

    @Override
    public void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Devices with a null name pass this filter; only named devices other than WeCoach-Pro are
        // dropped.
        if (device == null || (device.getName() != null && !device.getName().equals("WeCoach-Pro"))) {
            return;
        }

        Log.i(TAG,"deviceName:"+device.getName()+"macAddress: "+device.getAddress());
        // An RSSI of -85 is kept, while -95 falls below the -90 threshold and is dropped.
        if (rssi >= -90) {
            int len = scanRecord.length;
            // Only records longer than 22 bytes are used; the key is the 12-character slice at
            // indexes 10 to 21 of the record's hex string.
            if (len > 22){
                final String mac = HexUtil.encodeHexStr(scanRecord).substring(10, 22);

                // Repeated advertisements from the same device are ignored after the first; the
                // map is filled on the calling thread and the list on the UI thread.
                if (!deviceMap.containsKey(mac)) {
                    deviceMap.put(mac, device);
                    // 更新ListView显示
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (tipView != null && tipView.getVisibility() != View.GONE) {
                                tipView.setVisibility(View.GONE);
                            }

                            deviceSelectionDialogDataList.add(mac);
                            deviceSelectionDialogAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBleScanFailed(BleScanState scanState) {
        // Only negative codes are treated as failures; non-negative codes are ignored.
        final int errorCode = scanState.getCode();
        if (errorCode < 0) {

            // The dialog closes only if nothing has been found yet, so a list that already has
            // devices stays usable.
            if(deviceMap.isEmpty() && deviceSelectionDialog != null && deviceSelectionDialog.isShowing()) {
                //关闭蓝牙扫描对话框
                deviceSelectionDialog.dismiss();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == BleScanState.BLUETOOTH_OFF.getCode()) {
                            Toast.makeText(mActivity,"蓝牙没开启",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mActivity,"没有扫描到WeCoach",Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }
    }

    /**
     * 连接成功后，弹出绑定确认对话框。
     */
    private  void onConnectSuccess() {
        // Hides the connecting spinner started when the list item was tapped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // 弹出设备绑定提示框
        if (bindingDialog == null || !bindingDialog.isShowing()) {
            // Built only when no binding dialog is showing, so a repeated connected event does not
            // stack a second one.
            final View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    release();
                }
            };
            final View.OnClickListener okListener = new View.OnClickListener() {
                // Binding only reports the address; the GATT connection is closed either way.
                @Override
                public void onClick(View v) {
                    release();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mActivity,"绑定成功",Toast.LENGTH_SHORT).show();
                    if (bindSuccessListener != null) {
                        bindSuccessListener.onBindSuccess(selectedDeviceAddress);
                    }
                }

            };
            // Dialog creation is posted to the UI thread because this method is reached from the
            // GATT callback.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindingDialog = DialogUtil.getSingleTextViewDialog(mActivity, "蓝牙绑定",
                            "已连接设备，是否绑定？",
                            okListener, cancelListener);
                    bindingDialog.show();
                }
            });
        }
    }


    protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            BleLog.i(TAG, "onConnectionStateChange: State = " + BleUtils.getBleConnectStatus(status) +
                    " newState = " + BleUtils.getBleConnectStatus(newState));

            // Once the timeout has marked the attempt failed, every later state change, including
            // disconnects, is dropped.
            synchronized (isConnectionSuccessLock) {
                if (connectionState == 2) {
                    // 连接已超时
                    return;
                }
            }

            // Only STATE_CONNECTED is handled; other states leave connectionState at 0, so the
            // timeout reports the failure.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (isConnectionSuccessLock) {
                    // The timeout may have fired since the check above.
                    if (connectionState == 2) {
                        return;
                    }
                    // Set under the lock so that the timeout runnable, on seeing 1, leaves the
                    // connection alone.
                    connectionState = 1;
                }

                // Called outside the lock, since the dialog work is posted to the UI thread
                // anyway.
                onConnectSuccess();
            }
        }
    };

}
