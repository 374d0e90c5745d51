package com.velrotor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.evroren.lib.constants.NetworkConstants;
import com.velrotor.stubs.BranchStandIn;

import io.branch.referral.Branch;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * VelrotorApplication as Android starts it, named in robolectric.properties. Android grants the
 * install-time permissions and creates the content providers the manifest declares (the Facebook
 * and AccountKit init providers, the FileProvider) after the base context is attached and before
 * onCreate; Robolectric leaves both out, so this does them, lays out external storage as a device
 * does, then runs the app's own onCreate.
 * The served SDKs' outside services are not on this machine: Branch's calls go to its stand-in
 * through the SDK's network hook (Graph's through the FacebookGraphStandIn shadow), and any other
 * connection to a host off this machine is refused before it leaves.
 */
public class AndroidStartApplication extends VelrotorApplication {

    @Override
    public void onCreate() {
        refuseOutsideHosts();
        // As on a device, the public folders (DCIM, Pictures...) lie under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Android calls onServiceDisconnected only when a bound service dies, not on unbind.
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.VIBRATE);
        try {
            // A new process starts with FileProvider's folder cache empty; Robolectric keeps loaded
            // classes from test to test, each with its own storage folders.
            Field folders = FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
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
