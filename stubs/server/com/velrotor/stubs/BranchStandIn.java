// Stands in for Branch's link service (api.branch.io), which can't be had here. The served Branch
// SDK sends its session calls (install, open, close, logout) and short-link requests through the
// network layer its setBranchRemoteInterface hook takes; this layer answers them on this machine:
// a session for install/open, a short link under the Velrotor stand-in's /r/ path for url, and an
// empty success for the rest.
package com.velrotor.stubs;

import io.branch.referral.network.BranchRemoteInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public final class BranchStandIn extends BranchRemoteInterface {

    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private final String linkBase;

    /** linkBase: where short links point, e.g. the Velrotor stand-in's address. */
    public BranchStandIn(String linkBase) {
        this.linkBase = linkBase;
    }

    @Override
    public BranchResponse doRestfulGet(String url) {
        return new BranchResponse("{}", 200);
    }

    @Override
    public BranchResponse doRestfulPost(String url, JSONObject body) {
        try {
            JSONObject out = new JSONObject();
            int n = NEXT.getAndIncrement();
            if (url.endsWith("v1/install") || url.endsWith("v1/open")) {
                out.put("session_id", "session-" + n);
                out.put("identity_id", "identity-1");
                out.put("device_fingerprint_id", "device-1");
                out.put("link", linkBase + "/r/identity-1");
                out.put("data", "{\"+clicked_branch_link\":false,\"+is_first_session\":" + url.endsWith("install") + "}");
            } else if (url.endsWith("v1/url")) {
                out.put("url", linkBase + "/r/link-" + n);
            }
            return new BranchResponse(out.toString(), 200);
        } catch (JSONException e) {
            return new BranchResponse("{}", 500);
        }
    }
}
