/*
 * Shows the current user's own profile as a zoomable header pager of photos above a list of detail
 * rows, with edit, share and back buttons. onCreate reads the intent extras, then initItems binds
 * the views and sizes the header. initData then copies the user from SettingManager into the
 * static data field, and startView fills the pager and rows from it and wires the buttons. Every
 * row method reads that shared static field and hides its container when the value is missing or
 * empty. Returning from the edit screen with RESULT_OK reruns initData, so the page shows whatever
 * SettingManager then holds.
 */
package com.evroren.lib.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.adapters.SwipeUserAdapter;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.fragments.UserProfileEditActivity;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.pulltozoom.PullToZoomScrollViewEx;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CurrentUserInfoActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult in goEditProfile and matched in
     * onActivityResult to decide whether to reload.
     */
    public static final int REQUEST_EDIT_PROFILE = 3007;

    /**
     * Static, so it is shared by every instance. It is set in setUserData and read by the share
     * button, the pager list builder and every row method, so it must be loaded before startView
     * runs.
     */
    public static CurrentUser data;
    public static boolean oyve = false;
    public static boolean crush = false;

    protected String userId;
    protected FrameLayout flReportProfile;
    protected boolean withSwipeControls;
    protected LinearLayout progressbar_frame;
    private JTextView feed_name_textview;
    private CirclePageIndicator imagesIndicator;

    private ViewPager viewPager;
    private List<String> picsList;

    /**
     * Filled from the "feedType" extra. Because it is static it outlives this instance until
     * onDestroy resets it to 0. setFacebookInfo shows the invisible marker only when it equals 6.
     */
    protected static int dataFrom = 0;

    private ImageView button_back;

    private LinearLayout containerLives;
    private LinearLayout invisibleContainer;
    private LinearLayout containerHeight;
    private LinearLayout containerBodytype;
    private LinearLayout containerFrom;
    private LinearLayout containerGraduatedFrom;
    private LinearLayout containerWorksAt;
    private LinearLayout containerDescription;
    private LinearLayout containerReligion;
    private JTextView religion;
    private JTextView lives;
    private JTextView userHeight;
    private JTextView userBodytype;
    private JTextView from;
    private JTextView graduatedFrom;
    private JTextView worksAt;
    private JTextView description;
    private Button edit_button;
    private String gender;

    protected ImageView btnShareProfile;

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scroll_info_user);
        // Order matters: initItems creates picsList and binds every view that initData touches, so
        // running initData first would dereference nulls.
        getBundleExtra();
        initItems();
        initData();
    }

    protected void initData() {
        // Rereads SettingManager before rebuilding, which is what lets onActivityResult pick up an
        // edited profile by calling this method again.
        setUserData();
        startView();
    }

    protected void setUserData(){
        data = SettingManager.getInstance().getCurrentUser();
    }

    protected void startView() {
        controlVisibility();
        // Must precede populatePager, which builds the adapter from the list this call fills. Each
        // call also rebinds the back and edit listeners, replacing the earlier ones.
        populateDataForAdapter();
        populatePager();
        createUi();
        backAction();
        goEditProfile();

    }

    private void getBundleExtra() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, userId stays null, withSwipeControls false, and dataFrom keeps whatever
        // static value an earlier instance left. A bundle without "feedType" yields 0 from getInt.
        if (bundle != null) {
            userId = bundle.getString("user_id");
            withSwipeControls = bundle.getBoolean("with_swipe_controls", false);
            dataFrom = (bundle.getInt("feedType"));
        }
    }

    private void goEditProfile(){
        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor opens only when hasInternetConnection(false) returns true; otherwise
                // the tap does nothing here. Its result returns through onActivityResult under
                // REQUEST_EDIT_PROFILE.
                if (hasInternetConnection(false)) {
                    Intent intent = new Intent(CurrentUserInfoActivity.this, UserProfileEditActivity.class);
                    startActivityForResult(intent, REQUEST_EDIT_PROFILE);
                    overridePendingTransition(0, R.anim.activity_slide_left);
                }
            }
        });
    }

    protected void initItems(){
        final PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx)findViewById(R.id.pullzoom_scrollview_defined);

        // Header is full screen width and 60% of screen height; for example, 1080x1920 gives
        // 1080x1152, with intValue truncating any fraction.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;

        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth,
                Float.valueOf(0.6f * mScreenHeight).intValue());
        scrollView.setHeaderLayoutParams(localObject);

        // The pager lives inside the scroll view's zoom header, so it is looked up from
        // getZoomView rather than from the activity root.
        viewPager = (ViewPager) scrollView.getZoomView().findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        flReportProfile         = (FrameLayout) findViewById(R.id.flReportProfile);
        progressbar_frame       = (LinearLayout) findViewById(R.id.progressbar_frame);
        imagesIndicator         = (CirclePageIndicator) findViewById(R.id.circle_images_indicator);
        // Created here so populateDataForAdapter can clear it on the first and every later run.
        picsList                = new ArrayList<String>();
        button_back             = (ImageView) findViewById(R.id.button_back);
        feed_name_textview      = (JTextView) findViewById(R.id.feed_name_textview);
        containerLives          = (LinearLayout) findViewById(R.id.container_lives);
        invisibleContainer      = (LinearLayout) findViewById(R.id.ic_profile_name);
        containerHeight         = (LinearLayout) findViewById(R.id.container_height);
        containerBodytype       = (LinearLayout) findViewById(R.id.container_bodytype);
        containerFrom           = (LinearLayout) findViewById(R.id.container_from);
        containerGraduatedFrom  = (LinearLayout) findViewById(R.id.container_graduated);
        containerWorksAt        = (LinearLayout) findViewById(R.id.container_work);
        containerDescription    = (LinearLayout) findViewById(R.id.container_description);
        containerReligion       = (LinearLayout) findViewById(R.id.container_religion);
        religion                = (JTextView) findViewById(R.id.religion_textview);
        lives                   = (JTextView) findViewById(R.id.lives_textview);
        userHeight              = (JTextView) findViewById(R.id.height_textview);
        userBodytype            = (JTextView) findViewById(R.id.bodytype_textview);
        from                    = (JTextView) findViewById(R.id.from_textview);
        graduatedFrom           = (JTextView) findViewById(R.id.graduated_textview);
        worksAt                 = (JTextView) findViewById(R.id.work_textview);
        description             = (JTextView) findViewById(R.id.describe_textview);
        edit_button             = (Button) findViewById(R.id.edit_button);
        btnShareProfile         = (ImageView) findViewById(R.id.btn_share_profile);
        btnShareProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 2600 ms and re-enabled by a posted Runnable, so rapid
                // taps cannot open several share flows. This happens even when data is null and
                // nothing is shared.
                btnShareProfile.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnShareProfile.setEnabled(true);
                    }
                }, 2600);
                if (data == null) {
                    return;
                }
                AnalyticsTrackers.getInstance().gaEvent("share", "open_share_user");
                // Shares the user's id, display name, birthday, HowJew value and profile picture
                // URL through AppUtils, with this activity as the final argument.
                AppUtils.getInstance().profileShareUrl(data.getObjectId(), data.getDisplayName(), data.getBirthday(), data.getHowJew(), data.getProfile_pic_url(), CurrentUserInfoActivity.this);
            }
        });
    }

    protected void controlVisibility(){
        edit_button.setVisibility(View.VISIBLE);
    }

    private void populateDataForAdapter(){
        // Cleared first because this method reruns after an edit; without the clear, photos would
        // be appended twice.
        picsList.clear();
        if(data != null){
            // The profile picture goes first and is only checked for emptiness. Prof01 to Prof04
            // follow in order, each skipped if empty or containing "default", so the list holds 0
            // to 5 URLs. For example, a set picture, Prof01 ".../default.png" and a set Prof02
            // give [picture, Prof02].
            if(!TextUtils.isEmpty(data.getProfile_pic_url())){
                picsList.add(data.getProfile_pic_url());
            }

            if(!TextUtils.isEmpty(data.getProf01()) && !data.getProf01().contains("default")){
                picsList.add(data.getProf01());
            }

            if(!TextUtils.isEmpty(data.getProf02()) && !data.getProf02().contains("default")){
                picsList.add(data.getProf02());
            }

            if(!TextUtils.isEmpty(data.getProf03()) && !data.getProf03().contains("default")){
                picsList.add(data.getProf03());
            }

            if(!TextUtils.isEmpty(data.getProf04()) && !data.getProf04().contains("default")){
                picsList.add(data.getProf04());
            }

            // Gender is captured here for the adapter; when data is null it keeps its earlier
            // value.
            gender = data.getGender();
        }
    }

    private void populatePager() {
        // With an empty list no adapter is set, so the pager and indicator are left as they were.
        if(picsList != null && !picsList.isEmpty()){
            viewPager.setAdapter(new SwipeUserAdapter(CurrentUserInfoActivity.this, userId, picsList, gender));
            imagesIndicator.setViewPager(viewPager);
            imagesIndicator.setSnap(true);
            imagesIndicator.notifyDataSetChanged();
        }
    }

    protected void createUi(){
        addHeaderInfo();
        setReligion();
        setDescription();
        setFacebookInfo();
    }

    protected void addHeaderInfo() {
        if(data != null && data.getDisplayName() != null){
            String name = data.getDisplayName();
            if(!TextUtils.isEmpty(data.getBirthday())){
                // The age from parseAge is appended after a comma, e.g. "Name" with a birthday
                // gives "Name, 27". If the display name is null the text view keeps its previous
                // text.
                int userAge = AppUtils.getInstance().parseAge(data.getBirthday());
                name += ", " + userAge;
            }
            feed_name_textview.setText(name);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setReligion() {
        if(data != null && data.getHowJew() != null){
            if(!data.getHowJew().equals("")){
                String roots = "";
                // The "Roots: " prefix is added only when that string resource is non-empty, so a
                // locale can drop the label entirely.
                if(!TextUtils.isEmpty(getString(R.string.Roots))){
                    roots += getString(R.string.Roots) + ": ";
                }
                // Maps the stored value to a display string from the religions array, falling back
                // to the raw value when no localized match comes back. A label "Roots" with a
                // localized value "X" produces "Roots: X".
                String localizedReligion = PersistentData.getInstance().getLocalizedStatus(this, R.array.religions, data.getHowJew());
                if(TextUtils.isEmpty(localizedReligion)){
                    localizedReligion = data.getHowJew();
                }
                religion.setText(roots + localizedReligion);
                containerReligion.setVisibility(View.VISIBLE);
            }else{
                // An empty value hides the row but, unlike the null branch, leaves the old text in
                // place.
                containerReligion.setVisibility(View.GONE);
            }

        }else{
            containerReligion.setVisibility(View.GONE);
            religion.setText("");
        }
    }

    private void setDescription() {
        if(data != null && data.getBio() != null && !data.getBio().equals("")){
            if(!data.getBio().equals("")){
                description.setText(data.getBio());
                containerDescription.setVisibility(View.VISIBLE);
            }else{
                containerDescription.setVisibility(View.GONE);
            }
        }else{
            containerDescription.setVisibility(View.GONE);
            description.setText("");
        }
    }

    // Appends a format placeholder when the label has none
    private String fixAppenderOnString(String s){
        // For example, "Lives in" becomes "Lives in %s", and String.format then gives "Lives in"
        // followed by the city. A label already containing a percent sign is returned unchanged.
        if(!s.contains("%")){
            s += " %s";
        }
        return s;
    }

    private void setFacebookInfo(){
        /**
         * INFO about Current user
         */
        if(data != null && data.getCurrent_city() != null && !data.getCurrent_city().equals("")){
            String livesIn = fixAppenderOnString(getString(R.string.LivesIn));
            livesIn = String.format(livesIn, data.getCurrent_city());
            lives.setText(livesIn);
            containerLives.setVisibility(View.VISIBLE);
            // Fields listed in hidden_fields still show, but in the chat date color instead of the
            // normal info color; the same rule repeats for home_town, graduated_from and
            // working_at.
            if(data.getHidden_fields() != null && data.getHidden_fields().contains("current_city")){
                lives.setTextColor(getResources().getColor(R.color.chat_date_text_color));
            }else{
                lives.setTextColor(getResources().getColor(R.color.swipe_religion_info_text_color));
            }
        }else{
            containerLives.setVisibility(View.GONE);
        }

        if(data != null && data.getHeight() != null && !data.getHeight().equals("")){
            // Height is shown as stored, without localization or a label.
            userHeight.setText(data.getHeight());
            containerHeight.setVisibility(View.VISIBLE);
        }else{
            containerHeight.setVisibility(View.GONE);
        }

        if(data != null && data.getBodytype() != null && !data.getBodytype().equals("")){
            // Body type is localized through the bodytypes array with no fallback to the raw
            // value, unlike religion.
            String localizedBodytype = PersistentData.getInstance().getLocalizedStatus(this, R.array.bodytypes, data.getBodytype());
            userBodytype.setText(localizedBodytype);
            containerBodytype.setVisibility(View.VISIBLE);
        }else{
            containerBodytype.setVisibility(View.GONE);
        }

        // The marker needs both the static feed type 6 and getInvisible() equal to 1; any other
        // combination hides it.
        if(dataFrom == 6 && data != null && data.getInvisible() == 1){
            invisibleContainer.setVisibility(View.VISIBLE);
        }else{
            invisibleContainer.setVisibility(View.GONE);
        }

        if(data != null && data.getHome_town() != null && !data.getHome_town().equals("")){
            String from = fixAppenderOnString(getString(R.string.From));
            from = String.format(from, data.getHome_town());
            this.from.setText(from);
            containerFrom.setVisibility(View.VISIBLE);
            if(data.getHidden_fields() != null && data.getHidden_fields().contains("home_town")){
                this.from.setTextColor(getResources().getColor(R.color.chat_date_text_color));
            }else{
                this.from.setTextColor(getResources().getColor(R.color.swipe_religion_info_text_color));
            }
        }else{
            containerFrom.setVisibility(View.GONE);
        }

        if(data != null && !TextUtils.isEmpty(data.getGraduated_from())){
            String graduate = fixAppenderOnString(getString(R.string.GraduatedFrom));
            graduate = String.format(graduate, data.getGraduated_from());
            graduatedFrom.setText(graduate);
            containerGraduatedFrom.setVisibility(View.VISIBLE);
            if(data.getHidden_fields() != null && data.getHidden_fields().contains("graduated_from")){
                graduatedFrom.setTextColor(getResources().getColor(R.color.chat_date_text_color));
            }else{
                graduatedFrom.setTextColor(getResources().getColor(R.color.swipe_religion_info_text_color));
            }
        }else{
            containerGraduatedFrom.setVisibility(View.GONE);
        }

        if(data != null && !TextUtils.isEmpty(data.getWorking_at())){
            String worksAt = fixAppenderOnString(getString(R.string.WorksAt));
            worksAt = String.format(worksAt, data.getWorking_at());
            this.worksAt.setText(worksAt);
            containerWorksAt.setVisibility(View.VISIBLE);
            if(data.getHidden_fields() != null && data.getHidden_fields().contains("working_at")){
                this.worksAt.setTextColor(getResources().getColor(R.color.chat_date_text_color));
            }else{
                this.worksAt.setTextColor(getResources().getColor(R.color.swipe_religion_info_text_color));
            }
        }else{
            containerWorksAt.setVisibility(View.GONE);
        }

    }

    private void backAction(){
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back arrow needs a connection, while the system back key goes
                // straight to onBackPressed without this check.
                if(hasInternetConnection(false)) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit reloads; a cancelled edit or any other request code leaves the
        // page unchanged.
        if(requestCode == REQUEST_EDIT_PROFILE && resultCode == RESULT_OK){
            initData();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Clears the static feed type so a later instance opened without extras starts at 0
        // instead of inheriting this one's value.
        dataFrom = 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default close animation with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
