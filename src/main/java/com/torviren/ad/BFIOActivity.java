/*
 * Shows a full-screen video interstitial ad, reports its playback and clicks through TrackingTask,
 * and announces show, dismiss, completed and clicked events through local broadcasts. setUpView or
 * setUpViewInteractive stack a VideoView, a loading spinner and a countdown label. The interactive
 * variant also pre-builds an exit screen in secondLayout. onStart starts playback, and onPrepared
 * computes quartile marks and starts a VideoProgressTracker thread. That thread polls the position
 * each second, fires quartile tracking and posts countdown text back to the UI thread through
 * handler. onCompletion either swaps in the exit screen or finishes. The exit screen, bottom bar,
 * close button and back key finish the activity.
 */
package com.torviren.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.torviren.ad.model.InteractiveElement;
import com.torviren.ad.task.TrackingTask;
import com.torviren.ad.task.TrackingTask.TrackingType;
import com.torviren.ad.utils.DrawableManager;
import com.torviren.ad.utils.Utils;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The three MediaPlayer listener interfaces let the VideoView call this activity when the video is
 * prepared, when it finishes and when it fails.
 */
public class BFIOActivity extends BaseAdActivity implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String ACTION_INTERSTITIAL_SHOW = "com.torviren.action.interstitial.show";
    public static final String ACTION_INTERSTITIAL_DISMISS = "com.torviren.action.interstitial.dismiss";
    public static final String ACTION_INTERSTITIAL_COMPLETED = "com.torviren.action.interstitial.completed";
    public static final String ACTION_INTERSTITIAL_CLICKED = "com.torviren.action.interstitial.clicked";
    /**
     * Receivers can register with this one filter to hear all four actions that
     * broadcastInterstitialAction sends.
     */
    public static final IntentFilter INTERSTITIAL_INTENT_FILTER = new IntentFilter();
    /**
     * Polling worker started in onPrepared and stopped in onCompletion and onDestroy; it is
     * replaced rather than reused if the video is prepared again.
     */
    private VideoProgressTracker videoProgressTracker;
    private ProgressBar progressBar;
    /**
     * Countdown label, updated once a second from the tracker thread by way of updateTextView.
     */
    private TextView progressTextView;
    /**
     * Row of action icons in the bottom bar; buildBottomLayout hides it, and onPrepared shows it
     * once the video can play.
     */
    private LinearLayout linearLayout;
    VideoView videoView = null;
    /**
     * Seconds remaining, written by the tracker thread and read on the UI thread by
     * updateTextView.
     */
    int sceondLeft;
    /**
     * Close button of the exit screen, created once and reused each time the exit screen is
     * rebuilt after a rotation.
     */
    protected ImageView closeButtonSecond;


    static {
        INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_SHOW);
        INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_DISMISS);
        INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_COMPLETED);
        INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_CLICKED);
    }

    /**
     * Any pause, such as leaving the app or the screen turning off, closes the ad instead of
     * resuming it later.
     */
    @Override
    protected void onPause() {
        finish();
        super.onPause();
    }

    /**
     * Builds three layers in mLayout: the centred full-size video, a spinner that stays visible
     * until onPrepared hides it, and the countdown label in the top-left corner.
     */
    @Override
    public void setUpView(FrameLayout mLayout) {
        mLayout.setBackgroundColor(Color.parseColor("#000000"));
        videoView = new VideoView(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        mLayout.addView(videoView, lp);

        progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams proLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        proLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(proLayoutParams);
        mLayout.addView(progressBar);
        progressTextView = new TextView(this);
        progressTextView.setTextColor(Color.parseColor("#ffffff"));
        progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        // Ten scaled units of margin; with scale 3 this is a 30 pixel inset on each side.
        int margin = (int) (5 * 2 * scale);
        FrameLayout.LayoutParams texLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        texLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        texLayoutParams.setMargins(margin,margin,margin,margin);

        progressTextView.setLayoutParams(texLayoutParams);
        mLayout.addView(progressTextView);

    }

    /**
     * Builds the same video stack as setUpView, and also builds the exit screen in secondLayout
     * for the current orientation so that onCompletion only has to show it.
     */
    @Override
    public void setUpViewInteractive(FrameLayout mLayout) {
        mLayout.setBackgroundColor(Color.parseColor("#000000"));
        secondLayout.setBackgroundColor(Color.parseColor("#000000"));
        videoView = new VideoView(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        mLayout.addView(videoView, lp);

        progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams proLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        proLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(proLayoutParams);
        mLayout.addView(progressBar);

        progressTextView = new TextView(this);
        progressTextView.setTextColor(Color.parseColor("#ffffff"));
        progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        int margin = (int) (5 * 2 * scale);
        FrameLayout.LayoutParams texLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        texLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        texLayoutParams.setMargins(margin,margin,margin,margin);

        progressTextView.setLayoutParams(texLayoutParams);
        mLayout.addView(progressTextView);
        // The exit screen is built for the current orientation. The background for the other
        // orientation is also requested now, so it has been fetched before a rotation rebuilds the
        // screen.
        if (displayOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            buildExitScreenLandscape();
            if (ad.getBackgroundPortrait() != null && ad.getBackgroundPortrait().getSrc() != null && !ad.getBackgroundPortrait().getSrc().equalsIgnoreCase(""))
                DrawableManager.getInstance().fetchDrawable(ad.getBackgroundPortrait().getSrc());
        } else {
            buildExitScreenPortrait();
            if (ad.getBackgroundLandscape() != null && ad.getBackgroundLandscape().getSrc() != null && !ad.getBackgroundLandscape().getSrc().equalsIgnoreCase(""))
                DrawableManager.getInstance().fetchDrawable(ad.getBackgroundLandscape().getSrc());
        }
    }
    /**
     * Puts the bundled icon.png in the bottom-left corner of the exit screen. Its size comes from
     * the ICON_* dp values times scale, so a smaller value set by buildBottomLayout also shrinks
     * it.
     */
    private void showICONSecondScreen() {
        ImageView icon = new ImageView(this);
        Bitmap bitmap = getBitmapFromClassPath("icon.png");
        icon.setImageBitmap(bitmap);

        int height = (int) (ICON_HEIGHT_SIZE_DP * scale);
        int width = (int) (ICON_WIDTH_SIZE_DP * scale);
        int margin = (int) (ICON_MARGIN * scale);

        FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(width, height);
        buttonLayout.gravity = Gravity.LEFT | Gravity.BOTTOM;
        buttonLayout.setMargins(margin, margin, margin, margin);
        secondLayout.removeView(icon);
        secondLayout.addView(icon, buttonLayout);
    }

    /**
     * Adds the close button to the top-right of the exit screen. The button shows
     * closeButtonPressed.png while pressed and closeButton.png otherwise. Clicking it finishes and
     * broadcasts a dismiss.
     */
    private  void  showCloseButtonSecondScreen() {

        // The drawable and view are built only once. Later calls only re-attach the same view,
        // which must be detached first because a view can have only one parent.
        if (closeButtonSecond == null) {

            // Set button states (pressed and normal)
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{-android.R.attr.state_pressed}, getDrawableFromClassPath("closeButton.png"));
            states.addState(new int[]{android.R.attr.state_pressed}, getDrawableFromClassPath("closeButtonPressed.png"));
            closeButtonSecond = new ImageView(this);
            closeButtonSecond.setBackgroundDrawable(states);
        }

        // A 30-unit square button with a 10-unit margin; with scale 3 this is 90 by 90 pixels,
        // inset by 30.
        int buttonSize = (int) (30 * scale);
        int margin = (int) (10 * scale);

        FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        buttonLayout.gravity = Gravity.RIGHT | Gravity.TOP;
        buttonLayout.setMargins(margin, margin, margin, margin);

        // The rebuild path clears secondLayout, so this removal matters only when the button is
        // still attached; re-adding an attached view would throw.
        secondLayout.removeView(closeButtonSecond);
        secondLayout.addView(closeButtonSecond, buttonLayout);
        closeButtonSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                broadcastInterstitialAction(ACTION_INTERSTITIAL_DISMISS);

            }
        });

    }


    /**
     * Lays out the exit screen in portrait as one column of action rows over a centre-cropped
     * background. Four rows fill the height, and any further rows continue below them.
     */
    private void buildExitScreenPortrait() {

        int layoutmarginTop = (int) (30 * scale);
        int layoutmargin = (int) (10 * scale);
        // Four rows share the height after eight row margins and two top margins. With
        // displayHeight 1920 and scale 3, this gives (1920 - 240 - 180) / 4 = 375 pixels per row
        // and a 300 pixel icon.
        int layoutHeight = (displayHeight - layoutmargin * 8 - layoutmarginTop * 2) / 4;

        int imageSize= (int) ((double) layoutHeight * 0.8);


        // The screen is rebuilt from scratch on every rotation, so earlier rows and backgrounds
        // are dropped first.
        secondLayout.removeAllViews();

        ImageView imageView = new ImageView(this);
        imageView.setId(generateViewId());

        // The background is fetched only when the ad has a non-empty portrait source; otherwise
        // the black background of secondLayout shows through.
        if(ad.getBackgroundPortrait()!=null && ad.getBackgroundPortrait().getSrc()!=null && !ad.getBackgroundPortrait().getSrc().equalsIgnoreCase("")) {
            DrawableManager.getInstance().fetchDrawableOnThread(ad.getBackgroundPortrait().getSrc(), imageView);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        secondLayout.addView(imageView, imageLayout);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.TOP;
        lp.setMargins((int) (40 * scale), layoutmarginTop,
                (int) (40 * scale), layoutmarginTop);

        RelativeLayout secondLayout_container = new RelativeLayout(this);

        secondLayout.addView(secondLayout_container, lp);

        RelativeLayout secondLayout_item;
        boolean firstItem = true;
        // ID of the previous row; each row after the first is placed BELOW it to stack the column.
        int lastLayoutId = 0;

        // Call actions ("CA") are skipped on devices with no phone radio, so they never show where
        // dialing cannot work.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        for (final InteractiveElement element : ad.getInteractiveElements()) {
            if(element.getType().equalsIgnoreCase("CA") && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                continue;

            secondLayout_item = new RelativeLayout(this);

            int id = generateViewId();
            secondLayout_item.setId(id);

            secondLayout_item.setBackgroundColor(Color.parseColor("#464646"));
            RelativeLayout.LayoutParams action_container_layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
            action_container_layout.setMargins(0, layoutmargin, 0, layoutmargin);
            if (!firstItem) {
                // RelativeLayout needs the earlier row's ID here; without the rule all rows would
                // overlap at the top.
                action_container_layout.addRule(RelativeLayout.BELOW,lastLayoutId);
            }
            secondLayout_container.addView(secondLayout_item, action_container_layout);

            ImageView bfioIcon = new ImageView(this);
            bfioIcon.setId(generateViewId());
            int margin = (int) (ACTION_MARGIN * scale);
            DrawableManager.getInstance().fetchDrawableOnThread(element.getIconUrl(), bfioIcon);

            RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(imageSize, imageSize);
            buttonLayout.setMargins(margin,0, margin, 0);
            buttonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            secondLayout_item.addView(bfioIcon, buttonLayout);

            TextView textView = new TextView(this);
            RelativeLayout.LayoutParams text_view_layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            text_view_layout.setMargins(layoutmargin,layoutmargin, layoutmargin, layoutmargin);
            text_view_layout.addRule(RelativeLayout.RIGHT_OF, bfioIcon.getId());
            text_view_layout.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            textView.setMaxLines(1);
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setText(element.getText());

            secondLayout_item.addView(textView, text_view_layout);

            // Only the icon reacts to clicks, not the row or its text. A call action opens the
            // dialer with the action URL, and any other type opens the URL with ACTION_VIEW. Both
            // paths broadcast a click, send actionClick tracking for this element and finish.
            bfioIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (element.getType().equalsIgnoreCase("ca")) {
                        Intent dial = new Intent();
                        dial.setAction(Intent.ACTION_DIAL);
                        dial.setData(Uri.parse(element.getActionUrl()));
                        finish();
                        startActivity(dial);
                        broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
                        Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element, getApplicationContext()));
                    } else {
                        Uri uri = Uri.parse(element.getActionUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
                        Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element, getApplicationContext()));
                        finish();
                    }
                }
            });
            // These update only for elements that were shown, so skipped call actions leave no
            // gaps in the column.
            firstItem = false;
            lastLayoutId = id;
        }

        showICONSecondScreen();
        showCloseButtonSecondScreen();
    }

    /**
     * Lays out the exit screen in landscape as a two-column grid of action tiles over the
     * landscape background. Each tile is half the width and half the available height.
     */
    private void buildExitScreenLandscape() {

        int layoutmarginTop = (int) (30 * scale);
        int layoutmargin = (int) (10* scale);
        // Two rows of tiles fill the height. With displayHeight 1080, displayWidth 1920 and scale
        // 3, each tile is (1920 - 120) / 2 = 900 by (1080 - 120 - 180) / 2 = 390 pixels, with a
        // 312 pixel icon.
        int layoutHeight = (displayHeight - layoutmargin * 4 - layoutmarginTop * 2) / 2;
        int layoutWidth = (displayWidth - layoutmargin * 4) / 2;

        int imageSize= (int) ((double) layoutHeight * 0.8);

        secondLayout.removeAllViews();

        ImageView imageView = new ImageView(this);
        imageView.setId(generateViewId());

        if(ad.getBackgroundLandscape()!=null && ad.getBackgroundLandscape().getSrc()!=null && !ad.getBackgroundLandscape().getSrc().equalsIgnoreCase(""))
            DrawableManager.getInstance().fetchDrawableOnThread(ad.getBackgroundLandscape().getSrc(), imageView);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        secondLayout.addView(imageView, imageLayout);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.TOP;
        lp.setMargins((int) (10 * scale), layoutmarginTop,
                (int) (10 * scale), layoutmarginTop);
        RelativeLayout secondLayout_container = new RelativeLayout(this);

        secondLayout.addView(secondLayout_container, lp);

        RelativeLayout secondLayout_item;
        boolean firstItem = true;
        int lastLayoutIdOdd = 0;
        int lastLayoutIdEven = 0;

        // Starts at 2 so that even counts land in the left column and odd counts in the right. It
        // is incremented only for shown elements, so skipped call actions do not break the
        // alternation.
        int ct=2;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        for (final InteractiveElement element : ad.getInteractiveElements()) {
            if(element.getType().equalsIgnoreCase("CA") && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                continue;

            secondLayout_item = new RelativeLayout(this);

            int id = generateViewId();
            secondLayout_item.setId(id);

            secondLayout_item.setBackgroundColor(Color.parseColor("#464646"));
            RelativeLayout.LayoutParams action_container_layout = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);

            action_container_layout.setMargins(0, layoutmargin, 0, layoutmargin);
            // Trace for four elements. With ct 2 the tile goes left with no rule, and with ct 3 it
            // goes right with no rule, forming the top row. With ct 4 the tile goes left BELOW the
            // first tile, and with ct 5 it goes right BELOW the second.
            if (ct % 2 == 0) {
                action_container_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if(!firstItem)
                    action_container_layout.addRule(RelativeLayout.BELOW,lastLayoutIdEven);
                lastLayoutIdEven = id;
            } else {
                action_container_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // ct equals 3 only for the first right-hand tile, which has no earlier right tile
                // to sit under.
                if (ct!=3) {
                    action_container_layout.addRule(RelativeLayout.BELOW, lastLayoutIdOdd);
                }
                lastLayoutIdOdd = id;
            }
            secondLayout_container.addView(secondLayout_item, action_container_layout);

            ImageView bfioIcon = new ImageView(this);
            bfioIcon.setId(generateViewId());
            int margin = (int) (ACTION_MARGIN * scale);
            DrawableManager.getInstance().fetchDrawableOnThread(element.getIconUrl(), bfioIcon);

            RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(imageSize, imageSize);
            buttonLayout.setMargins(margin,0, margin, 0);
            buttonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            secondLayout_item.addView(bfioIcon, buttonLayout);

            TextView textView = new TextView(this);
            RelativeLayout.LayoutParams text_view_layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            text_view_layout.setMargins(layoutmargin, layoutmargin, layoutmargin, layoutmargin);
            text_view_layout.addRule(RelativeLayout.RIGHT_OF, bfioIcon.getId());
            text_view_layout.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            textView.setMaxLines(1);
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setText(element.getText());

            secondLayout_item.addView(textView, text_view_layout);

            // Same click handling as the portrait screen: the dialer for call actions and
            // ACTION_VIEW for the rest, each followed by a click broadcast, actionClick tracking
            // and finish.
            bfioIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (element.getType().equalsIgnoreCase("ca")) {
                        Intent dial = new Intent();
                        dial.setAction(Intent.ACTION_DIAL);
                        dial.setData(Uri.parse(element.getActionUrl()));
                        finish();
                        startActivity(dial);
                        broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
                        Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element, getApplicationContext()));
                    } else {
                        Uri uri = Uri.parse(element.getActionUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
                        Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element, getApplicationContext()));
                        finish();
                    }
                }
            });
            firstItem = false;
            ct++;
        }
        showICONSecondScreen();
        showCloseButtonSecondScreen();
    }

    /**
     * The source is always the first media file. The duration and quartiles computed here are
     * overwritten in onPrepared, since VideoView reports a real duration only once the media is
     * prepared.
     */
    @Override
    protected void onStart() {
        videoView.setVideoURI(Uri.parse(ad.getMediaFiles().get(0)));
        videoView.requestFocus();
        videoView.start();
        videoDuration = videoView.getDuration() / 1000;
        // Whole seconds by integer division; a 30 second video gives marks at 7, 15 and 22.
        firstQuartile = videoDuration / 4;
        secondQuartile = videoDuration / 2;
        thirdQuartile = (videoDuration * 3) / 4;
        Log.d("BFIO", videoDuration + " " + firstQuartile + " " + secondQuartile + " " + thirdQuartile);
        super.onStart();
    }

    /**
     * Any playback error ends the ad as a dismissal. Returning true marks the error as handled, so
     * MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        broadcastInterstitialAction(ACTION_INTERSTITIAL_DISMISS);
        return true;
    }
    /**
     * Stops the tracker before reporting completion, so no quartile or countdown updates arrive
     * after the video ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        videoProgressTracker.stopThread();
        Utils.execute(new TrackingTask(ad, TrackingType.complete, getApplicationContext()));
        // Interactive ads replace the whole content view with the exit screen built earlier; other
        // ads close and broadcast completed.
        if(ad.isInteractive()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setContentView(secondLayout, lp);
        } else {
            finish();
            broadcastInterstitialAction(ACTION_INTERSTITIAL_COMPLETED);
        }
    }
    /**
     * Runs once the media is ready. It hides the spinner, computes the quartile marks from the
     * real duration, shows the action row, starts progress polling, and sends impression and start
     * tracking.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        progressBar.setVisibility(ProgressBar.GONE);
        videoDuration = videoView.getDuration() / 1000;
        firstQuartile = videoDuration / 4;
        secondQuartile = videoDuration / 2;
        thirdQuartile = (videoDuration * 3) / 4;

        if(linearLayout != null){
            linearLayout.setVisibility(LinearLayout.VISIBLE);
        }
        // The close button is shown one second after the ad's delay; a 5 second delay posts
        // showClose after 6000 ms.
        if (ad.isEnableClose()) {
            handler.postDelayed(showClose, ad.getDelay() * 1000+1000);
        }

        // Stops any tracker left from an earlier prepare, so only one polling thread runs at a
        // time.
        if(videoProgressTracker != null){
            videoProgressTracker.stopThread();
            videoProgressTracker = null;
        }

        videoProgressTracker = new VideoProgressTracker();
        new Thread(videoProgressTracker).start();

        Utils.execute(new TrackingTask(ad, TrackingType.impression, getApplicationContext()));
        Utils.execute(new TrackingTask(ad, TrackingType.start, getApplicationContext()));

        // Any touch event on the video, including the first press, opens the first click-through
        // URL when the ad has one. The handler then broadcasts a click, tracks it and finishes.
        // Returning false leaves the event unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!ad.getClickThrough().isEmpty()) {
                    Uri uri = Uri.parse(ad.getClickThrough().get(0));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
                    Utils.execute(new TrackingTask(ad, TrackingType.clickTracking, getApplicationContext()));
                    finish();
                }
                return false;
            }
        });
    }
    /**
     * Uses LocalBroadcastManager, so only receivers in this app process receive the event.
     */
    private void broadcastInterstitialAction(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    @Override
    public void addCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                broadcastInterstitialAction(ACTION_INTERSTITIAL_DISMISS);
            }
        });
    }
    /**
     * After a rotation, loadDisplay refreshes the dimensions that the builders read, and the exit
     * screen is then rebuilt for the new orientation. Non-interactive ads have no exit screen to
     * rebuild.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadDisplay();
        if(ad.isInteractive()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                buildExitScreenLandscape();
            } else {
                buildExitScreenPortrait();
            }
        }
    }
    /**
     * Builds a half-transparent bar at the bottom of the video. It holds the bundled icon on the
     * left and a row of action icons on the right.
     */
    @Override
    public void buildBottomLayout() {
        // Fixed at 1, so the size products below equal dp times scale.
        float densityScale = 1f;

        // Screens at most 480 pixels wide get smaller icons, margins and padding. These fields are
        // shared with showICONSecondScreen and the exit-screen builders, so those shrink as well.
        if(getResources().getDisplayMetrics().widthPixels <= 480) {
            ACTION_HEIGHT_SIZE_DP = 30;
            ACTION_WIDTH_SIZE_DP = 30;
            ICON_HEIGHT_SIZE_DP = 20;
            ICON_WIDTH_SIZE_DP = 126;
            ICON_MARGIN = 5;
            ACTION_MARGIN = 6;
            BOTTOM_CONTAINER_PADDING = 4;
        }
        RelativeLayout top_container = new RelativeLayout(this);
        FrameLayout.LayoutParams top_containerLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        top_containerLayout.gravity = Gravity.BOTTOM;
        int bottom_container_padding = (int) (BOTTOM_CONTAINER_PADDING * scale);
        top_container.setPadding(bottom_container_padding,bottom_container_padding,bottom_container_padding,bottom_container_padding);

        // ARGB value with alpha 0x80, which draws black at about half opacity.
        top_container.setBackgroundColor(0x80000000);

        ImageView bfioIcon = new ImageView(this);
        bfioIcon.setId(generateViewId());
        Bitmap bitmap = getBitmapFromClassPath("icon.png");
        bfioIcon.setImageBitmap(bitmap);

        int height = (int) (ICON_HEIGHT_SIZE_DP * scale * densityScale);
        int width = (int) (ICON_WIDTH_SIZE_DP * scale * densityScale);
        int margin = (int) (ICON_MARGIN * scale);

        RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(width, height);
        iconLayout.setMargins(margin, margin, margin, margin);

        iconLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        top_container.addView(bfioIcon, iconLayout);

        linearLayout = new LinearLayout(this);
        linearLayout.setId(generateViewId());
        RelativeLayout.LayoutParams action_container_layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        action_container_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        action_container_layout.setMargins(0, 0, (int) (scale * 5), 0);

        top_container.addView(linearLayout, action_container_layout);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // One icon per shown element, with call actions skipped on phone-less devices as on the
        // exit screen.
        for (final InteractiveElement element : ad.getInteractiveElements()) {
            if(element.getType().equalsIgnoreCase("CA") && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                continue;

            bfioIcon = new ImageView(this);
            bfioIcon.setId(generateViewId());

            height = (int) (ACTION_HEIGHT_SIZE_DP * scale * densityScale);
            width = (int) (ACTION_WIDTH_SIZE_DP * scale * densityScale);
            margin = (int) (ACTION_MARGIN * scale);

            DrawableManager.getInstance().fetchDrawableOnThread(element.getIconUrl(), bfioIcon);

            LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(width, height);
            buttonLayout.setMargins(margin, 0, margin, 0);

            // Same click handling as the exit-screen tiles: the dialer for call actions and
            // ACTION_VIEW otherwise, each followed by a click broadcast, actionClick tracking and
            // finish.
            bfioIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (element.getType().equalsIgnoreCase("ca")) {
                        Intent dial = new Intent();
                        dial.setAction(Intent.ACTION_DIAL);
                        dial.setData(Uri.parse(element.getActionUrl()));
                        finish();
                        startActivity(dial);
                        broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
                        Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element, getApplicationContext()));
                    } else {
                        Uri uri = Uri.parse(element.getActionUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        broadcastInterstitialAction(ACTION_INTERSTITIAL_CLICKED);
                        Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element, getApplicationContext()));
                        finish();
                    }
                }
            });

            linearLayout.addView(bfioIcon, buttonLayout);
            // Keeps the row hidden until onPrepared shows it, so the actions cannot be tapped
            // before the video can play.
            linearLayout.setVisibility(LinearLayout.GONE);
        }
        mLayout.removeView(top_container);
        mLayout.addView(top_container, top_containerLayout);
    }

    /**
     * Posted from the tracker thread through handler, because a TextView may only be changed on
     * the UI thread; with sceondLeft 18 it shows "Closing in 18 seconds".
     */
    protected Runnable updateTextView = new Runnable() {
        @Override
        public void run() {
            progressTextView.setText("Closing in " + sceondLeft + " seconds");
        }
    };

    /**
     * Stops polling before releasing playback so the thread stops reading the video. A failure
     * here is logged, and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (videoProgressTracker != null) {
                videoProgressTracker.stopThread();
            }
            videoView.stopPlayback();
        } catch (Exception ex) {
            Log.e("BFIO", "Failed in dismiss");
        }
        super.onDestroy();
    }

    /**
     * Public entry point for closing the ad from outside this class; it behaves the same as the
     * close button.
     */
    @Override
    public void dismiss() {
        finish();
        broadcastInterstitialAction(ACTION_INTERSTITIAL_DISMISS);
    }

    /**
     * The back key closes the ad only while closeButtonVisibility is set, so it cannot skip the ad
     * before the close button is allowed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        System.out.println("OnKeyUp");
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && closeButtonVisibility) {
            finish();
            broadcastInterstitialAction(ACTION_INTERSTITIAL_DISMISS);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on its own thread and reads the playback position once a second. It fires quartile
     * tracking and refreshes the countdown. The loop ends when stopThread is called or after
     * repeated stalled readings.
     */
    class VideoProgressTracker implements Runnable {
        /**
         * Last position read in seconds; -1 ensures the first reading never counts as a stall.
         */
        Integer position = -1;
        /**
         * Counts readings equal to the previous one. It is not reset when playback moves on, so it
         * is a running total, and polling stops after 51 of them.
         */
        int count = 0;
        /**
         * Volatile so a stopThread call from the UI thread is seen by the polling loop on its next
         * check.
         */
        volatile boolean toRun = true;

        @Override
        public void run() {
            while(videoView != null && toRun) {
                try {
                    // getCurrentPosition is in milliseconds; dividing by 1000 matches the
                    // whole-second quartile marks.
                    Integer cp = videoView.getCurrentPosition()/1000;
                    Log.d("BFIO", cp.toString());
                    // Stop polling once the playback position has stalled for a while
                    if(cp.equals(position)) {
                        count++;
                        if(count > 50)
                            toRun = false;
                    }

                    position = cp;
                    // The Integer is unboxed for each comparison with the int marks. Only one mark
                    // can match per reading, and a reading that skips a mark's second does not
                    // fire it.
                    if(cp == firstQuartile) {
                        Utils.execute(new TrackingTask(ad, TrackingType.firstQuartile, getApplicationContext()));
                    } else if(cp == secondQuartile) {
                        Utils.execute(new TrackingTask(ad, TrackingType.midPoint, getApplicationContext()));
                    } else if(cp == thirdQuartile) {
                        Utils.execute(new TrackingTask(ad, TrackingType.thirdQuartile, getApplicationContext()));
                    }
                    // With videoDuration 30 and cp 12, the label reads "Closing in 18 seconds".
                    sceondLeft = videoDuration - cp;
                    handler.post(updateTextView);
                    // An InterruptedException from this sleep is caught and ignored, so an
                    // interrupt does not end the loop; only toRun or videoView being null ends it.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    //Nothing to DO
                } catch (Exception ex) {
                }
            }
        }
        /**
         * Only lowers the flag, so the thread ends at its next loop check, up to one sleep later.
         */
        public void  stopThread(){
            toRun = false;
        }
    }
}
