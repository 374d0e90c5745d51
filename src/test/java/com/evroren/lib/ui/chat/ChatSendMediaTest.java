/*
 * Checks that each kind of media sent from the chat reaches the server: a gallery photo sent
 * through the editor and then a sticker, a recorded video, and voice notes, one of which cannot be
 * recorded. Outside apps and hardware are replaced through Robolectric. The gallery becomes a
 * content provider, the camera writes the clip into the output file before the result is
 * delivered, decoders get registered metadata, and players get shadow media info. Each test waits
 * for the server replies, then checks the rows on screen and the stored messages, downloading
 * files to compare their bytes.
 */
package com.evroren.lib.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evroren.lib.ui.chat.adapter.util.ChatAdapterUtil;
import com.evroren.lib.ui.chat.send.ChatSendPhotoScreen;
import com.evroren.lib.ui.chat.send.ChatSendVideoScreen;
import com.velrotor.ui.AppConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrotor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Photo and sticker, video and voice note: each sent from the chat and stored by the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendMediaTest {

    /**
     * Fresh for each test, from the setup below.
     */
    private ChatTestSupport s;
    private ChatScreen chat;

    @Before
    public void setUp() {
        s = new ChatTestSupport();
        chat = s.openChat();
    }

    /** A microphone that another app holds: the recorder cannot start. */
    @Implements(MediaRecorder.class)
    public static final class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Every start of a MediaRecorder throws, as it does when the microphone is taken.
            throw new IllegalStateException("start failed");
        }
    }

    /** The gallery's media provider, which gives the file of the one picture it holds. */
    private static final class Gallery extends ContentProvider {
        /**
         * The file whose path every query returns.
         */
        private final File picture;

        Gallery(File picture) {
            this.picture = picture;
        }

        @Override public boolean onCreate() {
            return true;
        }

        /**
         * Expects the path column to be the one asked for: it returns a single row holding only
         * the picture's absolute path.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            rows.addRow(new Object[]{picture.getAbsolutePath()});
            return rows;
        }

        @Override public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are refused: nothing is inserted, deleted or updated.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void aGalleryPhotoGoesThroughTheEditorAndAStickerFollows() throws Exception {
        // The photo is written as an 800x600 JPEG into the public pictures folder, the path the
        // provider hands out.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        chat.findViewById(R.id.chat_camera_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_photo_library).performClick();
        // The gallery answers with its content address, whose file path the media provider gives.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The pick also sits in the application's queue of started activities, and taking it here
        // keeps it out of later reads of that queue.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The content address of image 1 in the external images table; the provider below answers
        // any query on it.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // Registered under the media store's authority, so the chat's query for the picked address
        // reaches Gallery.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(photo));
        // Delivers the pick as the gallery would, with the content address as the result data.
        shadowOf(chat).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));

        s.runForResult(chat);
        ChatSendPhotoScreen send = s.driver.waitFor(ChatSendPhotoScreen.class);
        send.findViewById(R.id.send_action).performClick();
        // Waiting here puts the photo ahead of the sticker on the server, which lists the newest
        // first: the sticker at 0, the photo at 1.
        s.waitForReplies(chat, 2);

        chat.findViewById(R.id.chat_attach_action).performClick();
        // Each dialog shows only after the main loop runs, and each click opens the next dialog,
        // so the latest dialog is fetched again each time.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.attachment_stickers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.stick_1).performClick();
        s.waitForReplies(chat, 3);

        assertEquals(2, ChatTestSupport.rows(chat));
        JsonArray onServer = s.messages().getAsJsonArray();
        assertEquals(2, onServer.size());
        JsonObject photoMeta = onServer.get(1).getAsJsonObject().getAsJsonObject("metadata");
        assertEquals(6, onServer.get(1).getAsJsonObject().get("type").getAsInt());
        // The 800x600 picture is stored at 500x375: its width is scaled to 500, and the height
        // becomes 600 * 500 / 800 = 375, keeping the 4:3 ratio.
        assertEquals(500, photoMeta.get("width").getAsInt());
        assertEquals(375, photoMeta.get("height").getAsInt());
        // The stored file is downloaded and decoded to confirm that the scaled image was uploaded,
        // not the original.
        byte[] stored = ChatTestSupport.download(photoMeta.get("remote_url").getAsString());
        assertEquals(500, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        JsonObject sticker = onServer.get(0).getAsJsonObject();
        // The sticker is sent as a png.
        assertEquals("png", sticker.getAsJsonObject("metadata").get("extension").getAsString());
    }

    @Test
    public void aRecordedVideoIsPlayedThenSent() throws Exception {
        // As on a device, the public folders lie in the external storage, and the file provider
        // learns its roots in this test's folders (each test has its own; a provider keeps the first
        // roots it saw for the process).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The temporary file the app records video into; the capture intent must name it through
        // the file provider.
        File video = AppConfig.getTempVideoFile();
        byte[] clip = ChatTestSupport.clip("mp42");
        // The device's decoders know the clip: 320x240, two seconds, its middle frame.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame at 1,000,000 microseconds is the middle of the 2000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1_000_000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The player can prepare the file: 2000 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps every shadow player created, so the last one can be checked after play.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        chat.findViewById(R.id.chat_camera_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_record_video).performClick();
        // The camera app records into the file that the address it is given names.
        ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // The camera is told to write to the file provider's content address for the temp file,
        // under the app's provider authority.
        assertEquals(FileProvider.getUriForFile(chat, "com.velrotor.ui.provider", video),
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The clip is written only after the intent, as a camera would write it while recording.
        // The result then carries no data, since the output was named beforehand.
        Files.write(video.toPath(), clip);
        shadowOf(chat).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);

        ChatSendVideoScreen send = s.driver.waitFor(ChatSendVideoScreen.class);
        send.findViewById(R.id.video_play_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last player created is the send screen's, and the play icon must have started it.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        send.findViewById(R.id.send_action).performClick();
        s.waitForReplies(chat, 2);

        assertEquals(1, ChatTestSupport.rows(chat));
        JsonObject sent = s.messages().getAsJsonArray().get(0).getAsJsonObject();
        // Type 7 is the video message. Its width of 320 comes from the registered decoder
        // metadata, and the downloaded bytes must equal the clip exactly.
        assertEquals(7, sent.get("type").getAsInt());
        assertEquals(320, sent.getAsJsonObject("metadata").get("width").getAsInt());
        assertArrayEquals(clip, ChatTestSupport.download(sent.getAsJsonObject("metadata").get("remote_url").getAsString()));
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aVoiceNoteThatCannotBeRecordedIsNotOffered() {
        // Opens the record dialog; recording begins when its hold button is pressed.
        chat.findViewById(R.id.chat_record_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View hold = ShadowDialog.getLatestDialog().findViewById(R.id.chat_record_progress);
        // The button is held for 2.5 s of main-loop time and then released, as in the recording
        // test, but here start throws, so nothing is recorded.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 0, 0, 0));
        // A long idle lets any delayed work left by the failed recording run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        // Nothing was recorded, so no clip waits to be sent and the record button stays.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_audio_visualizer_container).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_record_action).getVisibility());
    }

    @Test
    public void aVoiceNoteIsRecordedSentAndPlayedBack() throws Exception {
        File voice = AppConfig.getTempAudioFile();
        byte[] note = ChatTestSupport.clip("M4A ");
        // 2500 ms rounds down to 2 whole seconds, which gives 00:02 both on screen and in the
        // stored metadata.
        ShadowMediaMetadataRetriever.addMetadata(voice.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");

        chat.findViewById(R.id.chat_record_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View hold = ShadowDialog.getLatestDialog().findViewById(R.id.chat_record_progress);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The microphone fills the recorder's file while the button is held.
        Files.write(voice.toPath(), note);
        // The press and release times, 0 and 2500 ms, match the main-loop time idled between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Held 2.5 s: the label shows the whole seconds recorded.
        assertEquals("00:02", ((TextView) chat.findViewById(R.id.chat_audio_visualizer_duration)).getText().toString());

        // With a clip waiting, send sends the note instead of text.
        chat.findViewById(R.id.chat_send_action).performClick();
        s.waitForReplies(chat, 2);
        // Send shows again whenever the keyboard opens: a tap on it with the input empty sends no
        // clip again (a clip being sent shows a progress dialog until its row is added).
        chat.findViewById(R.id.chat_send_action).performClick();
        assertTrue(s.driver.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Still one row, so the second tap sent nothing.
        assertEquals(1, ChatTestSupport.rows(chat));

        JsonObject meta = s.messages().getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("metadata");
        assertEquals("00:02", meta.get("duration").getAsString());
        // The download address is the remote url plus "." and the extension, and the player below
        // is given the same address.
        String stored = meta.get("remote_url").getAsString() + "." + meta.get("extension").getAsString();
        assertArrayEquals(note, ChatTestSupport.download(stored));

        // Registers 2500 ms for that address so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored), new ShadowMediaPlayer.MediaInfo(2500, 0));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Plays the note in the first row, the only row there is.
        list.getChildAt(0).findViewById(R.id.chat_voice_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The player pauses other music once the note is prepared, and starts it.
        assertEquals("com.android.music.musicservicecommand.pause",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // When the note ends, its audio focus is given up; played again, the finished player
        // starts over, and keeps the focus that it asked for anew.
        ShadowAudioManager audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
        // The listener of the focus request made for the first play, kept to compare with the
        // later abandon.
        AudioManager.OnAudioFocusChangeListener first = audio.getLastAudioFocusRequest().listener;
        // 3000 ms passes the note's 2500 ms end, so completion runs and the focus is abandoned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(first, audio.getLastAbandonedAudioFocusListener());
        // The player lives in the mediaPlayer field of the ChatAdapterUtil singleton and is read
        // by reflection, so the same instance can be checked after the second play.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(ChatAdapterUtil.getInstance(), "mediaPlayer"));
        list.getChildAt(0).findViewById(R.id.chat_voice_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The last abandoned listener is still the first one, so the second play has not given up
        // the focus it asked for.
        assertEquals(first, audio.getLastAbandonedAudioFocusListener());
    }
}
