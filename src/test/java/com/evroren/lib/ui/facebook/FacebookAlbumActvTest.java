/*
 * One test gives a signed-in user a Facebook session and Graph data through FacebookGraphStandIn,
 * then starts the album screen for picture slot 1. It picks the only album and the only photo in
 * it, and confirms the crop dialog. It then checks the result the screen set and the profile URL
 * the server now holds.
 */
package com.evroren.lib.ui.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.evroren.lib.constants.IntentKeys;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.ui.SignedIn;
import com.facebook.AccessToken;
import com.velrotor.stubs.FacebookGraphStandIn;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FacebookAlbumActvTest {

    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
        FacebookGraphStandIn.reset();
    }

    /**
     * With a Facebook session holding user_photos, the albums and an album's photos come from
     * Graph; the photo picked for slot 1 is cropped, uploaded to prof02 and handed back with result 2.
     */
    @Test
    public void albumPhotoIsImportedIntoItsSlot() throws Exception {
        SignedIn dana = SignedIn.user();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1234", "fb-dana",
                Collections.singletonList("user_photos"), null, null, null, null, null));
        FacebookGraphStandIn.addAccount("fb-token", new JSONObject().put("id", "fb-dana").put("name", "Dana"));
        FacebookGraphStandIn.addAlbum("fb-token", "album1", "Trips", NetworkConstants.BASE_URL + "/media/gen/640x640/3366cc.jpg");
        AppDriver driver = new AppDriver();
        Intent request = new Intent(RuntimeEnvironment.getApplication(), FacebookAlbumActv.class)
                .putExtra(IntentKeys.PROFILE_EDIT_CURRENT_PICTURE_INDEX, 1);
        FacebookAlbumActv albums = driver.start(FacebookAlbumActv.class, request);

        ListView list = albums.findViewById(R.id.listview);
        // waitUntil polls until the album list holds exactly the one album added above.
        assertTrue(SignedIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        GridView grid = albums.findViewById(R.id.gridview);
        // A tap on the album replaces the list with that album's photos, and the grid is polled
        // the same way.
        assertTrue(SignedIn.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        grid.performItemClick(null, 0, 0);
        // The crop dialog opens only when cropReady holds, so the driver runs until then before
        // its select button is looked up.
        assertTrue(driver.until(SignedIn::cropReady));
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_select_btn).performClick();

        // The screen finishing is the sign that the upload has completed and the result has been
        // set.
        assertTrue(SignedIn.waitUntil(albums::isFinishing));
        assertEquals(2, shadowOf(albums).getResultCode());
        String url = dana.me().get("prof02").asText();
        assertTrue(url, url.startsWith("http"));
        assertEquals(url, shadowOf(albums).getResultIntent().getStringExtra("extra_photo_url"));
    }
}
