/*
 * Checks that each kind of media the other user sends opens its own preview. The messages are
 * posted to the server before the chat opens. By the positions used, the list shows them in
 * reverse order of sending: video at 0, GIF at 1, photo at 2. The open helper scrolls to a row,
 * clicks its media view and waits for the preview activity, and each preview is left with back
 * before the next one. Photo and GIF are judged by the drawable they load, video by the state of
 * its media player.
 */
package com.evroren.lib.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.ui.chat.preview.ChatPreviewGifScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewPhotoScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewVideoScreen;
import com.google.gson.JsonObject;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Each media row the other user sent opens its preview. */
@RunWith(RobolectricTestRunner.class)
public class ChatPreviewTest {

    /**
     * Assigned inside the test rather than in a setup method.
     */
    private ChatTestSupport s;

    /** The other user sends a message of a type with its metadata, as the app sends it. */
    private String receive(int type, JsonObject metadata) {
        // Builds the body as the app posts it: the match, the message type and its metadata.
        JsonObject m = new JsonObject();
        m.addProperty("match_id", s.matchId);
        m.addProperty("type", type);
        m.add("metadata", metadata);
        // Posted with the other user's token, so the message arrives from the other side. The
        // metadata the server stored comes back as a JSON string, which the video case reads for
        // its remote_url.
        return ChatTestSupport.call("POST", "/v2/message", s.other.token, m.toString())
                .getAsJsonObject().getAsJsonObject("payload").getAsJsonObject("metadata").toString();
    }

    private <T extends Activity> T open(ChatScreen chat, int position, int view, Class<T> preview) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Rows are bound only once on screen, so the list scrolls first and the loop runs until a
        // holder exists for that position; without this findViewHolderForAdapterPosition gives
        // null.
        list.scrollToPosition(position);
        AppDriver.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
        return s.driver.waitFor(preview);
    }

    @Test
    public void photoGifAndVideoOpenInTheirPreviews() {
        s = new ChatTestSupport();
        // A 300x200 bitmap is compressed to PNG and sent as base64 in the file field, with its
        // width and height alongside.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFE53935);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        JsonObject meta = new JsonObject();
        meta.addProperty("file", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        meta.addProperty("extension", "png");
        meta.addProperty("width", 300);
        meta.addProperty("height", 200);
        // Type 6 is the photo message type; the GIF goes as type 3 and the video as type 7.
        receive(6, meta);
        JsonObject gif = new JsonObject();
        JsonObject thumb = new JsonObject();
        // The GIF is given only by a thumbnail address on the base URL and a remote id, and its
        // preview must load a GifDrawable from it.
        thumb.addProperty("url", NetworkConstants.BASE_URL + "/media/gen/200x200/ffca28.gif");
        gif.add("thumbnail", thumb);
        gif.addProperty("remote_id", "g01");
        receive(3, gif);
        JsonObject video = new JsonObject();
        video.addProperty("file", Base64.encodeToString(ChatTestSupport.clip("mp42"), Base64.NO_WRAP));
        video.addProperty("extension", "mp4");
        // The video's stored address is kept because the player needs media info for that address
        // before playback.
        String videoUrl = new com.google.gson.JsonParser().parse(receive(7, video)).getAsJsonObject().get("remote_url").getAsString();

        ChatScreen chat = s.openChat();
        // Three rows, one per message sent.
        assertEquals(3, ChatTestSupport.rows(chat));

        ChatPreviewPhotoScreen photoScreen = open(chat, 2, R.id.chat_photo, ChatPreviewPhotoScreen.class);
        assertTrue(s.driver.until(() -> ((AppCompatImageView) photoScreen.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable));
        photoScreen.onBackPressed();
        ChatPreviewGifScreen gifScreen = open(chat, 1, R.id.chat_gif, ChatPreviewGifScreen.class);
        assertTrue(s.driver.until(() -> ((AppCompatImageView) gifScreen.findViewById(R.id.image)).getDrawable() instanceof GifDrawable));
        gifScreen.onBackPressed();

        // A shadow player needs media info for a source in order to prepare it. The clip is
        // registered at the server's address with a 600000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(videoUrl)), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every player created from here on, so the preview's player can be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        open(chat, 0, R.id.chat_video_play, ChatPreviewVideoScreen.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview's player, the first created after the listener was set, must be STARTED once
        // the main loop idles.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
