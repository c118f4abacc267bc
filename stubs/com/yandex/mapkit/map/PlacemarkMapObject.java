// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.map.PlacemarkMapObject): an icon at a point.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

public class PlacemarkMapObject extends MapObject {
    private final Point geometry;
    private float opacity = 1f;
    private float zIndex;
    private ImageProvider icon;

    PlacemarkMapObject(Map map, MapObjectCollection parent, Point geometry) {
        super(map, parent);
        this.geometry = geometry;
    }

    /** Where the icon's centre is drawn; Map.toScreen(getGeometry()) gives it in view pixels. */
    public Point getGeometry() {
        return geometry;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        map.changed();
    }

    public float getZIndex() {
        return zIndex;
    }

    /** Placemarks with a higher z-index are drawn later (on top) and hit first by taps. */
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        map.changed();
    }

    ImageProvider getIcon() {
        return icon;
    }

    public void setIcon(ImageProvider icon) {
        this.icon = icon;
        map.changed();
    }
}
