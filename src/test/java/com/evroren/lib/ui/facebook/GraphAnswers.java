package com.evroren.lib.ui.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays Facebook's Graph API at the SDK's boundary: a request sent with executeAsync gets, on the
 * main thread, the answer a test put for its path, or an empty one. Named in robolectric.properties,
 * so every test runs in the one sandbox that holds the stand-in servers.
 */
@Implements(GraphRequest.class)
public class GraphAnswers {

    static final Map<String, String> ANSWERS = new HashMap<>();

    @RealObject
    private GraphRequest request;

    @Implementation
    public GraphRequestAsyncTask executeAsync() {
        final String answer = ANSWERS.containsKey(request.getGraphPath()) ? ANSWERS.get(request.getGraphPath()) : "{}";
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Constructor<GraphResponse> make = GraphResponse.class.getDeclaredConstructor(GraphRequest.class,
                        java.net.HttpURLConnection.class, String.class, JSONObject.class);
                make.setAccessible(true);
                request.getCallback().onCompleted(make.newInstance(request, null, answer, new JSONObject(answer)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return null;
    }
}
