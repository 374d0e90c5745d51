// Stands in for Google Play services, which can't run here (there is no Play services app): the
// maps module that the served Maps SDK (17.0.0) loads from it, and the location service behind the
// served location API (15.0.1). Robolectric shadows, named in robolectric.properties, so the SDKs'
// own classes (MapFragment, MapView, GoogleMap, CameraUpdateFactory, GoogleApiClient.Builder,
// LocationServices.FusedLocationApi) run above them as they would on a device:
// - Maps: the module's entry (the SDK's internal loader, zzbz) hands the SDK delegates that draw
//   nothing: a plain frame for the map's view, and a map that keeps the markers put on it and where
//   its camera looks (lastMap()), calling back when ready.
// - Location: a GoogleApiClient that connects at once, and the fused provider's last location, which
//   a test sets (setLastLocation); the provider's implementation class is the SDK's zzq.
package com.velrotor.stubs;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PlayServicesStandIn {

    private static Location lastLocation;
    private static ShownMap lastMap;

    private PlayServicesStandIn() {
    }

    /** Where the fused location provider says the device last was. */
    public static void setLastLocation(double lat, double lng) {
        lastLocation = new Location("fused");
        lastLocation.setLatitude(lat);
        lastLocation.setLongitude(lng);
    }

    /** The map that a map fragment or view made last. */
    public static ShownMap lastMap() {
        return lastMap;
    }

    /** A map: the markers put on it and where its camera looks. */
    public static final class ShownMap {
        public final List<MarkerOptions> markers = new ArrayList<>();
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

        private Object invoke(Object proxy, Method m, Object[] args) {
            switch (m.getName()) {
                case "addMarker":
                    markers.add((MarkerOptions) args[0]);
                    return module(proxy, m, args);
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    Object update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    if (update instanceof CameraPosition) {
                        camera = (CameraPosition) update;
                    } else if (update instanceof LatLng) {
                        camera = new CameraPosition((LatLng) update, camera.zoom, camera.tilt, camera.bearing);
                    } else if (update instanceof Float) {
                        camera = new CameraPosition(camera.target, (Float) update, camera.tilt, camera.bearing);
                    }
                    return null;
                case "getCameraPosition":
                    return camera;
                default:
                    return module(proxy, m, args);
            }
        }
    }

    private static Object stub(Class<?> type, java.lang.reflect.InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * The module's answer to any call: a map fragment or view delegate with its own map, a camera
     * update or bitmap descriptor wrapping what it was made from, another delegate for any other
     * interface, and nothing or zero for the rest.
     */
    private static Object module(Object proxy, Method m, Object[] args) {
        Class<?> type = m.getReturnType();
        if (m.getDeclaringClass() == Object.class) {
            return m.getName().equals("equals") ? proxy == args[0]
                    : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "stand-in " + type.getName();
        }
        if (type == IMapFragmentDelegate.class || type == IMapViewDelegate.class) {
            final ShownMap map = new ShownMap();
            lastMap = map;
            final IGoogleMapDelegate mapDelegate = (IGoogleMapDelegate) stub(IGoogleMapDelegate.class, map::invoke);
            final Context context = args.length == 2 ? (Context) ObjectWrapper.unwrap((IObjectWrapper) args[0]) : null;
            final FrameLayout[] view = new FrameLayout[1];
            return stub(type, (p, dm, a) -> {
                switch (dm.getName()) {
                    case "onCreateView":
                        return ObjectWrapper.wrap(new FrameLayout(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) a[0])).getContext()));
                    case "getView":
                        if (view[0] == null) {
                            view[0] = new FrameLayout(context);
                        }
                        return ObjectWrapper.wrap(view[0]);
                    case "getMap":
                        return mapDelegate;
                    case "getMapAsync":
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                ((zzap) a[0]).zza(mapDelegate);
                            } catch (android.os.RemoteException e) {
                                throw new IllegalStateException(e);
                            }
                        });
                        return null;
                    default:
                        return module(p, dm, a);
                }
            });
        }
        if (type == IObjectWrapper.class) {
            return ObjectWrapper.wrap(args == null || args.length == 0 ? null : args[0]);
        }
        if (type.isInterface()) {
            return stub(type, PlayServicesStandIn::module);
        }
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        return type == boolean.class ? Boolean.FALSE : Array.get(Array.newInstance(type, 1), 0);
    }

    /** The Maps SDK's loader of the maps module from Play services. */
    @Implements(className = "com.google.android.gms.maps.internal.zzbz")
    public static class MapsModule {
        @Implementation
        protected static zze zza(Context context) {
            return (zze) stub(zze.class, PlayServicesStandIn::module);
        }
    }

    /** Builds a client that connects to the stand-in at once. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ApiClientBuilder {
        @RealObject
        private GoogleApiClient.Builder real;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
            callbacks.add(callback);
            return real;
        }

        @Implementation
        protected GoogleApiClient build() {
            return new Client(callbacks);
        }
    }

    /** The fused location provider's API (the SDK's zzq): the last location, once connected. */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class FusedLocation {
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return client.isConnected() ? lastLocation : null;
        }
    }

    /** A client of Play services that connects when asked, reporting on the main thread. */
    private static final class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        @Override public void connect() {
            new Handler(Looper.getMainLooper()).post(() -> {
                connected = true;
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(new Bundle());
                }
            });
        }

        @Override public void disconnect() {
            connected = false;
        }

        @Override public boolean isConnected() {
            return connected;
        }

        @Override public boolean isConnecting() {
            return false;
        }

        @Override public boolean hasConnectedApi(Api<?> api) {
            return connected;
        }

        @Override public ConnectionResult getConnectionResult(Api<?> api) {
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override public ConnectionResult blockingConnect() {
            throw new UnsupportedOperationException();
        }

        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override public void reconnect() {
            disconnect();
            connect();
        }

        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() {
            throw new UnsupportedOperationException();
        }

        @Override public void stopAutoManage(androidx.fragment.app.FragmentActivity activity) {
        }

        @Override public void registerConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
        }

        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) {
            return callbacks.contains(callback);
        }

        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.remove(callback);
        }

        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
