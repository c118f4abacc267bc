// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.map.MapObject): user data and tap listeners.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

/** Base of everything held by a MapObjectCollection. */
public abstract class MapObject {
    final Map map;
    final MapObjectCollection parent;
    private Object userData;
    private final List<MapObjectTapListener> tapListeners = new ArrayList<>();

    MapObject(Map map, MapObjectCollection parent) {
        this.map = map;
        this.parent = parent;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public void addTapListener(MapObjectTapListener listener) {
        tapListeners.add(listener);
    }

    /**
     * Calls this object's listeners in the order added, stopping at the first that returns true;
     * if none does, the tap goes on to the parent collections. {@code target} is the tapped object.
     */
    boolean dispatchTap(MapObject target, Point point) {
        for (MapObjectTapListener listener : tapListeners) {
            if (listener.onMapObjectTap(target, point)) {
                return true;
            }
        }
        return parent != null && parent.dispatchTap(target, point);
    }
}
