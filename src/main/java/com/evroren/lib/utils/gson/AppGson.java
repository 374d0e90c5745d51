package com.evroren.lib.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson the app uses to store models and pass them in intents or request bodies. Dates are
 * written as ISO 8601 with the zone offset; any ISO 8601 date is read back.
 */
public class AppGson {

    private static AppGson instance;

    private final Gson gson;

    private AppGson() {
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
                .create();
    }

    public static synchronized AppGson getInstance() {
        if (instance == null) {
            instance = new AppGson();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public String objectToJson(Object object) {
        return gson.toJson(object);
    }
}
