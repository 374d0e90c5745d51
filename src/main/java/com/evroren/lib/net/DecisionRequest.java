/*
 * Posts a decision about another user or an ad and returns the parsed DecisionResponse. The
 * constructor turns the numeric decision code into a path ending. An ad decision also gets an ad
 * path prefix and sends the message, picture URL and name, while a user decision sends only the
 * target user id.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.DecisionResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class DecisionRequest extends CatchAuthErrorRequest<DecisionResponse> {
    public final static int CRUSH_REQUEST = 3;
    public final static int OY_VEY_REQUEST = 1;
    /**
     * Private, so other classes can ask for this decision only by passing the value 2 directly.
     */
    private final static int MAYBE_REQUEST = 2;

    private String urlEnding;
    private boolean isAd;
    private String mTargetUserId;

    private final String message;
    private final String profilePicUrl;
    private final String displayName;

    public DecisionRequest(String mTargetUserId, boolean isAd, String displayName, String message, String profilePicUrl, int requestToUse, Activity mActivity) {
        super(DecisionResponse.class, mActivity);
        this.mTargetUserId = mTargetUserId;
        this.isAd = isAd;
        this.message = message;
        this.profilePicUrl = profilePicUrl;
        this.displayName = displayName;
        // With isAd true, target "42" and CRUSH_REQUEST, the path is "/v2/ad/42/love". Without
        // isAd the same choice gives "/love".
        String adPathPrefix = isAd ? "/v2/ad/" + mTargetUserId : "";
        // Any code other than 1, 2 or 3 leaves urlEnding null, which is rejected when the request
        // runs rather than here.
        switch (requestToUse) {
            case OY_VEY_REQUEST:
                urlEnding = adPathPrefix + "/dislove";
                break;
            case MAYBE_REQUEST:
                urlEnding = adPathPrefix + "/maybe";
                break;
            case CRUSH_REQUEST:
                urlEnding = adPathPrefix + "/love";
                break;
        }
    }

    @Override
    public DecisionResponse _loadDataFromNetwork() throws Exception {
        if (urlEnding == null) {
            throw new Exception("Not a valid decision type!");
        }
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        HashMap<String, String> multiMap = new HashMap<>();
        // An ad body carries no user_id, and a user body carries none of the ad fields.
        if (isAd) {
            multiMap.put("message_text", message);
            multiMap.put("profile_pic_url", profilePicUrl);
            multiMap.put("name", displayName);
        } else {
            multiMap.put("user_id", mTargetUserId);
        }
        HttpEntity<HashMap<String, String>> requestEntity = new HttpEntity<>(multiMap, requestHeaders);
        return getRestTemplate().postForObject(NetworkConstants.BASE_URL + urlEnding, requestEntity, DecisionResponse.class);
    }

}
