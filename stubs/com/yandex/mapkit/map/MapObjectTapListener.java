// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.map.MapObjectTapListener).
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public interface MapObjectTapListener {
    /** Returns true when the tap is handled, which stops it from going further. */
    boolean onMapObjectTap(MapObject mapObject, Point point);
}
