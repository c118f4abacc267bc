// Stand-in for the Yandex MapKit SDK (com.yandex.mapkit.MapKitFactory): only what the app calls.
package com.yandex.mapkit;

import android.content.Context;

/** Entry point of the map stand-in. Nothing is loaded and the API key is not checked. */
public final class MapKitFactory {
    private static final MapKit INSTANCE = new MapKit();

    private MapKitFactory() {
    }

    public static void setApiKey(String apiKey) {
    }

    public static void initialize(Context context) {
    }

    /** Always the same instance. */
    public static MapKit getInstance() {
        return INSTANCE;
    }
}
