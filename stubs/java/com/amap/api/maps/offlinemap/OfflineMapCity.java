// Stand-in for the AMap 3D map SDK (com.amap.api.maps.offlinemap.OfflineMapCity): a city's offline map package, its
// size, download state (OfflineMapStatus) and percentage done. State and percentage change on the main thread only.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private final String city;
    private final String code;
    private final long size;
    int state = OfflineMapStatus.CHECKUPDATES;
    int completeCode;
    /** Bumped whenever a running or queued download of this city must stop (pause, remove, destroy). */
    volatile int job;

    OfflineMapCity(String city, String code, long size) {
        this.city = city;
        this.code = code;
        this.size = size;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    /** The package size in bytes. */
    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    /** Percentage downloaded, 0..100. */
    public int getcompleteCode() {
        return completeCode;
    }
}
