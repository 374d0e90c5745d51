package com.evroren.lib.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.evroren.lib.billing.PaidForTests;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SignedIn;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileVipTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void unpaid() {
        PaidForTests.unpaid();
    }

    private ProfileVip openFromSettings() {
        MainVelroTorActivity main = SignedIn.openSettings(driver);
        main.findViewById(R.id.settings_govip_button).performClick();
        return driver.start(ProfileVip.class, SignedIn.nextStarted());
    }

    /** Without a purchase the buy ends unpaid; the user stays non-VIP here and on the server. */
    @Test
    public void unpaidPurchaseChangesNothing() throws Exception {
        SignedIn dana = SignedIn.user();
        ProfileVip vip = openFromSettings();
        // The billing stand-in answers on the main thread, as the store's service binding would.
        shadowOf(Looper.getMainLooper()).idle();

        vip.findViewById(R.id.subscription_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(vip.isFinishing());
        assertEquals(0, SettingManager.getInstance().getCurrentUser().getIs_vip());
        assertEquals(0, dana.me().get("is_vip").asInt());
    }

    /**
     * A man over 35 in a Latin American country is sold the reduced over-35 product; once
     * bought, the purchase is registered (POST /v2/users/me/vip) and the user is VIP.
     */
    @Test
    public void boughtProductMatchesTheUserAndMakesHimVip() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        SignedIn sam = SignedIn.user("gender", "male", "birthday", "01/01/" + (year - 41));
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso("ar");
        List<String> bought = PaidForTests.sell();
        VelrotorServer.setPaidForTests(true);
        ProfileVip vip = openFromSettings();
        shadowOf(Looper.getMainLooper()).idle();

        vip.findViewById(R.id.subscription_buy).performClick();

        assertTrue(SignedIn.waitUntil(vip::isFinishing));
        assertEquals(vip.getString(R.string.vip_1_month_men_reduced_above_35), bought.get(0));
        assertEquals(1, SettingManager.getInstance().getCurrentUser().getIs_vip());
        assertEquals(1, sam.me().get("is_vip").asInt());
    }

    /** A purchase the server does not validate shows the validation error and makes no one VIP. */
    @Test
    public void purchaseRefusedByTheServerChangesNothing() throws Exception {
        SignedIn dana = SignedIn.user();
        PaidForTests.sell();
        ProfileVip vip = openFromSettings();
        shadowOf(Looper.getMainLooper()).idle();

        vip.findViewById(R.id.subscription_buy).performClick();
        assertTrue(SignedIn.waitUntil(() -> AppDriver.texts(vip).contains(vip.getString(R.string.purchase_validation_err_info))));

        assertFalse(vip.isFinishing());
        assertEquals(0, SettingManager.getInstance().getCurrentUser().getIs_vip());
        assertEquals(0, dana.me().get("is_vip").asInt());
    }

    /** A page asked for by its constant (undo, 4) is shown when incognito was bought and a page is left out. */
    @Test
    public void startPageFollowsThePagesOfThisUser() throws Exception {
        SignedIn.user().makeInvisible();
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class, new Intent());

        main.findViewById(R.id.layout_menu_oyvey).performClick();
        ProfileVip vip = driver.start(ProfileVip.class, SignedIn.nextStarted());

        ViewPager pager = vip.findViewById(R.id.subscription_view_pager);
        Fragment shown = vip.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.subscription_view_pager + ":" + pager.getCurrentItem());
        assertEquals(vip.getString(R.string.VIP4Title), ((TextView) shown.getView().findViewById(R.id.tvTitle)).getText().toString());
    }
}
