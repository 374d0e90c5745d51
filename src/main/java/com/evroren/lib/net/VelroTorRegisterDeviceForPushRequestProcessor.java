/*
 * Registers this device for push notifications by POSTing a JSON map to the server.
 * _loadDataFromNetwork first tries to read the advertising id. It then fills the map with the
 * values stored by the constructor, the fixed device type, a root flag, the service name and the
 * locale, and posts it with the bearer token. The root flag combines a check for three specific
 * installed packages with CommonUtils.isRooted.
 */
package com.evroren.lib.net;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.IOException;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class VelroTorRegisterDeviceForPushRequestProcessor extends CatchAuthErrorRequest<BasicStatusResponse> {

    /**
     * Kept by the constructor and posted unchanged, together with device_os and device_token.
     */
    private String app_version;
    private String device_os;
    private String device_token;
    /**
     * Stays null when the advertising id lookup fails, and is then put into the map as a null
     * value.
     */
    private String userAdId;

    private final static String device_type = "Android";

    public VelroTorRegisterDeviceForPushRequestProcessor(String app_version, String device_os, String device_token, Activity mActivity) {
        super(BasicStatusResponse.class, mActivity);
        this.app_version = app_version;
        this.device_os = device_os;
        this.device_token = device_token;
    }

    /**
     * getAdvertisingIdInfo blocks and must not be called on the main thread; each of the three
     * listed failures is swallowed and leaves userAdId unchanged.
     */
    private void getUserAdId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
            userAdId = info.getId();
        } catch (IOException e) {
            // Error connecting to Google Play services.
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services.
        }
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        // Runs before the map is built so that user_ad_id holds this call's lookup result.
        getUserAdId();

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        Log.d("Device Token: " + device_token
                + "\nDevice Type: " + device_type
                + "\nDevice Os: " + device_os
                + "\nDevice App V: " + app_version);

        HashMap<String, String> toPost = new HashMap<>();
        toPost.put("device_token", device_token);
        toPost.put("device_type", device_type);
        toPost.put("device_os", device_os);
        toPost.put("app_version", app_version);
        toPost.put("user_ad_id", userAdId);
        // Sent as the text "true" or "false".
        toPost.put("is_rooted", String.valueOf(deviceIsRooted()));
        toPost.put("service", "sns");
        toPost.put("lang", AppUtils.getInstance().getLocale());

        HttpEntity<HashMap<String, String>> request = new HttpEntity<>(toPost, requestHeaders);

        // postForObject returns the converted body, or null when there is none; error statuses
        // raise exceptions from RestTemplate.
        return getRestTemplate().postForObject(NetworkConstants.BASE_URL + "/v2/users/me/register_device", request, BasicStatusResponse.class);
    }

    private boolean deviceIsRooted() {
        // The || short-circuits: the package check runs first, and CommonUtils.isRooted runs only
        // if none of the packages is found.
        return checkLuckyPatcher() || CommonUtils.isRooted(mActivity.getApplicationContext());

    }

    /**
     * Returns true as soon as one of three fixed package names is installed, checking them in the
     * order written.
     */
    private boolean checkLuckyPatcher() {

        if (packageExists("com.dimonvideo.luckypatcher")) {
            return true;
        }
        if (packageExists("com.chelpus.lackypatch")) {
            return true;
        }
        if (packageExists("com.android.vending.billing.InAppBillingService.LACK")) {
            return true;
        }
        return false;
    }

    /**
     * getApplicationInfo throws for a package that is not installed; that and any other exception
     * is logged and counted as absent.
     */
    private boolean packageExists(String packageName) {
        try {
            ApplicationInfo info = mActivity.getApplicationContext().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return info != null;
        } catch (Exception e) {
            Log.e(e.getMessage());
            return false;
        }
    }
}
