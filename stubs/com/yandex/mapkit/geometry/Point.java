// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.geometry.Point): an immutable lat/lon pair.
package com.yandex.mapkit.geometry;

public class Point {
    private final double latitude;
    private final double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "Point(" + latitude + ", " + longitude + ")";
    }
}
