/*
 * Turns a Bluetooth connection state or GATT status code into a log label of the form code(NAME).
 */
package com.eldevik.library.ble.utils;

/**
 * Readable names of GATT connection codes, for logs.
 */
public class BleUtils {
    private BleUtils() {
    }

    /**
     * Names a connection state (BluetoothProfile.STATE_*) or a GATT status code, for example
     * 2 -> "2(CONNECTED)", 133 -> "133(GATT_ERROR)".
     */
    public static String getBleConnectStatus(int status) {
        String name;
        // Connection states and GATT statuses share one switch, so 0 carries both meanings in its
        // name.
        switch (status) {
            case 0:
                name = "DISCONNECTED/GATT_SUCCESS";
                break;
            case 1:
                name = "CONNECTING";
                break;
            case 2:
                name = "CONNECTED";
                break;
            case 3:
                name = "DISCONNECTING";
                break;
            case 8:
                name = "GATT_CONN_TIMEOUT";
                break;
            case 19:
                name = "GATT_CONN_TERMINATE_PEER_USER";
                break;
            case 22:
                name = "GATT_CONN_TERMINATE_LOCAL_HOST";
                break;
            case 34:
                name = "GATT_CONN_LMP_TIMEOUT";
                break;
            case 62:
                name = "GATT_CONN_FAIL_ESTABLISH";
                break;
            case 133:
                name = "GATT_ERROR";
                break;
            case 257:
                name = "GATT_FAILURE";
                break;
            // Any value not listed here, for example -1, gives "-1(UNKNOWN)".
            default:
                name = "UNKNOWN";
                break;
        }
        // The number is kept in front so that an UNKNOWN code can still be told apart in the logs.
        return status + "(" + name + ")";
    }
}
