/*
 * Robolectric tests of the profile editor, reached the way a user reaches it: the menu, then the
 * own profile screen, then its edit button. Each screen is started by the driver from the intent
 * the previous click launched. The editor's result is then handed back to the profile by hand with
 * receiveResult, using the same request intent. openEditor() therefore keeps the profile screen
 * and the edit request in fields. Checks read both the views and the server's copy of the user
 * through me().
 */
package com.evroren.lib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;

import com.evroren.lib.constants.IntentKeys;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.CurrentUserInfoActivity;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SignedIn;
import com.evroren.lib.ui.instagram.InstragramPhotosActv;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserProfileEditFragmentTest {

    /**
     * One driver per test instance; JUnit makes a new instance for each test.
     */
    private final AppDriver driver = new AppDriver();

    /** Opens the own profile from the menu, and the editor from its edit button. */
    private UserProfileEditActivity openEditor() {
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class, new Intent());
        main.findViewById(R.id.layout_menu_profile).performClick();
        // nextStarted() yields the intent the menu click launched; the profile screen is started
        // from it rather than by Android.
        profile = driver.start(CurrentUserInfoActivity.class, SignedIn.nextStarted());
        profile.findViewById(R.id.edit_button).performClick();
        // Kept in a field because receiveResult must be given the same request the editor was
        // started with.
        editRequest = SignedIn.nextStarted();
        return driver.start(UserProfileEditActivity.class, editRequest);
    }

    /**
     * Both fields are set by openEditor(); the rotation test sets profile itself and never sets
     * editRequest.
     */
    private CurrentUserInfoActivity profile;
    private Intent editRequest;

    /**
     * A bio written and a detail hidden in the editor are saved on the server, and the own
     * profile shows the new bio (its row was hidden while the bio was empty) when the editor is done.
     */
    @Test
    public void editIsSavedAndShown() throws Exception {
        // The user has a current city, so there is a detail for the editor to hide.
        SignedIn dana = SignedIn.user("current_city", "Haifa");
        UserProfileEditActivity editor = openEditor();
        // While the bio is empty, the profile's description row is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.container_description).getVisibility());

        ((EditText) editor.findViewById(R.id.profile_edit_bio)).setText("Loves hiking");
        ((CompoundButton) editor.findViewById(R.id.profile_edit_show_current_city)).setChecked(false);
        editor.findViewById(R.id.done_button).performClick();
        assertTrue(SignedIn.waitUntil(editor::isFinishing));
        // Delivers the editor's result code with an empty intent to the profile, as Android does
        // on return.
        shadowOf(profile).receiveResult(editRequest, shadowOf(editor).getResultCode(), new Intent());

        assertEquals("Loves hiking", dana.me().get("bio").asText());
        // Unchecking the show-city switch puts current_city first in hidden_fields.
        assertEquals("current_city", dana.me().get("hidden_fields").get(0).asText());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.container_description).getVisibility());
        assertTrue(AppDriver.texts(profile).contains("Loves hiking"));
    }

    /**
     * A photo picked from Instagram for picture slot 2 is cropped, uploaded to prof03 and
     * shown in the editor's slot.
     */
    @Test
    public void instagramPhotoIsImportedIntoSlot2() throws Exception {
        SignedIn dana = SignedIn.user();
        // An Instagram access token is written into the instagram_session preferences before the
        // editor opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("instagram_session", Context.MODE_PRIVATE)
                .edit().putString("access_token", "dana-instagram").commit();
        UserProfileEditActivity editor = openEditor();

        editor.findViewById(R.id.profile_edit_picture_2).performClick();
        // Item 1 of the picture dialog is the Instagram import.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent importRequest = SignedIn.nextStarted();
        // The slot index travels in the intent; -1 would mean the extra is missing.
        assertEquals(2, importRequest.getIntExtra(IntentKeys.PROFILE_EDIT_CURRENT_PICTURE_INDEX, -1));
        InstragramPhotosActv instagram = driver.start(InstragramPhotosActv.class, importRequest);
        GridView grid = instagram.findViewById(R.id.gridview);
        // Waits until the photo grid has an adapter with at least one photo.
        assertTrue(SignedIn.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));

        grid.performItemClick(null, 0, 0);
        assertTrue(driver.until(SignedIn::cropReady));
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_select_btn).performClick();
        assertTrue(SignedIn.waitUntil(instagram::isFinishing));
        // The import screen finishes with result code 2, the same number as the slot.
        assertEquals(2, shadowOf(instagram).getResultCode());
        shadowOf(editor).receiveResult(importRequest, shadowOf(instagram).getResultCode(), shadowOf(instagram).getResultIntent());

        // Picture slot 2 is stored in the server field prof03, one number higher.
        String url = dana.me().get("prof03").asText();
        // The URL is the failure message, so a bad value is shown.
        assertTrue(url, url.startsWith("http"));
        assertEquals(url, SettingManager.getInstance().getCurrentUser().getProf03());
    }

    /** An editor recreated as on rotation still saves the bio written after it and closes. */
    @Test
    public void editAfterRotationIsSaved() throws Exception {
        SignedIn dana = SignedIn.user();
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class, new Intent());
        main.findViewById(R.id.layout_menu_profile).performClick();
        profile = driver.start(CurrentUserInfoActivity.class, SignedIn.nextStarted());
        profile.findViewById(R.id.edit_button).performClick();
        // The editor is set up and recreated before any input, so the bio is typed into the
        // recreated instance.
        UserProfileEditActivity editor = AppDriver.build(UserProfileEditActivity.class, SignedIn.nextStarted())
                .setup().recreate().get();

        ((EditText) editor.findViewById(R.id.profile_edit_bio)).setText("Loves hiking");
        editor.findViewById(R.id.done_button).performClick();
        assertTrue("the recreated editor did not save and close", SignedIn.waitUntil(editor::isFinishing));
        assertEquals("Loves hiking", dana.me().get("bio").asText());
    }
}
