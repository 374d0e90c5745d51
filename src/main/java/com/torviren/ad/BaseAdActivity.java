/*
 * Builds the ad screen in a fixed order inside onCreate. Display metrics are read first, so the
 * subclass's layout code can use scale and the display size. Then come the ad view and the bottom
 * bar, and then the close button, added last so it draws above them. Finally the content view is
 * set and an interstitial-show action goes out on the local broadcast manager. showClose touches
 * closeButton, so it must run only after onCreate, and posting it through handler keeps it on the
 * main thread.
 */
package com.torviren.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torviren.ad.model.BFIOInterstitalAd;

import java.io.IOException;
import java.io.InputStream;

/**
 * Full-screen ad activity: takes the ad from its intent, measures the display, lets the
 * subclass build the ad view and the bottom bar into mLayout, and adds the close button, which
 * shows once showClose runs. Interactive ads also get secondLayout for their exit screen. The
 * images it draws itself (icon.png, closeButton.png, closeButtonPressed.png) lie beside this
 * class on the class path.
 */
public abstract class BaseAdActivity extends Activity {

    /**
     * Intent extra key that carries the serialized ad; onCreate reads it back with
     * getSerializableExtra.
     */
    public static final String EXTRA_AD = "com.torviren.ad.extra.AD";

    // Sizes in dp; a subclass may lower them for small screens.
    protected int ACTION_HEIGHT_SIZE_DP = 40;
    protected int ACTION_WIDTH_SIZE_DP = 40;
    protected int ICON_HEIGHT_SIZE_DP = 26;
    protected int ICON_WIDTH_SIZE_DP = 164;
    protected int ICON_MARGIN = 8;
    protected int ACTION_MARGIN = 8;
    protected int BOTTOM_CONTAINER_PADDING = 6;

    protected BFIOInterstitalAd ad;
    protected FrameLayout mLayout;
    protected FrameLayout secondLayout;
    protected ImageView closeButton;
    /**
     * Set true only by showClose, so it tells whether the close button has been shown yet.
     */
    protected boolean closeButtonVisibility = false;
    /**
     * Bound to the main looper, so runnables posted here, such as showClose, may change views.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected float scale;
    protected int displayWidth;
    protected int displayHeight;
    protected int displayOrientation;

    // Whole seconds.
    protected int videoDuration;
    protected int firstQuartile;
    protected int secondQuartile;
    protected int thirdQuartile;

    protected Runnable showClose = new Runnable() {
        @Override
        public void run() {
            closeButton.setVisibility(View.VISIBLE);
            closeButtonVisibility = true;
        }
    };

    public abstract void setUpView(FrameLayout mLayout);

    public abstract void setUpViewInteractive(FrameLayout mLayout);

    public abstract void buildBottomLayout();

    public abstract void addCloseListener();

    public abstract void dismiss();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = (BFIOInterstitalAd) getIntent().getSerializableExtra(EXTRA_AD);
        loadDisplay();
        mLayout = new FrameLayout(this);
        if (ad.isInteractive()) {
            // Created before setUpViewInteractive so the subclass can fill it with the exit screen
            // while it builds mLayout.
            secondLayout = new FrameLayout(this);
            setUpViewInteractive(mLayout);
        } else {
            setUpView(mLayout);
        }
        buildBottomLayout();

        // States are matched in the order added: the not-pressed image is listed first, and the
        // pressed image only matches while the button is held.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_pressed}, getDrawableFromClassPath("closeButton.png"));
        states.addState(new int[]{android.R.attr.state_pressed}, getDrawableFromClassPath("closeButtonPressed.png"));
        closeButton = new ImageView(this);
        closeButton.setBackgroundDrawable(states);
        closeButton.setVisibility(View.GONE);
        // Size and margin are dp turned into pixels; with a density of 2.0 the button is 60 px
        // square and sits 20 px from the top right corner.
        int buttonSize = (int) (30 * scale);
        int margin = (int) (10 * scale);
        FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        buttonLayout.gravity = Gravity.RIGHT | Gravity.TOP;
        buttonLayout.setMargins(margin, margin, margin, margin);
        mLayout.addView(closeButton, buttonLayout);
        // Runs after the button is in place, since a subclass listener attaches to closeButton.
        addCloseListener();

        setContentView(mLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BFIOActivity.ACTION_INTERSTITIAL_SHOW));
    }

    /**
     * Reads the display size, density and orientation; called again after a configuration change.
     */
    protected void loadDisplay() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels per dp, used here and by subclasses to convert the dp sizes above.
        scale = metrics.density;
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        displayOrientation = getResources().getConfiguration().orientation;
    }

    protected int generateViewId() {
        return View.generateViewId();
    }

    /**
     * The name has no leading slash, so it resolves inside this class's package on the class path;
     * returns null if closing the stream throws.
     */
    protected Bitmap getBitmapFromClassPath(String name) {
        try (InputStream is = BaseAdActivity.class.getResourceAsStream(name)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Wraps the bitmap with the activity's resources so its target density follows the display's.
     */
    protected Drawable getDrawableFromClassPath(String name) {
        return new BitmapDrawable(getResources(), getBitmapFromClassPath(name));
    }
}
