package com.velrotor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.net.server.volley.AppVolleyManager;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.utils.status.AppCurrentActivityStatus;
import com.pusher.client.Pusher;
import com.pusher.client.connection.ConnectionState;
import com.velrotor.stubs.BranchStandIn;

import io.branch.referral.Branch;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * VelrotorApplication as Android starts it, named in robolectric.properties. Android grants the
 * install-time permissions and creates the content providers the manifest declares (the Facebook
 * and AccountKit init providers, the FileProvider) after the base context is attached and before
 * onCreate; Robolectric leaves both out, so this does them, lays out external storage as a device
 * does, then runs the app's own onCreate.
 * The served SDKs' outside services are not on this machine: Branch's calls go to its stand-in
 * through the SDK's network hook (Graph's through the FacebookGraphStandIn shadow), and any other
 * connection to a host off this machine is refused before it leaves.
 * Robolectric runs every test in one process and keeps the app's classes: each test starts with the
 * process-wide state a new process has, and when it ends, what it left running ends (afterTest).
 */
public class AndroidStartApplication extends VelrotorApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        refuseOutsideHosts();
        // As on a device, external storage is mounted and its public folders (DCIM, Pictures...) lie
        // under its root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Android calls onServiceDisconnected only when a bound service dies, not on unbind.
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        // As on a device without Google Play services, a bind to its advertising-ID service fails
        // (Robolectric would accept it and never connect, and the Facebook SDK's task would wait forever).
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.VIBRATE);
        try {
            // A new process starts with FileProvider's folder cache empty; Robolectric keeps loaded
            // classes from test to test, each with its own storage folders.
            ((Map<?, ?>) getField(null, FileProvider.class, "sCache")).clear();
            // Nor does it hold an earlier test's real-time connection, request queue, main-screen
            // menu or foreground state.
            setField(PusherServices.getInstance(), PusherServices.class, "pusher", null);
            setField(null, AppVolleyManager.class, "instance", null);
            BaseActivity.menu = null;
            Constructor<AppCurrentActivityStatus> status = AppCurrentActivityStatus.class.getDeclaredConstructor();
            status.setAccessible(true);
            setField(null, Class.forName(AppCurrentActivityStatus.class.getName() + "$Loader"), "INSTANCE",
                    status.newInstance());
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA)
                    .providers;
            if (providers != null) {
                for (ProviderInfo info : providers) {
                    Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                            .create(info);
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("a provider of the manifest could not be created", e);
        }
        super.onCreate();
        Branch.getInstance().setBranchRemoteInterface(new BranchStandIn(NetworkConstants.BASE_URL));
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Ends what the test left running, as the end of its process does: its screens and requests
     * (AppDriver), the Volley queue, the real-time connection, the image loader's threads and the
     * background tasks, whose results are let arrive.
     */
    @Override
    public void afterTest(Method method) {
        try {
            AppDriver.endTest();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException("the test's screens could not be ended", e);
        } finally {
            endBackgroundWork();
        }
    }

    private void endBackgroundWork() {
        try {
            AppVolleyManager volley = (AppVolleyManager) getField(null, AppVolleyManager.class, "instance");
            if (volley != null) {
                volley.getRequestQueue().cancelAll(request -> true);
                volley.getRequestQueue().stop();
            }
            Pusher pusher = (Pusher) getField(PusherServices.getInstance(), PusherServices.class, "pusher");
            if (pusher != null) {
                pusher.disconnect();
                if (!AppDriver.idleUntil(() -> pusher.getConnection().getState() == ConnectionState.DISCONNECTED)) {
                    throw new IllegalStateException("the real-time connection did not close");
                }
            }
            Glide.tearDown();
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (!AppDriver.idleUntil(() -> tasks.getActiveCount() == 0)) {
                throw new IllegalStateException("a background task of the test did not end");
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the test's work could not be ended", e);
        }
    }

    private static Object getField(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void setField(Object owner, Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private static void refuseOutsideHosts() {
        final ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if ("localhost".equals(host) || (host != null && host.startsWith("127."))) {
                    return system.select(uri);
                }
                System.out.println("[net] refused, not on this machine: " + uri);
                // A proxy on a closed local port: the connection fails here without a lookup.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
