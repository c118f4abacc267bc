// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.map.CameraPosition): target, zoom, azimuth, tilt.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public class CameraPosition {
    private final Point target;
    private final float zoom;
    private final float azimuth;

    /** azimuth in degrees clockwise from north (0 = north up); tilt is not drawn. */
    public CameraPosition(Point target, float zoom, float azimuth, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.azimuth = azimuth;
    }

    public Point getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public float getAzimuth() {
        return azimuth;
    }
}
