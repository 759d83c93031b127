// Stand-in for the AMap 3D map SDK (com.amap.api.maps.offlinemap.OfflineMapStatus): the states of a city's offline map
// and the status codes OfflineMapDownloadListener.onDownload reports (the values AMap uses).
package com.amap.api.maps.offlinemap;

public final class OfflineMapStatus {
    public static final int ERROR = -1;
    public static final int LOADING = 0;
    public static final int WAITING = 2;
    public static final int PAUSE = 3;
    public static final int SUCCESS = 4;
    /** The default state: not downloaded. */
    public static final int CHECKUPDATES = 6;
    /** onDownload status when the data server cannot be reached or the transfer breaks off. */
    public static final int EXCEPTION_NETWORK_LOADING = 101;

    private OfflineMapStatus() {
    }
}
