/*
 * Signs Dana in, gives her a match with Sam that holds one message from him, and adds Lee, who has
 * no match with her; each request class then runs against VelrotorServer and its decoded answer is
 * checked. Most requests go through answer, which runs them on a screen's spice manager and waits
 * for the result. GetMatchesRequest goes through AppRequestManager with its own callbacks. The
 * server state is built before the screen starts, so the first requests already see the match and
 * the message.
 */
package com.evroren.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.volley.Response;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.match.MatchResponse;
import com.evroren.lib.model.user.ChatMessage;
import com.evroren.lib.model.user.ChatResponse;
import com.evroren.lib.model.user.ChatSingleResponse;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.model.user.PaidNotificationsResponse;
import com.evroren.lib.model.user.PurchaseRegistrationStatusResponse;
import com.evroren.lib.net.server.AppRequestManager;
import com.evroren.lib.net.server.request.GetMatchesRequest;
import com.evroren.lib.ui.SignedIn;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestClassesTest {

    /**
     * Set in the test before answer is first called; answer dereferences it, so a call made before
     * the screen starts would throw a NullPointerException.
     */
    private BaseActivity activity;

    /** Runs a request on the activity's spice manager, as a screen would, and gives the server's answer. */
    private <T> T answer(SpiceRequest<T> request) {
        // The listener writes here and the wait below polls it. Null means no answer yet, so a
        // request whose success value is null would time out rather than pass.
        AtomicReference<T> result = new AtomicReference<>();
        activity.getSpiceManager().execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // A failure becomes an AssertionError that names the request class and carries the
                // SpiceException as its cause.
                throw new AssertionError(request.getClass().getSimpleName() + " failed", e);
            }

            @Override
            public void onRequestSuccess(T t) {
                result.set(t);
            }
        });
        // waitUntil gives false when it gives up, so assertTrue fails instead of returning a null
        // answer.
        assertTrue(SignedIn.waitUntil(() -> result.get() != null));
        return result.get();
    }

    /**
     * Every user made here has the same birthday; only the server id is returned, which is what
     * the requests and decide take.
     */
    private static String user(String name, String gender) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("displayName", name);
        profile.put("gender", gender);
        profile.put("birthday", "03/02/1992");
        return VelrotorServer.createUser(profile).id;
    }

    /**
     * The text is spliced into the JSON as it stands, so it must not contain a quote or a
     * backslash; type 1 is sent as given.
     */
    private static ChatMessage text(String text) throws Exception {
        return new ObjectMapper().readValue("{\"text\":\"" + text + "\",\"type\":1}", ChatMessage.class);
    }

    /** Each request class no screen calls yet gets its answer from the server. */
    @Test
    public void eachRequestGetsItsAnswer() throws Exception {
        SignedIn dana = SignedIn.user();
        String sam = user("Sam", "male");
        String lee = user("Lee", "male");
        // Sam likes Dana first, so Dana's own like completes the match; the match id is taken from
        // that second decide call.
        VelrotorServer.decide(sam, dana.account.id, true);
        String match = VelrotorServer.decide(dana.account.id, sam, true);
        VelrotorServer.postMessage(sam, match, "Shalom Dana");
        // The screen starts only after the server state exists, and its spice manager serves every
        // request passed to answer.
        activity = new AppDriver().start(ReferralScreen.class, new Intent());

        PaidNotificationsResponse unread = answer(new PaidNotificationsRequest(activity));
        // Sam's single message counts as the one regular unread notification.
        assertEquals(1, unread.getPayload().getNumber_regular());

        ChatResponse messages = answer(new MessagesRequestV2(match, activity, false, 50));
        // Sam's message is the only one in the match, so it comes first in the list.
        assertEquals("Shalom Dana", messages.getPayload().get(0).getText());
        ChatSingleResponse sent = answer(new PostMessageRequestV2(match, text("Shalom Sam"), activity));
        assertEquals("Shalom Sam", sent.getPayload().getText());

        // The paid flag is on only around the registration and is turned off again straight after,
        // so later requests see the server unpaid.
        VelrotorServer.setPaidForTests(true);
        PurchaseRegistrationStatusResponse tokens = answer(new RegisterPaymentRequest("receipt", "shalom_tokens", "GPA.1", "{}", activity));
        VelrotorServer.setPaidForTests(false);
        assertEquals("ok", tokens.getStatus());
        // Lee has no match with Dana; the test expects the paid post to still give "ok" and echo
        // the text.
        ChatSingleResponse paid = answer(new PostPaidMessageRequestV2(lee, text("Shalom Lee"), activity));
        assertEquals("ok", paid.getStatus());
        assertEquals("Shalom Lee", paid.getPayload().getText());

        CurrentUserResponse refreshed = answer(new VelroTorRefreshFacebookInfo(activity));
        assertEquals(dana.account.id, refreshed.getPayload().getObjectId());
        // The hidden fields go as one comma-separated string; reading Dana's record on the server
        // shows them stored as a list in the same order, so index 1 is working_at.
        VelroTorUpdateHiddenFieldsResponse hidden = answer(new VelroTorUpdateHiddenFieldsRequest("home_town,working_at", activity));
        assertEquals("ok", hidden.getStatus());
        assertEquals("working_at", dana.me().get("hidden_fields").get(1).asText());

        AtomicReference<MatchResponse> matches = new AtomicReference<>();
        // An error callback throws, so a failed call surfaces as an AssertionError instead of
        // leaving the wait below to time out.
        AppRequestManager.getInstance().startTask(new GetMatchesRequest(dana.account.id, 0, 20, matches::set,
                error -> { throw new AssertionError(error); }));
        assertTrue(SignedIn.waitUntil(() -> matches.get() != null));
        assertEquals("ok", matches.get().getStatus());
    }
}
