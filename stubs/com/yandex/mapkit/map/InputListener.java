// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.map.InputListener): taps on the map itself.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public interface InputListener {
    /** A tap that no map object handled. */
    void onMapTap(Map map, Point point);

    /** A press held for at least 500 ms without moving. */
    void onMapLongTap(Map map, Point point);
}
