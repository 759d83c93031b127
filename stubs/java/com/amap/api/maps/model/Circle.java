// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Circle): a circle shown on a stand-in AMap.
package com.amap.api.maps.model;

/** A circle on the map; remove() takes it off the map. */
public final class Circle {

    /** Called by remove(); set by the map that shows the circle. */
    public interface RemoveCallback {
        void onRemove(Object overlay);
    }

    private final CircleOptions options;
    private final RemoveCallback owner;
    private boolean removed;

    /** Made by AMap.addCircle. */
    public Circle(CircleOptions options, RemoveCallback owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            if (owner != null) {
                owner.onRemove(this);
            }
        }
    }

    public CircleOptions getOptions() {
        return options;
    }
}
