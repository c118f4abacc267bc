// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.mapview.MapView): a plain View that draws
// the placemarks of its Map and, between onStart and onStop, turns touches into taps and long taps.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.VisibleRegion;

public class MapView extends View {
    /** A press held this long without moving is a long tap; a shorter one is a tap. */
    public static final long LONG_PRESS_MS = 500;

    private final Map map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private float downX, downY;
    private boolean started, pressed, moved, longPressFired;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (pressed && !moved && !longPressFired) {
                longPressFired = true;
                map.longTap(downX, downY);
            }
        }
    };

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new Map(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public Map getMap() {
        return map;
    }

    /** The geographic corners of the whole view for the current camera. */
    public VisibleRegion getFocusRegion() {
        return map.getVisibleRegion();
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
        handler.removeCallbacks(longPress);
        pressed = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This draws only the background colour and placemarks, unlike MapKit's MapView, which
        // renders map tiles beneath them.
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!started) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressed = true;
                moved = false;
                longPressFired = false;
                handler.removeCallbacks(longPress);
                handler.postDelayed(longPress, LONG_PRESS_MS);
                return true;
            // Dragging past the touch slop only cancels the pending tap or long tap; the camera
            // never pans here, unlike MapKit's MapView, which pans and zooms the map by gesture.
            case MotionEvent.ACTION_MOVE:
                if (pressed && isBeyondSlop(event)) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (pressed && !moved && !longPressFired && !isBeyondSlop(event)) {
                    if (event.getEventTime() - event.getDownTime() >= LONG_PRESS_MS) {
                        // Held long enough, but the delayed callback has not run yet.
                        longPressFired = true;
                        map.longTap(downX, downY);
                    } else {
                        performClick();
                        map.tap(downX, downY);
                    }
                }
                pressed = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                pressed = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private boolean isBeyondSlop(MotionEvent event) {
        return Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
    }
}
