// Stand-in for the ad SDK's interstitial loader (com.torviren.ad.BFIOInterstitial): the ad network's
// server can't be had and an ad service is not rebuilt. It asks the ad stand-in server on this
// machine (setting velrotor.ad_url, default http://localhost:8085/ad) for one ad described as JSON,
// shows it with BFIOActivity and hands the activity's broadcasts on to the listener.
package com.torviren.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class BFIOInterstitial {

    public interface InterstitialListener {
        void onReceiveInterstitial(BFIOInterstitalAd ad);
        void onInterstitialFailed(BFIOErrorCode error);
        void onInterstitialStarted();
        void onInterstitialClicked();
        void onInterstitialCompleted();
        void onInterstitialDismissed();
    }

    private final Activity activity;
    private final InterstitialListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BFIOInterstitial(Activity activity, InterstitialListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Requests one ad on a background thread; the listener hears the answer on the main thread.
     */
    public void requestInterstitialUnity(final String appID, final String adUnitId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BFIOInterstitalAd ad = null;
                BFIOErrorCode error = BFIOErrorCode.NETWORK_ERROR;
                try {
                    String url = System.getProperty("velrotor.ad_url", "http://localhost:8085/ad")
                            + "?appid=" + URLEncoder.encode(appID, "UTF-8") + "&adunit=" + URLEncoder.encode(adUnitId, "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(Utils.addParams(url, activity, null, false)).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ad = new Gson().fromJson(read(connection.getInputStream()), BFIOInterstitalAd.class);
                    }
                    if (ad == null || ad.getMediaFiles().isEmpty()) {
                        ad = null;
                        error = BFIOErrorCode.NO_FILL;
                    }
                } catch (Exception e) {
                    Log.w("BFIO", "Ad request failed", e);
                }
                final BFIOInterstitalAd received = ad;
                final BFIOErrorCode failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (received != null) {
                            listener.onReceiveInterstitial(received);
                        } else {
                            listener.onInterstitialFailed(failure);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Starts BFIOActivity with the ad and passes its broadcasts to the listener until the ad ends.
     */
    public void showInterstitial(BFIOInterstitalAd ad) {
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BFIOActivity.ACTION_INTERSTITIAL_SHOW.equals(action)) {
                    listener.onInterstitialStarted();
                    return;
                }
                broadcasts.unregisterReceiver(this);
                if (BFIOActivity.ACTION_INTERSTITIAL_CLICKED.equals(action)) {
                    listener.onInterstitialClicked();
                } else if (BFIOActivity.ACTION_INTERSTITIAL_COMPLETED.equals(action)) {
                    listener.onInterstitialCompleted();
                } else {
                    listener.onInterstitialDismissed();
                }
            }
        }, BFIOActivity.INTERSTITIAL_INTENT_FILTER);
        activity.startActivity(new Intent(activity, BFIOActivity.class).putExtra(BaseAdActivity.EXTRA_AD, ad));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
