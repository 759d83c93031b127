// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.BitmapDescriptor): names an image by resource id.
package com.amap.api.maps.model;

/** An image for an overlay, made by {@link BitmapDescriptorFactory}. */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
