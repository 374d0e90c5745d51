package com.evroren.lib.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helpers of the settings area: a signed-in user on the stand-in server whose session the app
 * holds, as after a sign-in, and the server's view of that user.
 */
public final class SignedIn {

    public final VelrotorServer.Account account;

    private SignedIn(VelrotorServer.Account account) {
        this.account = account;
    }

    /** A fresh server with one user made from these profile fields (name, gender and age by default). */
    public static SignedIn user(Object... fields) throws IOException {
        AppDriver.startServers();
        VelrotorServer.reset();
        Map<String, Object> profile = new HashMap<>();
        profile.put("displayName", "Dana");
        profile.put("gender", "female");
        profile.put("birthday", "05/14/1994");
        profile.put("howJew", "Traditional");
        for (int i = 0; i < fields.length; i += 2) {
            profile.put((String) fields[i], fields[i + 1]);
        }
        SignedIn signedIn = new SignedIn(VelrotorServer.createUser(profile));
        SettingManager.getInstance().setAccesToken(signedIn.account.token);
        CurrentUserResponse me = new ObjectMapper().readValue(signedIn.get("/users/me").toString(), CurrentUserResponse.class);
        SettingManager.getInstance().setCurrentUser(me.getPayload());
        return signedIn;
    }

    /** Makes this user VIP on the server, as a validated purchase does, and in the stored session. */
    public SignedIn makeVip() throws IOException {
        return bought("/v2/users/me/vip");
    }

    /** Makes this user invisible on the server, as a validated incognito purchase does, and in the stored session. */
    public SignedIn makeInvisible() throws IOException {
        return bought("/users/me/invisible_subscribe");
    }

    private SignedIn bought(String registration) throws IOException {
        VelrotorServer.setPaidForTests(true);
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkConstants.BASE_URL + registration).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + account.token);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write("{\"product_id\":\"vip_for_tests\"}".getBytes(StandardCharsets.UTF_8));
        c.getInputStream().close();
        VelrotorServer.setPaidForTests(false);
        SettingManager.getInstance().setCurrentUser(new ObjectMapper().readValue(get("/users/me").toString(),
                CurrentUserResponse.class).getPayload());
        return this;
    }

    /** The server's answer to a GET with this user's token. */
    public JsonNode get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkConstants.BASE_URL + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + account.token);
        return new ObjectMapper().readTree(c.getInputStream());
    }

    /** Opens the main screen and, from its left menu, Settings. */
    public static MainVelroTorActivity openSettings(AppDriver driver) {
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class, new Intent());
        main.findViewById(R.id.layout_menu_settings).performClick();
        main.getFragmentManager().executePendingTransactions();
        return main;
    }

    /** Waits until the server's view of this user shows the field with the value. */
    public boolean serverShows(String field, String value) {
        return waitUntil(() -> {
            try {
                JsonNode node = me();
                for (String part : field.split("\\.")) {
                    node = node.path(part);
                }
                return value.equals(node.asText());
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** The user as the server holds it now. */
    public JsonNode me() throws IOException {
        return get("/users/me").get("payload");
    }

    /** Runs the main looper until the condition holds; tells whether it held. */
    public static boolean waitUntil(BooleanSupplier condition) {
        return AppDriver.idleUntil(condition);
    }

    /** Whether the crop dialog is up with the picked image loaded into its crop view. */
    public static boolean cropReady() {
        Dialog crop = ShadowDialog.getLatestDialog();
        CropImageView view = crop == null ? null : crop.findViewById(R.id.crop_image_view);
        return view != null && crop.isShowing() && view.getCroppedImage() != null;
    }

    /** The next activity the app started, once it has started one. */
    public static Intent nextStarted() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
