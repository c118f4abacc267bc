package ru.norvilio.norvilio.order;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the single Retrofit client for the server. Callbacks are posted to the main thread.
 */
public class Controller {
    private static NorvilioApi api;

    public static synchronized NorvilioApi getApi() {
        if (api == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(MainActivity.SERVERADDRESS + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            api = retrofit.create(NorvilioApi.class);
        }
        return api;
    }
}
