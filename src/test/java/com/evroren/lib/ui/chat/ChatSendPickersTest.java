package com.evroren.lib.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.ui.ChatSendGif;
import com.evroren.lib.ui.ChatSendLocation;
import com.evroren.lib.ui.ChatSendSong;
import com.evroren.lib.net.place.NearbyPlace;
import com.evroren.lib.ui.chat.preview.ChatPreviewLocationScreen;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrotor.stubs.PlayServicesStandIn;
import com.google.gson.JsonObject;
import com.velrotor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** GIF, song and place: each found by search in its picker and sent into the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendPickersTest {

    private ChatTestSupport s;
    private ChatScreen chat;

    @Before
    public void setUp() {
        s = new ChatTestSupport();
        chat = s.openChat();
    }

    /** Types the words into the picker's search box and presses Enter, then waits until its list shows the answer. */
    private void search(BaseActivity picker, AdapterView<?> list, String words) {
        EditText box = picker.findViewById(R.id.txtSearchTerms);
        box.setText(words);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        s.driver.until(() -> shows(picker, list));
    }

    /** Whether the picker has no lookup under way and its list has items and has laid them out. */
    private static boolean shows(BaseActivity picker, AdapterView<?> list) {
        return picker.getSpiceManager().getRequestToLaunchCount() + picker.getSpiceManager().getPendingRequestCount() == 0
                && list.getAdapter() != null && list.getAdapter().getCount() > 0 && !list.isLayoutRequested();
    }

    private JsonObject lastSent() {
        return s.messages().getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void aGifFoundBySearchIsSent() {
        chat.findViewById(R.id.chat_gif_action).performClick();
        ChatSendGif picker = s.driver.waitFor(ChatSendGif.class);
        GridView grid = picker.findViewById(R.id.gifs_gridview);
        // The trending page, and the next page the grid asked for at its end, which is empty.
        s.driver.until(() -> shows(picker, grid));
        assertEquals(16, grid.getAdapter().getCount());

        search(picker, grid, "happy");
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(1), 1, -1);
        picker.findViewById(R.id.btnSendGif).performClick();
        s.waitForReplies(chat, 2);

        assertEquals(1, ChatTestSupport.rows(chat));
        JsonObject sent = lastSent();
        assertEquals(3, sent.get("type").getAsInt());
        assertEquals("g13", sent.getAsJsonObject("metadata").get("remote_id").getAsString());
    }

    @Test
    public void aSongFoundBySearchIsPreviewedAndSent() {
        chat.findViewById(R.id.chat_attach_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.attachment_spotify).performClick();
        ChatSendSong picker = s.driver.waitFor(ChatSendSong.class);
        GridView grid = picker.findViewById(R.id.songs_gridview);
        s.driver.until(() -> shows(picker, grid));
        assertEquals(5, grid.getAdapter().getCount());

        search(picker, grid, "rain");
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(2), 2, -1);
        String preview = NetworkConstants.BASE_URL + "/media/tone/349.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // As on a device, the player throws when called in a state that does not allow the call.
        ShadowMediaPlayer player = shadowOf(PersistentData.getInstance().getMediaPlayer());
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        picker.findViewById(R.id.ivSongControl).performClick();
        // A second tap while the preview is still preparing starts it over.
        picker.findViewById(R.id.ivSongControl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        picker.findViewById(R.id.btnSendSong).performClick();
        s.waitForReplies(chat, 2);

        JsonObject sent = lastSent();
        assertEquals(2, sent.get("type").getAsInt());
        assertEquals("Love in the Rain", sent.getAsJsonObject("metadata").get("song_name").getAsString());
    }

    @Test
    public void aPlaceFoundNearbyAndByNameIsSentAndShownOnItsMap() {
        PlayServicesStandIn.setLastLocation(32.0636, 34.7733);
        chat.findViewById(R.id.chat_attach_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.attachment_location).performClick();
        ChatSendLocation picker = s.driver.waitFor(ChatSendLocation.class);
        ListView places = picker.findViewById(R.id.listview);
        s.driver.until(() -> shows(picker, places));
        // The map looks at the device, and the places within a kilometre are listed, nearest first.
        assertEquals(32.0636, PlayServicesStandIn.lastMap().camera.target.latitude, 1e-6);
        assertEquals(2, places.getAdapter().getCount());
        assertEquals("Rothschild Wine Bar", ((NearbyPlace) places.getAdapter().getItem(0)).getName());

        search(picker, places, "gordon beach");
        assertEquals(1, places.getAdapter().getCount());
        // A found place moves the map there and lists what is near it; a tap on one previews it.
        places.performItemClick(null, 0, 0);
        s.driver.until(() -> shows(picker, places));
        assertEquals(32.0830, PlayServicesStandIn.lastMap().camera.target.latitude, 1e-6);
        places.performItemClick(null, 0, 0);
        assertEquals("Gordon Beach Bar", ((TextView) picker.findViewById(R.id.txtLocationName)).getText().toString());
        picker.findViewById(R.id.btnSendLocation).performClick();
        s.waitForReplies(chat, 2);

        JsonObject sent = lastSent();
        assertEquals(4, sent.get("type").getAsInt());
        assertEquals("Gordon Beach, Tel Aviv-Yafo", sent.getAsJsonObject("metadata").get("address").getAsString());
        RecyclerView rows = chat.findViewById(R.id.recycler_view);
        rows.getChildAt(0).findViewById(R.id.chat_map).performClick();
        s.driver.waitFor(ChatPreviewLocationScreen.class);
        shadowOf(Looper.getMainLooper()).idle();
        MarkerOptions marker = PlayServicesStandIn.lastMap().markers.get(0);
        assertEquals("Gordon Beach Bar", marker.getTitle());
        assertEquals(34.7676, marker.getPosition().longitude, 1e-6);
    }
}
