// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.map.Map): camera, web-Mercator projection,
// drawing of placemarks and dispatch of taps. Used through MapView.
package com.yandex.mapkit.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Map {
    /** Size used for projection while neither the view nor its parent has been laid out. */
    public static final int FALLBACK_WIDTH = 1080;
    public static final int FALLBACK_HEIGHT = 1920;
    static final int BACKGROUND_COLOR = 0xFFE3EBDF;
    static final int DEFAULT_ICON_PX = 32;
    private static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final View view;
    private final MapObjectCollection mapObjects;
    private final List<InputListener> inputListeners = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new Point(0, 0), 1f, 0f, 0f);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /** Created by MapView, which gives its own size and is redrawn when anything changes. */
    public Map(View view) {
        this.view = view;
        this.mapObjects = new MapObjectCollection(this, null);
    }

    public void move(CameraPosition position) {
        camera = position;
        changed();
    }

    public void addInputListener(InputListener listener) {
        inputListeners.add(listener);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    /** Where a point is drawn, in pixels from the view's top-left corner. */
    public PointF toScreen(Point point) {
        CameraPosition c = camera;
        double world = worldSize(c);
        double dx = mercatorX(point.getLongitude(), world) - mercatorX(c.getTarget().getLongitude(), world);
        double dy = mercatorY(point.getLatitude(), world) - mercatorY(c.getTarget().getLatitude(), world);
        double a = Math.toRadians(c.getAzimuth());
        double sx = dx * Math.cos(a) + dy * Math.sin(a);
        double sy = -dx * Math.sin(a) + dy * Math.cos(a);
        int[] size = viewportSize();
        return new PointF((float) (size[0] / 2.0 + sx), (float) (size[1] / 2.0 + sy));
    }

    /** The geographic point under a pixel of the view (inverse of toScreen). */
    public Point fromScreen(float x, float y) {
        CameraPosition c = camera;
        double world = worldSize(c);
        int[] size = viewportSize();
        double sx = x - size[0] / 2.0;
        double sy = y - size[1] / 2.0;
        double a = Math.toRadians(c.getAzimuth());
        double mx = mercatorX(c.getTarget().getLongitude(), world) + sx * Math.cos(a) - sy * Math.sin(a);
        double my = mercatorY(c.getTarget().getLatitude(), world) + sx * Math.sin(a) + sy * Math.cos(a);
        double lon = mx / world * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my / world))));
        return new Point(lat, lon);
    }

    /** The corners of the whole view as geographic points. */
    public VisibleRegion getVisibleRegion() {
        int[] size = viewportSize();
        return new VisibleRegion(fromScreen(0, 0), fromScreen(size[0], 0),
                fromScreen(0, size[1]), fromScreen(size[0], size[1]));
    }

    /** Background, then every placemark's icon centred on its point, lowest z-index first. */
    public void draw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        for (PlacemarkMapObject placemark : placemarksInDrawOrder()) {
            paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, placemark.getOpacity())) * 255));
            RectF bounds = iconBounds(placemark);
            Bitmap icon = placemark.getIcon() == null ? null : placemark.getIcon().getImage();
            if (icon != null) {
                canvas.drawBitmap(icon, null, bounds, paint);
            } else {
                int alpha = paint.getAlpha();
                paint.setColor(0xFFD32F2F);
                paint.setAlpha(alpha);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
            }
        }
    }

    /**
     * A tap at view pixel (x, y): the top-most placemark whose icon contains it gets it first (see
     * MapObject tap listeners); if no map object handles it, every input listener's onMapTap is
     * called. Returns true when a map object handled it.
     */
    public boolean tap(float x, float y) {
        Point point = fromScreen(x, y);
        List<PlacemarkMapObject> placemarks = placemarksInDrawOrder();
        for (int i = placemarks.size() - 1; i >= 0; i--) {
            PlacemarkMapObject placemark = placemarks.get(i);
            if (iconBounds(placemark).contains(x, y) && placemark.dispatchTap(placemark, point)) {
                return true;
            }
        }
        for (InputListener listener : inputListeners) {
            listener.onMapTap(this, point);
        }
        return false;
    }

    /** A long press at view pixel (x, y): every input listener's onMapLongTap. */
    public void longTap(float x, float y) {
        Point point = fromScreen(x, y);
        for (InputListener listener : inputListeners) {
            listener.onMapLongTap(this, point);
        }
    }

    void changed() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    private List<PlacemarkMapObject> placemarksInDrawOrder() {
        List<PlacemarkMapObject> placemarks = new ArrayList<>();
        mapObjects.collectPlacemarks(placemarks);
        // Stable sort: equal z-indices keep the order in which they were added.
        Collections.sort(placemarks, new Comparator<PlacemarkMapObject>() {
            @Override
            public int compare(PlacemarkMapObject a, PlacemarkMapObject b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return placemarks;
    }

    private RectF iconBounds(PlacemarkMapObject placemark) {
        Bitmap icon = placemark.getIcon() == null ? null : placemark.getIcon().getImage();
        float width = icon != null ? icon.getWidth() : DEFAULT_ICON_PX;
        float height = icon != null ? icon.getHeight() : DEFAULT_ICON_PX;
        PointF centre = toScreen(placemark.getGeometry());
        return new RectF(centre.x - width / 2, centre.y - height / 2,
                centre.x + width / 2, centre.y + height / 2);
    }

    /** The view's size; before layout its parent's, and failing that FALLBACK_WIDTH x HEIGHT. */
    private int[] viewportSize() {
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[] {view.getWidth(), view.getHeight()};
        }
        ViewParent parent = view == null ? null : view.getParent();
        if (parent instanceof View && ((View) parent).getWidth() > 0 && ((View) parent).getHeight() > 0) {
            return new int[] {((View) parent).getWidth(), ((View) parent).getHeight()};
        }
        return new int[] {FALLBACK_WIDTH, FALLBACK_HEIGHT};
    }

    private static double worldSize(CameraPosition c) {
        return TILE_SIZE * Math.pow(2, c.getZoom());
    }

    private static double mercatorX(double longitude, double world) {
        return (longitude + 180.0) / 360.0 * world;
    }

    private static double mercatorY(double latitude, double world) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * world;
    }
}
