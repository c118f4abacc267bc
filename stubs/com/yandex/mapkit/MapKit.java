// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.MapKit): lifecycle calls that do nothing.
package com.yandex.mapkit;

/** The singleton returned by MapKitFactory.getInstance(); onStart/onStop are safe no-ops. */
public final class MapKit {
    MapKit() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
