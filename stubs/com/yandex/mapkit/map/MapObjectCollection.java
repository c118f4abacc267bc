// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.map.MapObjectCollection): holds placemarks
// and child collections.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapObjectCollection extends MapObject {
    private final List<MapObject> children = new ArrayList<>();

    MapObjectCollection(Map map, MapObjectCollection parent) {
        super(map, parent);
    }

    /** A new empty collection held by this one. */
    public MapObjectCollection addCollection() {
        MapObjectCollection child = new MapObjectCollection(map, this);
        children.add(child);
        return child;
    }

    public PlacemarkMapObject addPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(map, this, point);
        children.add(placemark);
        map.changed();
        return placemark;
    }

    /** Removes everything this collection holds; the parent's other objects stay. */
    public void clear() {
        children.clear();
        map.changed();
    }

    /** Adds this collection's placemarks and those of its child collections, depth first. */
    void collectPlacemarks(List<PlacemarkMapObject> out) {
        for (MapObject child : children) {
            if (child instanceof PlacemarkMapObject) {
                out.add((PlacemarkMapObject) child);
            } else if (child instanceof MapObjectCollection) {
                ((MapObjectCollection) child).collectPlacemarks(out);
            }
        }
    }
}
