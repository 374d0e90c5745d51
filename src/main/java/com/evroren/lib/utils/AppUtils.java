/*
 * Collects app-wide helpers reached through one lazily created instance: startup wiring of image
 * loading, ads, Branch and stored settings; parsing of dates, version strings and push text;
 * display, locale and country lookups; and email and share intents. profileShareUrl ties several
 * together, building a Branch link from parseAge and a localized status and handing the finished
 * message to shareAction. getEnglishFor keeps static caches of unlocalized string arrays that last
 * for the process. The other methods keep no state between calls.
 */
package com.evroren.lib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.manager.ad.AdManager;
import com.evroren.lib.utils.image.CrushImageLoader;
import com.velrotor.ui.R;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class AppUtils {
    /**
     * Return values of getUserMetricSystem: UNIT_METRIC for most countries, the private
     * UNIT_IMPERIAL for "US".
     */
    public static final int UNIT_METRIC = 1;
    private static final int UNIT_IMPERIAL = 2;
    /**
     * Static caches for getEnglishFor, shared by all callers: the first holds R.array.religions,
     * the second whatever other array id was read first.
     */
    private static String[] howJewEnglishStatuses;
    private static String[] bodyTypeEnglishStatuses;

    /**
     * The instance is created when SingletonHolder is first loaded, which happens on the first
     * call here.
     */
    public static AppUtils getInstance() {
        return AppUtils.SingletonHolder.INSTANCE;
    }

    /**
     * Starts the image loader and ad manager with the application context and Branch with the
     * Application itself, then resets two stored settings to -1 on every call.
     */
    public void initApp(Application context) {
        CrushImageLoader.initImageLoader(context.getApplicationContext());
        AdManager.init(context.getApplicationContext());
        Branch.getAutoInstance(context);
        initDefaultShared();
    }

    private void initDefaultShared() {
        SettingManager.getInstance().setCurrentFeedUsersType(-1);
        SettingManager.getInstance().setSelectNavItemPos(-1);
    }

    /**
     * Accepts any text Double.parseDouble accepts, so "1e3", "-0.5" and " 7 " all count as
     * numeric; null and the empty string return false before parsing.
     */
    public boolean isNumeric(String str) {
        try {
            if (str == null || str.equals(""))
                return false;
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    public Locale getLocaleNotString(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Reads dob as month/day/year split on slashes; missing parts default to 1, 1 and 1900, and a
     * part that is not an integer throws NumberFormatException. Null returns 0.
     */
    public int parseAge(String dob) {
        int age = 0;
        if (dob != null) {
            StringTokenizer tk = new StringTokenizer(dob, "/");
            int month = 1;
            int day = 1;
            int year = 1900;
            if (tk.hasMoreElements()) {
                month = Integer.parseInt(tk.nextToken());
            }
            if (tk.hasMoreElements()) {
                day = Integer.parseInt(tk.nextToken());
            }
            if (tk.hasMoreElements()) {
                year = Integer.parseInt(tk.nextToken());
            }
            Calendar cal = Calendar.getInstance();
            int userDay = day;
            int userMonth = month;
            int userYear = year;

            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH) + 1;
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            // Starts from the plain year difference and takes one off if this year's birthday is
            // still ahead: birth month 5 day 20 checked on month 5 day 10 has equal months and 20
            // > 10, so one year comes off.
            age = (int) ((currentYear - userYear));
            if (userMonth > currentMonth) {
                age--;
            } else if (userMonth == currentMonth) {
                if (userDay > currentDay) {
                    age--;
                }
            }
        }
        return age;
    }

    /**
     * Returns the shorter edge of the display size in pixels, so a 1080x1920 display gives 1080 in
     * either orientation.
     */
    public int getDisplayMinSide(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return Math.min(point.x, point.y);
    }

    public void sendEmail(Context context, String subject, String message, String email) {
        try {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; a null or
            // empty address leaves the recipient for the user to fill in.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            if (!TextUtils.isEmpty(email)) {
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            }
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, message);
            //use the chooser
            context.startActivity(Intent.createChooser(i, context.getString(R.string.Contact)));
        } catch (Exception e) {
            // Failures such as no app handling the intent are only logged, so callers see no
            // error.
            Log.e(e.getMessage());
        }
    }

    public void shareAction(Context context, String msg) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, msg);
            i.setType("text/plain");
            //use the chooser
            context.startActivity(Intent.createChooser(i, context.getString(R.string.ShareWithFriends)));
        } catch (Exception e) {
            Log.e(e.getMessage());
        }

    }

    /**
     * Any value other than "male", ignoring case, including null, maps to "male".
     */
    public String getOppositeGender(String gender) {
        return "male".equalsIgnoreCase(gender) ? "female" : "male";
    }

    /**
     * Returns the piece after the first colon of "sender: message" text, keeping its leading
     * space; since every colon splits, "a:b:c" gives "b". Null or text without a colon comes back
     * unchanged.
     */
    public String getMessageFromPush(String text) {
        if (text != null && text.contains(":")) {
            StringTokenizer tk = new StringTokenizer(text, ":");
            if (tk.hasMoreElements()) {
                tk.nextToken();

            }
            if (tk.hasMoreElements()) {
                text = tk.nextToken();
            }
        }

        return text;
    }

    /**
     * Takes the trimmed text before the first colon; null, no colon, or a colon at index 0 gives
     * an empty string.
     */
    public String getUserNameFromPush(String text) {
        String userName = "";

        if (text != null) {
            int index = text.indexOf(":");
            if (index > 0) {
                userName = text.substring(0, index).trim();
            }
        }

        return userName;
    }

    /**
     * Compares the package of the top activity in the first running task with this app's package,
     * ignoring case.
     */
    public boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        return (taskInfo != null && !taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName()));
    }

    /**
     * Same check as isAppInForeground, but against the top activity's class name.
     */
    public boolean isActivityInForeground(Context context, Class activityClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        return (taskInfo != null && !taskInfo.isEmpty() && taskInfo.get(0).topActivity.getClassName().equalsIgnoreCase(activityClass.getName()));
    }

    /**
     * Returns a string array in its unlocalized form, storing it in a static cache on the first
     * call so later calls skip the resource lookup.
     */
    public String[] getEnglishFor(Context context, int stringArrayRes) {
        // R.array.religions uses the first cache; any other id reads and fills the second.
        if (stringArrayRes == R.array.religions) {
            if (howJewEnglishStatuses != null && howJewEnglishStatuses.length > 0) {
                return howJewEnglishStatuses;
            }
        } else {
            if (bodyTypeEnglishStatuses != null && bodyTypeEnglishStatuses.length > 0) {
                return bodyTypeEnglishStatuses;
            }
        }

        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = context.getResources().getConfiguration();

        Locale defaultLocale = conf.locale;

        // Resources built with Locale.ROOT resolve to the default values folder, giving the
        // untranslated strings.
        conf.locale = Locale.ROOT; // load the default (unlocalized) resources
        res = new Resources(am, dm, conf);

        if (stringArrayRes == R.array.religions) {
            howJewEnglishStatuses = res.getStringArray(stringArrayRes);
        } else {
            bodyTypeEnglishStatuses = res.getStringArray(stringArrayRes);
        }

        // The saved locale is set back on conf once the array has been read.
        conf.locale = defaultLocale;
        res = new Resources(am, dm, conf);

        if (stringArrayRes == R.array.religions) {
            return howJewEnglishStatuses;
        }

        return bodyTypeEnglishStatuses;
    }

    /**
     * Parses the digits after the last dot: "2.4.17" gives 17, and a string with no dot is parsed
     * whole. A non-numeric tail yields -1 with a debug log; null throws NullPointerException.
     */
    public long getAppVersionCode(String appVersion) {
        long result;

        try {
            result = Long.parseLong(appVersion.substring(appVersion.lastIndexOf(".") + 1));
        } catch (NumberFormatException e) {
            Log.d("Error parsing version from server: " + appVersion);
            result = -1L;
        }

        return result;
    }

    /**
     * Collects the keys whose buttons are checked, in HashMap iteration order rather than
     * insertion order.
     */
    public ArrayList<String> getCheckedOptions(HashMap<String, CompoundButton> options) {
        ArrayList<String> results = new ArrayList<>();

        for (Map.Entry<String, CompoundButton> option : options.entrySet()) {
            String tab = option.getKey();
            if (option.getValue().isChecked()) {
                results.add(tab);
            }
        }

        return results;
    }

    /**
     * These checks compare the bundle's "type" string ignoring case; a missing type gives false.
     */
    public boolean isTypeNewMessage(Bundle data) {
        return "new_message".equalsIgnoreCase(data.getString("type"));
    }

    public boolean isTypeNewPaidMessage(Bundle data) {
        return "new_paid_message".equalsIgnoreCase(data.getString("type"));
    }


    public boolean isTypeNewMatch(Bundle data) {
        return "new_match".equalsIgnoreCase(data.getString("type"));
    }


    /**
     * Prefers the SIM country, then the network country unless the phone is CDMA, each taken only
     * as a two-letter code and lower-cased; otherwise falls back to the configuration locale's
     * country, which can be empty or upper-case.
     */
    public String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is
                    // available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            Log.d("Could not determine user country based on SIM");
        }

        return context.getResources().getConfiguration().locale.getCountry();
    }

    public int getUserMetricSystem(Context context) {
        // equalsIgnoreCase lets both the lower-case telephony code and the upper-case locale
        // country match "US".
        return getUserCountry(context).equalsIgnoreCase("US") ? UNIT_IMPERIAL : UNIT_METRIC;
    }

    public boolean isDevelopmentBuild() {
        return "release".equalsIgnoreCase("debug");
    }

    /**
     * age is a date-of-birth string run through parseAge for the title; status is mapped to its
     * localized R.array.religions entry for the description.
     */
    public void profileShareUrl(String id, String name, String age, String status, String avatarUrl, Activity activity) {
        String howJuString = PersistentData.getInstance().getLocalizedStatus(activity, R.array.religions, status);

        Calendar cal = Calendar.getInstance();
        // The shared content expires two days ahead, or two minutes when isDevelopmentBuild
        // returns true.
        cal.add(isDevelopmentBuild() ? Calendar.MINUTE : Calendar.DAY_OF_YEAR, 2);
        BranchUniversalObject buo = new BranchUniversalObject()
                .setTitle(name + ", " + parseAge(age))
                .setContentImageUrl(avatarUrl)
                .setCanonicalIdentifier(id)
                .setContentDescription(howJuString)
                .setContentExpiration(cal.getTime())
                .addContentMetadata("user_id", id)
                .addContentMetadata("created_at", (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")).format(new Date()));
        LinkProperties lp = new LinkProperties()
                .addControlParameter("$object_id", id);

        // Link creation is asynchronous; the share chooser opens from this callback once Branch
        // returns a URL.
        buo.generateShortUrl(activity.getApplicationContext(), lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                Log.i("Branch.io url: " + url);
                List<String> pathSegments = Uri.parse(url).getPathSegments();
                String branchUrl;
                // Keeps the last two path segments, so a URL ending in /a/b gives "a/b", or the
                // single segment when there is only one.
                if (pathSegments.size() > 1) {
                    branchUrl = pathSegments.get(pathSegments.size() - 2) + "/" + pathSegments.get(pathSegments.size() - 1);
                } else {
                    branchUrl = pathSegments.get(pathSegments.size() - 1);
                }
                // Fills R.string.ShareMessage with the name, the share URL built from branchUrl,
                // the app name and two emoji built from code points.
                String msg = String.format(activity.getString(R.string.ShareMessage), name,
                                           String.format(activity.getString(R.string.share_url), branchUrl),
                                           activity.getString(R.string.app_name),
                                           new String(Character.toChars(0x1F609)),
                                           new String(Character.toChars(0x1F60E)));
                AppUtils.getInstance().shareAction(activity, msg);
            }
        });
    }

    /**
     * From API 17 compares the full display size with the usable size, treating any shortfall in
     * width or height as room taken by a navigation bar; earlier versions assume soft keys unless
     * the device has a permanent menu key or a hardware back key.
     */
    @SuppressLint("ObsoleteSdkInt")
    public boolean hasSoftNavigationBar(Activity activity) {
        boolean hasSoftwareKeys = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display d = activity.getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

        } else {
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            hasSoftwareKeys = !(hasMenuKey || hasBackKey);
        }

        return hasSoftwareKeys;
    }

    /**
     * Reads the platform navigation_bar_height dimension in pixels, or 0 when the resource id is
     * not found; the value alone does not tell whether a bar is shown.
     */
    public int getSoftNavigationBarHeight(Activity activity) {
        int result = 0;
        Resources resources = activity.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * getMetrics gives the usable area, which can leave out space taken by system decorations,
     * unlike getRealMetrics in hasSoftNavigationBar.
     */
    public int getDisplayHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public int getDisplayWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Formats epoch milliseconds with the default locale and time zone.
     */
    public String millisecondsToDate(long ms, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(ms));
    }

    /**
     * From API 24 the legacy mode flag keeps the output of the older single-argument call.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    public String printKeyHash(Activity activity) {
        return "";
    }

    /**
     * Loaded on the first getInstance call, so creation is lazy and made thread-safe by class
     * initialization.
     */
    private static class SingletonHolder {

        private static final AppUtils INSTANCE = new AppUtils();
    }
}
