/*
 * Shows a shared chat location on a map with one titled marker. openScreen serialises the whole
 * Message to JSON and puts it in the intent. onCreate parses it back and requests the map
 * fragment's GoogleMap asynchronously. When onMapReady fires, the stored message is turned into a
 * marker and a camera position. Because the message is parsed in onCreate before getMapAsync is
 * called, it is already set by the time the map callback runs.
 */
package com.evroren.lib.ui.chat.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.gson.AppGson;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrotor.ui.R;

public class ChatPreviewLocationScreen extends BaseActivity implements OnMapReadyCallback {

    private Message message;
    private GoogleMap googleMap;

    public static void openScreen(@Nullable final Activity activity, @Nullable final Message message) {
        if (activity != null && AppConnection.hasConnection(false)) {
            Intent intent = new Intent(activity, ChatPreviewLocationScreen.class);
            // The message travels as a JSON string rather than a Parcelable, so Message only needs
            // to be Gson-serialisable; getBundleExtra reverses this with the same AppGson
            // instance.
            intent.putExtra("EXTRA_MESSAGE", AppGson.getInstance().objectToJson(message));
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_preview_location_screen);

        getBundleExtra();
        addInitToolbar();
        addInitItems();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Runs after onCreate, so message has already been read from the extras.
        addLocation(message);
    }

    private void getBundleExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String jsonEventItem = extras.getString("EXTRA_MESSAGE");
            // Gson returns null for a null JSON string, so a missing extra leaves message null,
            // and addLocation then skips drawing.
            message = AppGson.getInstance().getGson().fromJson(jsonEventItem, Message.class);
        }
    }

    private void addInitToolbar() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addInitItems() {
        // The layout must contain a SupportMapFragment with id map; otherwise the cast result is
        // null and getMapAsync throws.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void addLocation(@Nullable Message message) {
        // Without a message or metadata, the map stays at its default view with no marker.
        if (message != null && message.getMetadata() != null) {
            MessageMetadata messageMetadata = message.getMetadata();
            LatLng location = new LatLng(
                    messageMetadata.getLatitude(), messageMetadata.getLongitude());

            if (googleMap != null) {
                Marker marker = googleMap.addMarker(new MarkerOptions().position(location).title(messageMetadata.getName()));
                // Opening the info window immediately shows the place name without a tap.
                marker.showInfoWindow();
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning false keeps the Maps default behaviour for marker taps:
                        // centring on the marker and showing its info window.
                        return false;
                    }
                });

                CameraUpdate camUpdate = null;
                // Centres on the shared point at a fixed zoom of 12; moveCamera jumps there
                // without animation.
                CameraPosition camPos = new CameraPosition.Builder().target(location).zoom(12).build();
                if (camPos != null) {
                    camUpdate = CameraUpdateFactory.newCameraPosition(camPos);
                }
                if (camUpdate != null) {
                    googleMap.moveCamera(camUpdate);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
