/*
 * Lets a chat user pick a place on a map and send it as a place message. openScreen stores the
 * match user and send callback in static fields and starts the activity. onCreate wires the views
 * and requests the map, whose onMapReady builds a location client; its onConnected centers the
 * camera on the last known location and starts a nearby-places lookup. Dragging the map, emptying
 * the search box or tapping a search result reruns the nearby lookup at a new center, while the
 * Enter key runs a text search around the last center, and both fill the shared items list shown
 * in the sliding panel. Tapping a nearby place or the coordinates row opens a preview, and the
 * send button turns selectedPlace into a Message for the callback and closes the screen.
 */
package com.evroren.lib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.adapters.ChatSendLocationAdapter;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.net.place.NearbyPlace;
import com.evroren.lib.net.place.NearbyPlacesRequest;
import com.evroren.lib.net.place.NearbyPlacesResponse;
import com.evroren.lib.net.place.PlaceGeometry;
import com.evroren.lib.net.place.PlaceLocation;
import com.evroren.lib.net.place.SearchPlacesRequest;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.AnimatedLoaderIv;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.TextWatcherImpl;
import com.evroren.lib.ui.views.slidepanel.SlidingUpPanelLayout;
import com.evroren.lib.utils.KeyboardUtils;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.AppLoadImage;
import com.evroren.lib.utils.mapcontrol.MapTouchableSupport;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ErrorDialogFragment;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the map-ready, location-client and location-listener callbacks itself, so the same
 * instance is passed to getMapAsync and to the GoogleApiClient builder.
 */
public class ChatSendLocation extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Id given to the place built from raw coordinates in addCurrentLocationInfo, setting it apart
     * from places that came from a lookup.
     */
    public static final String PINPOINT_LOCATION = "PINPOINT_LOCATION";
    public static final String CHAT_USERNAME_KEY = "chat_username_key";
    /**
     * Request code handed both to the Play services resolution flow and to its error dialog in
     * onConnectionFailed.
     */
    private static final int GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Static so openScreen can hand them to the instance the system creates; they must be set
     * before startActivity, since onCreate reads matchUser and the send button reads
     * onSendActions.
     */
    private static IOnSendActions onSendActions;
    private static MatchUser matchUser;
    private GoogleMap googleMap;
    private TextView userLocation;
    GoogleApiClient mGoogleApiClient;

    private EditText searchTerms;
    private LinearLayout layoutSendCoords;
    private SlidingUpPanelLayout slidingLayout;
    private ListView listView;
    private AnimatedLoaderIv loader;
    /**
     * Places shown in the list, deduplicated by id through addNewPlaces; cleared at the start of
     * every nearby lookup or search and handed to the adapter by populateList.
     */
    private List<NearbyPlace> items;
    private NearbyPlacesRequest getPlacesRequest;
    private SearchPlacesRequest searchPlacesRequest;
    /**
     * Center of the latest nearby lookup; performSearch searches around it and does nothing while
     * it is still null, and emptying the search box reloads places around it.
     */
    private LatLng selectPosition;
    /**
     * Lookup radius passed to both request types, grown by one on each empty nearby answer and set
     * back to 1 after a non-empty one.
     */
    private int radius = 1;
    /**
     * Set once search results are listed, so the next list tap recenters the map on the place
     * instead of opening its preview.
     */
    private boolean isFromSearchResult;
    private FrameLayout previewContainer;
    private FrameLayout previewLoader;
    private ImageView previewClose;
    private ImageView previewLocation;
    private JTextView previewName;
    private JTextView previewAddress;
    private RatingBar previewRatting;

    private ChatSendLocationAdapter adapter;
    private ImageView clearSearch;
    /**
     * Place that the send button turns into a message; set by a list tap or by the coordinates
     * row.
     */
    private NearbyPlace selectedPlace;

    /**
     * Does nothing when activity is null or AppConnection reports no connection, so the statics
     * keep their previous values in that case.
     */
    public static void openScreen(@Nullable Activity activity, @Nullable MatchUser matchUser, @Nullable IOnSendActions onSendActions) {
        if (activity != null && AppConnection.hasConnection(false)) {
            ChatSendLocation.matchUser = matchUser;
            ChatSendLocation.onSendActions = onSendActions;
            Intent intent = new Intent(activity, ChatSendLocation.class);
            activity.startActivity(intent);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry even though the screen has a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.layout_chat_send_location);
        // setupItems must run first: every following call attaches listeners to views it looks up,
        // and it requests the map, whose callback drives the rest of start-up.
        setupItems();
        closeScreen();
        clearSearch();
        searchInputListener();
        itemClickAction();
        closePreview();
        sendLocation();
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The location client is built only once the map exists, because onConnected moves the
        // camera on googleMap.
        this.googleMap.setMyLocationEnabled(true);
        buildGoogleApiClient();
    }

    @Override public void onConnected(@Nullable Bundle bundle) {
        // Centers on the last known location and starts the first lookup, then installs the camera
        // listener that handles later drags.
        getCurrentLocation();
        mapLocationPiker();
    }

    @Override public void onConnectionSuspended(int i) {

    }

    @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // With a resolution, Play services runs its own recovery activity; otherwise its error
        // dialog is shown when one exists for the error code.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            int errorCode = connectionResult.getErrorCode();
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, GOOGLE_PLAY_SERVICES_CONNECTION_FAILURE_RESOLUTION_REQUEST);
            if (errorDialog != null) {
                ErrorDialogFragment errorFragment = ErrorDialogFragment.newInstance(errorDialog);
                errorFragment.show(getFragmentManager(), "Location Updates");
            }
        }
    }

    @Override public void onLocationChanged(Location location) {
        // Animates to the new position at zoom 17, the same zoom used for the first centering.
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17F).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    protected synchronized void buildGoogleApiClient() {
        // connect() is asynchronous, so the outcome arrives later in onConnected or
        // onConnectionFailed on this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    private void setupItems() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady on this activity later, not during onCreate.
        mapFragment.getMapAsync(this);
        userLocation = (TextView) findViewById(R.id.txtCoord);
        layoutSendCoords = (LinearLayout) findViewById(R.id.layoutSendCoord);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
        listView = (ListView) findViewById(R.id.listview);
        searchTerms = (EditText) findViewById(R.id.txtSearchTerms);
        clearSearch = (ImageView) findViewById(R.id.ivClearSearch);
        loader = (AnimatedLoaderIv) findViewById(R.id.loader);
        previewContainer = (FrameLayout) findViewById(R.id.container_preview);
        previewClose = (ImageView) findViewById(R.id.ivClosePreview);
        previewLocation = (ImageView) findViewById(R.id.ivPreviewLocation);
        previewLoader = (FrameLayout) findViewById(R.id.pbPreviewLocationLoader);
        previewName = (JTextView) findViewById(R.id.txtLocationName);
        previewAddress = (JTextView) findViewById(R.id.txtLocationAddress);
        previewRatting = (RatingBar) findViewById(R.id.rbRating);
        items = new ArrayList<>();
    }

    private void getCurrentLocation() {
        // getLastLocation can return null when no fix is cached; then the camera, coordinates row
        // and list stay as they are until a later camera change triggers a lookup.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            final LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17F).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            addCurrentLocationInfo(latLng);
            getPlaces(latlng);
        }
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void addCurrentLocationInfo(final LatLng latLng) {
        if (latLng != null) {
            userLocation.setText(String.format("%.6f", latLng.latitude) + ", " + String.format("%.6f", latLng.longitude));
            userLocation.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A tap on the text reuses the row's listener rather than building the place a
                    // second time.
                    layoutSendCoords.callOnClick();
                }
            });
            layoutSendCoords.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (latLng != null) {
                        // Builds a place with the same geometry shape a lookup result has, so
                        // openPreview and the send button treat raw coordinates like any other
                        // place.
                        selectedPlace = new NearbyPlace();
                        PlaceGeometry pg = new PlaceGeometry();
                        PlaceLocation pl = new PlaceLocation();
                        pl.setLat(latLng.latitude);
                        pl.setLng(latLng.longitude);
                        pg.setLocation(pl);
                        selectedPlace.setGeometry(pg);
                        selectedPlace.setVicinity(String.format("%.6f", latLng.latitude) + ", " + String.format("%.6f", latLng.longitude));
                        selectedPlace.setName(getString(R.string.google_place));
                        selectedPlace.setId(PINPOINT_LOCATION);
                        openPreview(selectedPlace);
                    }
                }
            });
        }
    }

    private void mapLocationPiker() {
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override public void onCameraChange(CameraPosition cameraPosition) {
                LatLng center = cameraPosition.target;
                // Reloads only when MapTouchableSupport reports that the map was touched and is
                // not being touched now.
                if (MapTouchableSupport.mapWasTouched() && !MapTouchableSupport.mapIsTouched()) {
                    double latitude = center.latitude;
                    double longitude = center.longitude;
                    LatLng latLng = new LatLng(latitude, longitude);

                    // Pending lookups for the previous center are cancelled before the new one
                    // starts, so they do not both fill items.
                    stopRequests();
                    addCurrentLocationInfo(latLng);
                    getPlaces(latLng);
                }
            }
        });
    }

    private void getPlaces(final LatLng position) {
        // Clears items and records position as selectPosition before the request, so results
        // belong to the latest center; a null position does nothing, which covers emptying the
        // search box before any location is known.
        if (position != null) {

            showLoader();
            items.clear();
            selectPosition = position;
            getPlacesRequest = new NearbyPlacesRequest(position.latitude, position.longitude, getString(R.string.google_maps_web_api_key), radius);

            // Runs through the spice manager from BaseActivity; the search request uses the same
            // cache key string.
            getSpiceManager().execute(getPlacesRequest, NearbyPlacesRequest.class.getSimpleName(), -1L, new RequestListener<NearbyPlacesResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // Callbacks are ignored once the activity is finishing, because its views may
                    // be going away.
                    if (!isFinishing()) {
                        hideLoader();
                    }
                }

                @Override
                public void onRequestSuccess(NearbyPlacesResponse result) {
                    if (!isFinishing()) {
                        // An empty answer retries the same position with a wider radius. For
                        // example, two empty answers in a row mean the third request uses radius
                        // 3, up to the places service's largest radius of 50 km. A non-empty
                        // answer, or an empty one at 50 km, resets the radius to 1.
                        if (result.getResults().isEmpty() && radius < 50) {
                            radius++;
                            getPlaces(position);
                        } else {
                            radius = 1;
                            // Results pass through addNewPlaces, so a place whose id is already in
                            // items is skipped.
                            for (NearbyPlace nearbyPlace : result.getResults()) {
                                addNewPlaces(nearbyPlace);
                            }
                            populateList();
                            // Markers are added for the whole list once the answer arrives.
                            addPlacesMarkers(items);
                        }
                    }
                }
            });
        }
    }

    private void performSearch() {
        // Searches the typed text around selectPosition with the current radius; results replace
        // the list and the panel is expanded to show them.
        if (selectPosition != null) {

            showLoader();
            KeyboardUtils.hideSoftKeyboard(this);
            searchTerms.clearFocus();
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            items.clear();
            // Logs the search to analytics before the request is sent.
            AnalyticsTrackers.getInstance().gaEvent("chat", "search place");

            searchPlacesRequest = new SearchPlacesRequest(searchTerms.getText().toString(), selectPosition.latitude, selectPosition.longitude, getString(R.string.google_maps_web_api_key), radius);

            getSpiceManager().execute(searchPlacesRequest, NearbyPlacesRequest.class.getSimpleName(), -1L, new RequestListener<NearbyPlacesResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (!isFinishing()) {
                        hideLoader();
                    }
                }

                @Override
                public void onRequestSuccess(NearbyPlacesResponse result) {
                    if (!isFinishing()) {
                        // A null answer or result list leaves items empty, yet populateList still
                        // runs so the loader is hidden. Unlike the nearby lookup, an empty answer
                        // is not retried and no markers are added.
                        if (result != null && result.getResults() != null) {
                            radius = 1;
                            for (NearbyPlace nearbyPlace : result.getResults()) {
                                addNewPlaces(nearbyPlace);
                            }
                        }
                        // Set even when nothing was found, so the next list tap takes the
                        // recentering path.
                        isFromSearchResult = true;
                        populateList();
                    }
                }
            });
        }
    }

    private void addNewPlaces(NearbyPlace place) {
        // Linear scan by id, so adding n places costs up to n squared comparisons; each item
        // already in the list needs a non-null id, because equals is called on it.
        boolean canBeAdded = true;
        for (NearbyPlace nearbyPlace : items) {
            if (nearbyPlace.getId().equals(place.getId())) {
                canBeAdded = false;
                break;
            }
        }
        if (canBeAdded) {
            items.add(place);
        }
    }

    private void populateList() {
        // Creates the adapter on the first call and afterwards passes the same items list to
        // updateList; the loader is hidden in both cases.
        if (listView.getAdapter() == null) {
            adapter = new ChatSendLocationAdapter(this, items);
            listView.setAdapter(adapter);
        } else {
            adapter.updateList(items);
        }
        hideLoader();
    }

    private void addPlacesMarkers(final List<NearbyPlace> results) {
        // Icons load asynchronously, so markers appear in whatever order their bitmaps arrive, and
        // a place whose icon never loads gets no marker.
        for (final NearbyPlace n : results) {
            AppLoadImage.getInstance().loadImageIntoSimpleTarget(n.getIcon(), new SimpleTarget<Bitmap>() {
                @Override public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        googleMap.addMarker(new MarkerOptions().position(new LatLng(n.getGeometry().getLocation().getLat(), n.getGeometry().getLocation().getLng())).icon(BitmapDescriptorFactory.fromBitmap(resource)));
                    }
                }
            });
        }
    }

    private void itemClickAction() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter supplies the tapped place, which also becomes selectedPlace for the
                // send button.
                selectedPlace = (NearbyPlace) adapter.getItem(position);
                // After a search, the first tap clears the flag, collapses the panel, jumps the
                // map to the place at zoom 17 and loads nearby places there; later taps open the
                // preview.
                if (isFromSearchResult) {
                    isFromSearchResult = false;
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    LatLng latlng = new LatLng(selectedPlace.getGeometry().getLocation().getLat(), selectedPlace.getGeometry().getLocation().getLng());
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLng(latlng);
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(17);
                    // The center moves at once and only the zoom is animated.
                    googleMap.moveCamera(center);
                    googleMap.animateCamera(zoom);
                    getPlaces(latlng);
                } else {
                    openPreview(selectedPlace);
                }
            }
        });
    }

    private void openPreview(NearbyPlace nearbyPlace) {
        // Shows the preview panel and its loader, then fills name, address and rating before the
        // static map image arrives.
        previewContainer.setVisibility(View.VISIBLE);
        previewLoader.setVisibility(View.VISIBLE);

        PlaceLocation location = nearbyPlace.getGeometry().getLocation();
        // Static map URL for the place's coordinates with size argument 600, built with the same
        // web key as the lookups.
        String url = NetworkConstants.getGoogleStaticMap(location.getLat(), location.getLng(), 600, getString(R.string.google_maps_web_api_key));

        previewName.setText(nearbyPlace.getName());
        previewAddress.setText(nearbyPlace.getVicinity());

        // The rating bar is shown only for a rating above zero.
        if (nearbyPlace.getRating() > 0) {
            previewRatting.setVisibility(View.VISIBLE);
            previewRatting.setRating(nearbyPlace.getRating());
        } else {
            previewRatting.setVisibility(View.GONE);
        }

        AppLoadImage.getInstance().loadImageAsBitmap(url, previewLocation, false, new com.bumptech.glide.request.RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                previewLoader.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                previewLoader.setVisibility(View.GONE);
                return false;
            }
        });
    }

    private void closePreview() {
        // Closing only hides the container; selectedPlace keeps its value, so the send button
        // still sends the last previewed place.
        previewClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                previewContainer.setVisibility(View.GONE);
            }
        });
    }

    private void sendLocation() {
        Button btnSend = (Button) findViewById(R.id.btnSendLocation);
        // Without a match user the button keeps its layout text.
        if (matchUser != null) {
            btnSend.setText(String.format(getString(R.string.SendTo), matchUser.getUserDisplayName()));
        }
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Builds a place-type message stamped with the current time, copying coordinates,
                // address and name from selectedPlace.
                Message message = new Message();
                message.setType(AppMessageType.MESSAGE_PLACE.getType());
                message.setCreatedAt(new Date());
                MessageMetadata messageMetadata = new MessageMetadata();
                messageMetadata.setLatitude(selectedPlace.getGeometry().getLocation().getLat());
                messageMetadata.setLongitude(selectedPlace.getGeometry().getLocation().getLng());
                messageMetadata.setAddress(selectedPlace.getVicinity());
                messageMetadata.setName(selectedPlace.getName());
                message.setMetadata(messageMetadata);
                // The screen finishes whether or not a callback was provided.
                if (onSendActions != null) {
                    onSendActions.onSendLocation(message);
                }
                finish();
            }
        });
    }

    private void searchInputListener() {

        // Emptying the field, by typing or through the clear button, collapses the panel and
        // reloads nearby places around the last center; any other text only shows the clear
        // button, and the search itself waits for the key listener below.
        searchTerms.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearSearch.setVisibility(View.GONE);
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    getPlaces(selectPosition);
                } else {
                    clearSearch.setVisibility(View.VISIBLE);
                }
            }
        });
        searchTerms.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Search or Enter starts a search; returning true consumes
                // that event.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void clearSearch(){
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Setting empty text fires the text watcher, which collapses the panel and reloads
                // nearby places.
                searchTerms.setText("");
            }
        });
    }

    private void closeScreen() {
        ImageView back = (ImageView) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void showLoader() {
        // The loader and list swap visibility; both helpers do nothing when the loader view is
        // missing.
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void hideLoader() {
        if (loader != null) {
            loader.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void stopRequests() {
        // Cancels the latest nearby and search requests kept in the fields.
        if (getPlacesRequest != null) {
            getSpiceManager().cancel(getPlacesRequest);
        }
        if (searchPlacesRequest != null) {
            getSpiceManager().cancel(searchPlacesRequest);
        }
    }

    private void finishAll() {
        stopRequests();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Pending lookups are cancelled so their callbacks do not outlive the screen, while the spice
     * manager still runs (BaseActivity.onStop stops it, and a stopped one refuses a cancel).
     */
    @Override protected void onStop() {
        finishAll();
        super.onStop();
    }

    @Override protected void onDestroy() {
        // Disconnects the location client from buildGoogleApiClient; the field stays null when the
        // map never became ready.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // The callback is cleared only when the screen is really finishing, so an instance
        // recreated after a configuration change can still send through it.
        if (isFinishing()) {
            onSendActions = null;
        }
        super.onDestroy();
    }
}
