/*
 * onCreateView gathers the views into arrays indexed by picture slot or by detail.
 * onActivityCreated loads the stored user, fills the form and makes each picture slot open a
 * choice of import source. The host activity starts the import screens, so it must pass their
 * results on to this fragment's onActivityResult, which writes the returned URL into the working
 * user and into the stored one. saveData copies the form into the working user before any request
 * goes out. The saving flag blocks a second save until the current one succeeds or fails.
 */
package com.evroren.lib.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.BaseFragment;
import com.evroren.lib.constants.IntentKeys;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.VelroTorUpdateHiddenFieldsRequest;
import com.evroren.lib.net.VelroTorUpdateHiddenFieldsResponse;
import com.evroren.lib.net.VelroTorUpdateUserRequestProcessor;
import com.evroren.lib.ui.facebook.FacebookAlbumActv;
import com.evroren.lib.ui.instagram.InstragramPhotosActv;
import com.evroren.lib.utils.image.AppLoadImage;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.velrotor.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edits the signed-in user's own profile: the pictures (imported from Facebook or Instagram into a
 * slot), the bio, roots, height and body type, and which Facebook details others see. Pictures are
 * saved by the import screens as they are picked; saveData sends the rest and closes the host with
 * RESULT_OK.
 */
public class UserProfileEditFragment extends BaseFragment {

    /**
     * Request code used for the import screens; onActivityResult ignores any other code.
     */
    public static final int REQUEST_IMPORT_PHOTO = 3008;
    /**
     * Result code and extra the import screens answer with.
     */
    public static final int RESULT_PHOTO_IMPORTED = 2;
    public static final String EXTRA_PHOTO_URL = "extra_photo_url";

    /**
     * The order must match showFields and the labels and values arrays in onActivityCreated: index
     * i in each refers to the same detail, so they must change together.
     */
    private static final String[] HIDEABLE_FIELDS = {"current_city", "home_town", "graduated_from", "working_at"};

    /**
     * The working copy that the form edits and saveData sends. It is null until onActivityCreated
     * and stays null when no stored user exists, which makes onActivityResult and saveData do
     * nothing.
     */
    private CurrentUser user;
    /**
     * The slot whose import is in progress; it is set when a source is chosen and read when the
     * result arrives.
     */
    private int currentPictureIndex;
    /**
     * True from the start of a save until saveFailed or a successful answer resets it; saveData
     * returns at once while it is set.
     */
    private boolean saving;

    private ImageView[] pictureViews;
    private EditText bio;
    private EditText height;
    private Spinner religion;
    private Spinner bodytype;
    /**
     * showFields[i] is the switch for HIDEABLE_FIELDS[i], and checked means the detail is shown to
     * others.
     */
    private CompoundButton[] showFields;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        // Slots 0 to 3 are prof01 to prof04, slot 4 the main picture: the indexes the import
        // screens and the upload take.
        pictureViews = new ImageView[]{
                (ImageView) v.findViewById(R.id.profile_edit_picture_0),
                (ImageView) v.findViewById(R.id.profile_edit_picture_1),
                (ImageView) v.findViewById(R.id.profile_edit_picture_2),
                (ImageView) v.findViewById(R.id.profile_edit_picture_3),
                (ImageView) v.findViewById(R.id.profile_edit_picture_main)};
        bio = (EditText) v.findViewById(R.id.profile_edit_bio);
        height = (EditText) v.findViewById(R.id.profile_edit_height);
        religion = (Spinner) v.findViewById(R.id.profile_edit_religion);
        bodytype = (Spinner) v.findViewById(R.id.profile_edit_bodytype);
        showFields = new CompoundButton[]{
                (CompoundButton) v.findViewById(R.id.profile_edit_show_current_city),
                (CompoundButton) v.findViewById(R.id.profile_edit_show_home_town),
                (CompoundButton) v.findViewById(R.id.profile_edit_show_graduated_from),
                (CompoundButton) v.findViewById(R.id.profile_edit_show_working_at)};
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        user = SettingManager.getInstance().getCurrentUser();
        // With no stored user the form stays blank and the picture slots get no click listeners.
        if (user == null) {
            return;
        }
        for (int i = 0; i < pictureViews.length; i++) {
            // A final copy, because the anonymous listener cannot capture the changing loop
            // variable.
            final int index = i;
            showPicture(index);
            pictureViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseImportSource(index);
                }
            });
        }
        bio.setText(user.getBio());
        height.setText(user.getHeight());
        bindChoice(religion, R.array.religions, user.getHowJew());
        bindChoice(bodytype, R.array.bodytypes, user.getBodytype());

        String[] labels = {getString(R.string.LivesIn), getString(R.string.From),
                getString(R.string.GraduatedFrom), getString(R.string.WorksAt)};
        String[] values = {user.getCurrent_city(), user.getHome_town(), user.getGraduated_from(), user.getWorking_at()};
        for (int i = 0; i < showFields.length; i++) {
            // A detail the profile does not hold has nothing to show or hide.
            if (TextUtils.isEmpty(values[i])) {
                showFields[i].setVisibility(View.GONE);
            } else {
                // labels[i] is used as a format with values[i] as its only argument, so each label
                // string needs a placeholder for the value to appear.
                showFields[i].setText(String.format(labels[i], values[i]));
                // Checked means shown, so a detail listed in the user's hidden fields starts
                // unchecked.
                showFields[i].setChecked(!isHidden(HIDEABLE_FIELDS[i]));
            }
        }
    }

    /**
     * The spinner lists the localized entries after an empty first one; the stored value is the
     * English entry at the same place.
     */
    private void bindChoice(Spinner spinner, int arrayId, String englishValue) {
        List<String> items = new ArrayList<>();
        items.add("");
        items.addAll(Arrays.asList(getResources().getStringArray(arrayId)));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        String[] english = PersistentData.getInstance().getEnglishStatuses(getActivity(), arrayId);
        // i + 1 skips the empty first item, so a match at english[2] selects position 3. The match
        // ignores case. With several matches the last one wins, and with none the selection stays
        // on the empty item.
        for (int i = 0; i < english.length; i++) {
            if (english[i].equalsIgnoreCase(englishValue)) {
                spinner.setSelection(i + 1);
            }
        }
    }

    private String readChoice(Spinner spinner, int arrayId) {
        int position = spinner.getSelectedItemPosition();
        // Position 0 (the empty item) or -1 (nothing selected) gives "", which clears the value.
        // Position 3 gives the English entry at index 2.
        return position < 1 ? "" : PersistentData.getInstance().getEnglishForStatus(getActivity(), arrayId, position - 1);
    }

    private boolean isHidden(String field) {
        // A null hidden list counts as nothing hidden.
        return user.getHidden_fields() != null && user.getHidden_fields().contains(field);
    }

    private String getPicture(int index) {
        // Index 4, and any index outside 0 to 3, reads the main picture.
        switch (index) {
            case 0:
                return user.getProf01();
            case 1:
                return user.getProf02();
            case 2:
                return user.getProf03();
            case 3:
                return user.getProf04();
            default:
                return user.getProfile_pic_url();
        }
    }

    /**
     * Static and given its target, so it can write both the working user and the stored one with
     * the same slot rule as getPicture.
     */
    private static void setPicture(CurrentUser target, int index, String url) {
        switch (index) {
            case 0:
                target.setProf01(url);
                break;
            case 1:
                target.setProf02(url);
                break;
            case 2:
                target.setProf03(url);
                break;
            case 3:
                target.setProf04(url);
                break;
            default:
                target.setProfile_pic_url(url);
                break;
        }
    }

    private void showPicture(int index) {
        String url = getPicture(index);
        // A URL containing "default" counts as no picture, so the slot is left empty and nothing
        // is loaded.
        if (!TextUtils.isEmpty(url) && !url.contains("default")) {
            AppLoadImage.getInstance().loadImage(url, pictureViews[index], false);
        } else {
            // Clears any image left from an earlier load into this slot.
            pictureViews[index].setImageDrawable(null);
        }
    }

    /**
     * The import screen picks, crops and uploads a photo for the slot, and answers with its URL.
     */
    private void chooseImportSource(final int index) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.profile_edit_import_title)
                .setItems(R.array.profile_edit_import_sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Remembered so onActivityResult knows which slot the returned URL belongs
                        // to, because that handler reads no slot from the result.
                        currentPictureIndex = index;
                        // Item 0 of the sources array opens the Facebook albums, and any other
                        // item opens Instagram.
                        Intent intent = new Intent(getActivity(), which == 0 ? FacebookAlbumActv.class : InstragramPhotosActv.class);
                        intent.putExtra(IntentKeys.PROFILE_EDIT_CURRENT_PICTURE_INDEX, index);
                        // Started from the host, which hands the result on to onActivityResult.
                        getActivity().startActivityForResult(intent, REQUEST_IMPORT_PHOTO);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every check must pass: the right request code, the import screens' own result code (not
        // RESULT_OK), a data intent and a loaded user.
        if (requestCode != REQUEST_IMPORT_PHOTO || resultCode != RESULT_PHOTO_IMPORTED || data == null || user == null) {
            return;
        }
        String url = data.getStringExtra(EXTRA_PHOTO_URL);
        // An empty URL leaves the slot as it was.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The server already holds the uploaded picture; the stored user follows it at once, so
        // it is kept even if the other edits are left unsaved.
        setPicture(user, currentPictureIndex, url);
        CurrentUser stored = SettingManager.getInstance().getCurrentUser();
        setPicture(stored, currentPictureIndex, url);
        SettingManager.getInstance().setCurrentUser(stored);
        // Reloads only the changed slot, reading it from the working user.
        showPicture(currentPictureIndex);
    }

    /**
     * Sends the hidden details (when they changed) and then the profile fields; on success the
     * stored user takes the server's answer and the host closes with RESULT_OK.
     */
    public void saveData() {
        // isAdded matters because getActivity and getString below need the fragment attached.
        if (saving || user == null || !isAdded()) {
            return;
        }
        // Copied so the later comparison is against the hidden list as it was before this save.
        final List<String> oldHidden = user.getHidden_fields() != null ? new ArrayList<>(user.getHidden_fields()) : new ArrayList<String>();
        // Text is trimmed, so a bio made only of spaces is sent empty.
        user.setBio(bio.getText().toString().trim());
        user.setHeight(height.getText().toString().trim());
        user.setHowJew(readChoice(religion, R.array.religions));
        user.setBodytype(readChoice(bodytype, R.array.bodytypes));
        final List<String> hidden = new ArrayList<>();
        for (int i = 0; i < showFields.length; i++) {
            // A visible switch decides by its state, where unchecked means hidden. A gone switch
            // belongs to a detail the profile lacks, and that detail keeps its old state: a
            // missing home_town that was hidden stays hidden.
            if (showFields[i].getVisibility() == View.VISIBLE ? !showFields[i].isChecked() : oldHidden.contains(HIDEABLE_FIELDS[i])) {
                hidden.add(HIDEABLE_FIELDS[i]);
            }
        }
        // From here on, user holds the form's values whether or not the requests below succeed.
        user.setHidden_fields(hidden);

        // Set before any request goes out, so a second tap while the loading view shows returns at
        // the top.
        saving = true;
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.showFullScreenLoading(getString(R.string.updating_message));
        // List equals compares in order, so the same fields stored in a different order count as a
        // change and are sent again.
        if (hidden.equals(oldHidden)) {
            saveProfile(activity);
            return;
        }
        // The list is sent as one comma-joined string, so home_town and working_at become
        // "home_town,working_at".
        activity.getSpiceManager().execute(new VelroTorUpdateHiddenFieldsRequest(TextUtils.join(",", hidden), activity),
                new RequestListener<VelroTorUpdateHiddenFieldsResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        saveFailed(activity);
                    }

                    @Override
                    public void onRequestSuccess(VelroTorUpdateHiddenFieldsResponse response) {
                        // Only status "ok" moves on to the profile save. A null answer or any
                        // other status ends the save as a failure, and the profile is not sent.
                        if (response != null && "ok".equals(response.getStatus())) {
                            saveProfile(activity);
                        } else {
                            saveFailed(activity);
                        }
                    }
                });
    }

    private void saveProfile(final BaseActivity activity) {
        activity.getSpiceManager().execute(new VelroTorUpdateUserRequestProcessor(user, activity, true),
                new RequestListener<CurrentUserResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        saveFailed(activity);
                    }

                    @Override
                    public void onRequestSuccess(CurrentUserResponse response) {
                        // A reply counts only with status "ok" and a non-null payload.
                        if (response == null || !"ok".equals(response.getStatus()) || response.getPayload() == null) {
                            saveFailed(activity);
                            return;
                        }
                        // Later calls to getCurrentUser return what the server saved, including
                        // any changes it made.
                        SettingManager.getInstance().setCurrentUser(response.getPayload());
                        saving = false;
                        // The activity may have closed while the request ran; in that case only
                        // the stored user and the flag are updated.
                        if (!activity.isFinishing()) {
                            activity.hideFullScreenLoading();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                });
    }

    private void saveFailed(BaseActivity activity) {
        // Reset before the dialog, so the user can tap save again after closing it.
        saving = false;
        // No dialog is shown on a finishing activity, since that screen is going away.
        if (!activity.isFinishing()) {
            activity.hideFullScreenLoading();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.error)
                    .setMessage(R.string.errOccured)
                    .setPositiveButton(R.string.OK, null)
                    .show();
        }
    }
}
