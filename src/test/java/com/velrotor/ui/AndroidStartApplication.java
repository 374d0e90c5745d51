package com.velrotor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.evroren.lib.constants.NetworkConstants;
import com.velrotor.stubs.BranchStandIn;

import io.branch.referral.Branch;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * VelrotorApplication as Android starts it, named in robolectric.properties. Android grants the
 * install-time permissions and creates the content providers the manifest declares (the Facebook
 * and AccountKit init providers, the FileProvider) after the base context is attached and before
 * onCreate; Robolectric leaves both out, so this does them, then runs the app's own onCreate.
 * The served SDKs' outside services are not on this machine: Branch's calls go to its stand-in
 * through the SDK's network hook (Graph's through the FacebookGraphStandIn shadow), and any other
 * connection to a host off this machine is refused before it leaves.
 */
public class AndroidStartApplication extends VelrotorApplication {

    @Override
    public void onCreate() {
        refuseOutsideHosts();
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.VIBRATE);
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA)
                    .providers;
            if (providers != null) {
                for (ProviderInfo info : providers) {
                    Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                            .create(info);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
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
