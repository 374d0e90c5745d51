/*
 * Lets the user pick one of their Facebook photos and returns it cropped. It first makes sure a
 * session with photo permission exists, then lists the user's albums with cover images and shows a
 * chosen album's photos in a grid. The picked photo goes to the crop helper, and the cropped
 * file's URL is returned as the activity result. Albums load in two stages: one Graph request for
 * the album list, then one picture request per album cover. A shared counter holds the list back
 * until every cover callback has run. The list and grid share one screen and one load spinner.
 */
package com.evroren.lib.ui.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.facebook.FBAlbum;
import com.evroren.lib.services.facebook.FacebookService;
import com.evroren.lib.ui.facebook.adapter.FacebookAlbumsAdapter;
import com.evroren.lib.ui.facebook.adapter.FacebookPhotosAdapter;
import com.evroren.lib.utils.crop.CropUtils;
import com.evroren.lib.utils.gson.AppGson;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velrotor.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumActv extends BaseActivity {

    private FacebookAlbumsAdapter adapterAlbums;
    private FacebookPhotosAdapter adapterPhotos;
    /**
     * Cover picture requests built while the album list is parsed; they are started only after
     * parsing, so the counter already holds the full total before any of them can finish.
     */
    private List<GraphRequest> albumCoverRequests;
    // Pending cover photo requests; the album list is shown once all of them have completed
    private volatile int countCoverRequests = 0;
    /**
     * Slot of the profile picture being replaced, read from the launching intent with a default of
     * 0 and passed on to the crop step.
     */
    private int profileIndexPicture;

    private ListView listview;
    private GridView gridView;
    private ProgressBar loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_albums_actv);
        getBundleExtra();
        initItems();
        addStartCenter();
        backAction();
    }

    private void getBundleExtra() {
        profileIndexPicture = getIntent().getIntExtra("com.velrotor.profile.edit.current_picture_index", 0);
    }

    private void initItems() {
        loadView = findViewById(R.id.load_view);
        listview = findViewById(R.id.listview);
        albumCoverRequests = new ArrayList<>();
        gridView = findViewById(R.id.gridview);
    }

    /**
     * Loads albums at once when a session exists; otherwise starts a login asking for user_photos.
     * The login result arrives later through onActivityResult, which forwards it to the same
     * callback manager, so registering after starting the login still receives it. Albums load
     * only if the granted permissions include photo access; cancel and error leave the screen
     * unchanged.
     */
    private void addStartCenter() {
        if (FacebookService.getInstance().hasSession()) {
            addGetAlbums();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Collections.singletonList("user_photos"));
            LoginManager.getInstance().registerCallback(FacebookService.getInstance().getCallbackFBManager(),
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if (FacebookService.getInstance().hasFBPhotoPermission()) {
                                addGetAlbums();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                        }
                    });
        }
    }

    private void addGetAlbums() {
        showLoad();
        Bundle params = new Bundle();
        // Only the fields the album model and adapter use are requested; cover_photo supplies the
        // id used for the later picture lookup.
        params.putString("fields", "name, count, cover_photo, source");

        new GraphRequest(FacebookService.getInstance().getAccessToken(),
                "/" + FacebookService.getInstance().getAccessToken().getUserId()
                        + "/albums",
                params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response != null) {
                    final List<FBAlbum> albums = new ArrayList<>();
                    JSONObject joMain = response.getJSONObject();
                    if (joMain != null && joMain.has("data")) {
                        JSONArray jaData = joMain.optJSONArray("data");

                        for (int i = 0; i < jaData.length(); i++) {
                            try {
                                JSONObject joAlbum = jaData.getJSONObject(i);
                                if (joAlbum != null) {
                                    // An entry that fails to parse or has no cover photo throws
                                    // here and is skipped by the catch below, so it adds no
                                    // request and does not count toward the pending total.
                                    FBAlbum album = AppGson.getInstance().getGson().fromJson(joAlbum.toString(), FBAlbum.class);
                                    if (album != null) {
                                        albumCoverRequests.add(getCoverPhotoUrlRequest(albums, album, album.getCoverPhoto().getId()));
                                        countCoverRequests++;
                                        albums.add(album);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // With no albums, or no data key, nothing will ever decrement the counter, so
                    // the empty list is shown right away.
                    if (countCoverRequests == 0) {
                        populateAlbumData(albums);
                    }
                }
                // Started only after the whole list is parsed and counted, so no callback can
                // bring the counter to zero while albums are still being added.
                for (GraphRequest request : albumCoverRequests) {
                    request.executeAsync();
                }
            }
        }).executeAsync();
    }

    /**
     * Builds, but does not start, a request for one album's cover picture; with redirect set to
     * false the endpoint answers with JSON whose data.url is stored on the album. Whatever the
     * outcome, the callback decrements the shared counter, and the call that reaches zero shows
     * the album list. With three albums the counter goes 3, 2, 1, 0, and only the third completion
     * populates the list.
     */
    private GraphRequest getCoverPhotoUrlRequest(@Nullable final List<FBAlbum> albums,
                                                 @Nullable final FBAlbum album, @Nullable final String coverId) {
        Bundle params = new Bundle();
        params.putString("type", "album");
        params.putBoolean("redirect", false);
        return new GraphRequest(FacebookService.getInstance().getAccessToken(), "/"
                + coverId + "/picture", params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    if (response.getError() == null) {
                        JSONObject joMain = response.getJSONObject();
                        if (joMain != null && joMain.has("data")) {
                            JSONObject respObj = joMain.getJSONObject("data");
                            if (respObj.has("url")) {
                                if (album != null) {
                                    album.setCoverUrl(respObj.getString("url"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                countCoverRequests--;
                if (countCoverRequests == 0) {
                    populateAlbumData(albums);
                }
            }
        });
    }

    /**
     * Creates the adapter on the first call and only refreshes it after that. Tapping an album
     * hides the list and loads that album's photos. Returns early if the activity is finishing.
     */
    private void populateAlbumData(@Nullable final List<FBAlbum> albums) {
        if (isFinishing() || albums == null) return;
        if (listview.getAdapter() == null) {
            adapterAlbums = new FacebookAlbumsAdapter(this, albums);
            listview.setAdapter(adapterAlbums);
        } else {
            adapterAlbums.notifyDataSetChanged();
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                listview.setVisibility(View.GONE);
                FBAlbum album = albums.get(position);
                addGetAlbumPhotoUrls(album.getId());
            }
        });
        hideLoad();
    }

    private void addGetAlbumPhotoUrls(String albumId) {
        showLoad();
        Bundle params = new Bundle();
        params.putString("fields", "images");
        // The large limit asks for an album's photos in a single page; no paging cursor is
        // followed.
        params.putInt("limit", 9999);

        new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/"
                        + albumId + "/photos",
                params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                List<String> urls = new ArrayList<>();
                if (response.getError() == null) {
                    try {
                        JSONObject joMain = response.getJSONObject();
                        if (joMain != null && joMain.has("data")) {
                            JSONArray jaData = joMain.optJSONArray("data");
                            for (int i = 0; i < jaData.length(); i++) {
                                // Only the first entry of each photo's images array is used as its
                                // URL; photos with an empty array are left out.
                                JSONArray jaImages = jaData.getJSONObject(i).getJSONArray("images");
                                if (jaImages.length() > 0) {
                                    urls.add(jaImages.getJSONObject(0).getString("source"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when the response has an error, so the grid then shows with no photos
                // and the spinner is hidden.
                populateData(urls);
            }
        }).executeAsync();
    }

    /**
     * Shows the photo grid with a fresh adapter on each call. Tapping a photo sends its URL and
     * the picture slot to the crop helper. On success the cropped file's URL is returned under
     * extra_photo_url with result code 2, and the activity closes. A failed crop leaves the grid
     * open.
     */
    private void populateData(@Nullable final List<String> albumPhotos) {
        if (isFinishing() || albumPhotos == null) return;
        gridView.setVisibility(View.VISIBLE);
        adapterPhotos = new FacebookPhotosAdapter(this, albumPhotos);
        gridView.setAdapter(adapterPhotos);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CropUtils.getInstance().addShowCrop(FacebookAlbumActv.this, albumPhotos.get(position),
                        profileIndexPicture, new CropUtils.ICropCallback() {
                            @Override
                            public void onSuccess(String urlFile) {
                                Intent i = new Intent();
                                i.putExtra("extra_photo_url", urlFile);
                                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                setResult(2, i);
                                finish();
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
            }
        });
        hideLoad();
    }

    private void showLoad() {
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoad() {
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }

    private void backAction() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook callback manager so the login started in addStartCenter
        // can complete.
        FacebookService.getInstance().getCallbackFBManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the spinner is visible. From the grid it returns to the album
        // list, and only from the list does it leave the activity.
        if (loadView.getVisibility() == View.VISIBLE) return;
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
