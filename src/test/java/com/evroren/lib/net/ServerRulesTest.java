/*
 * Checks rules that every screen's requests depend on, against VelrotorServer. A token is made
 * invalid by calling /users/me/logout directly with the stored access token, either before launch
 * or once the main screen is up. The app must then show a dialog, start nothing while it is open,
 * and after the positive button reach IntroActivity with the token cleared. Messages are read
 * through GetMessagesRequest on AppRequestManager in pages of two.
 */
package com.evroren.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessagesResponse;
import com.evroren.lib.net.server.AppRequestManager;
import com.evroren.lib.net.server.request.GetMessagesRequest;
import com.evroren.lib.ui.FeedSession;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SignedIn;
import com.evroren.lib.ui.chat.ChatTestSupport;
import com.evroren.lib.ui.login.IntroActivity;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.SignInFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules every screen's requests rest on: a refused token signs out, messages page newest first. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    @Test
    public void aTokenTheServerRefusesSignsTheUserOut() throws Exception {
        SignedIn.user();
        // The token is refused before the app starts, so the first request made at launch already
        // meets the refusal.
        SignInFixture.call(SettingManager.getInstance().getAccesToken(), "POST", "/users/me/logout", null);

        AppDriver driver = new AppDriver();
        driver.launch();
        assertTrue(SignedIn.waitUntil(ServerRulesTest::dialogShown));
        // While the user reads the dialog, the app goes nowhere behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Null means no activity was started while the dialog stayed open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Only the positive button leads on: IntroActivity opens and the stored access token is
        // cleared.
        assertNotNull(driver.waitFor(IntroActivity.class));
        assertNull(SettingManager.getInstance().getAccesToken());
    }

    @Test
    public void aTokenRefusedOnALaterScreenSignsOutToo() throws Exception {
        SignedIn.user();
        // Here the token is refused only after the main screen has started, so the refusal meets a
        // request from that screen and not from launch.
        FeedSession.locate();
        AppDriver driver = new AppDriver();
        driver.start(MainVelroTorActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainVelroTorActivity.class));
        SignInFixture.call(SettingManager.getInstance().getAccesToken(), "POST", "/users/me/logout", null);

        assertTrue(driver.until(ServerRulesTest::dialogShown));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(driver.waitFor(IntroActivity.class));
        assertNull(SettingManager.getInstance().getAccesToken());
    }

    /**
     * A dialog that has been dismissed, or one of another type, does not count.
     */
    private static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void messagesComeNewestFirstAPageAtATime() throws Exception {
        SignedIn.user();
        String dana = SettingManager.getInstance().getCurrentUser().getObjectId();
        String avi = VelrotorServer.createUser(ChatTestSupport.profile("Avi", "male", "female")).id;
        VelrotorServer.decide(dana, avi, true);
        String matchId = VelrotorServer.decide(avi, dana, true);
        // Posted in the order one, two, three, so "three" is the newest. With two messages to a
        // page, page 0 holds three then two, and page 1 holds only one.
        for (String text : new String[]{"one", "two", "three"}) {
            VelrotorServer.postMessage(avi, matchId, text);
        }

        assertEquals(List.of("three", "two"), page(matchId, 0));
        assertEquals(List.of("one"), page(matchId, 1));
    }

    private static List<String> page(String matchId, int page) {
        List<String> texts = new ArrayList<>();
        MessagesResponse[] answer = new MessagesResponse[1];
        AppRequestManager.getInstance().startTask(new GetMessagesRequest(matchId, page, 2,
                response -> answer[0] = response, error -> { }));
        // The one-element array lets the lambda store the response; it stays null until the
        // callback runs.
        assertTrue(SignedIn.waitUntil(() -> answer[0] != null));
        for (Message message : answer[0].getPayload()) {
            texts.add(message.getText());
        }
        return texts;
    }
}
