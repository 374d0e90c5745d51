/*
 * Hosts a seven-page sign-up flow in a ViewPager. Each page is a step fragment registered with
 * this activity as its IStepCallback. A CurrentUser is read from a JSON extra keyed by the class's
 * simple name, and each onUser callback writes one field into it. onNextStep moves the pager
 * forward, and onDoneStep returns the updated user as JSON with RESULT_OK and finishes. Back, from
 * the toolbar or the system, steps one page back and leaves the activity only from the first page.
 */
package com.evroren.lib.ui.login.steps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.evroren.lib.utils.gson.AppGson;
import com.velrotor.ui.R;
import com.velrotor.ui.components.pager.adapter.GeneralPagerAdapter;
import com.velrotor.ui.components.pager.model.GeneralTabs;
import com.velrotor.ui.components.pager.util.AppViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginStepsActv extends BaseActivity implements IStepCallback {

    private ImageView backButton;
    private ProgressBar progressBar;
    private ViewPager viewPager;

    private List<GeneralTabs> items;
    private CurrentUser user;

    /**
     * These constants match the positions in which addSteps appends the fragments, so reordering
     * the pages requires renumbering them.
     */
    private static final int STEP_EMAIL = 0;
    private static final int STEP_FIRST_NAME = 1;
    private static final int STEP_BIRTHDAY = 2;
    private static final int STEP_GENDER = 3;
    private static final int STEP_GENDER_SHOW = 4;
    private static final int STEP_HOW_JEW = 5;
    private static final int STEP_PICTURE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_steps_actv);
        // The order matters: initItems creates the views and the list that addSteps and
        // addProgress use, and addProgress reads items.size() after addSteps has filled the list.
        getBundleExtra();
        initItems();
        addOnBackAction();
        addSteps();
        addProgress();
    }

    private void getBundleExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            String json = extras.getString(CurrentUser.class.getSimpleName());
            // Gson returns null for a null JSON string. In that case user stays null, every onUser
            // setter becomes a no-op, and onDoneStep serializes null.
            user = AppGson.getInstance().getGson().fromJson(json, CurrentUser.class);
        }
    }

    private void initItems() {
        backButton = findViewById(R.id.button_back);
        progressBar = findViewById(R.id.progress_bar);
        viewPager = findViewById(R.id.view_pager);
        items = new ArrayList<>();
    }

    private void addOnBackAction() {
        if (backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void addSteps() {
        // The page list is built only when the layout provided a ViewPager, and the pager gets its
        // adapter only after all seven entries are added.
        if (items != null && viewPager != null){
            LoginStep1Fragment loginStep1Fragment = new LoginStep1Fragment();
            loginStep1Fragment.registerStepCallback(this);
            LoginStep2Fragment loginStep2Fragment = new LoginStep2Fragment();
            loginStep2Fragment.registerStepCallback(this);
            LoginStep3Fragment loginStep3Fragment = new LoginStep3Fragment();
            loginStep3Fragment.registerStepCallback(this);
            LoginStep4Fragment loginStep4Fragment = new LoginStep4Fragment();
            loginStep4Fragment.registerStepCallback(this);
            LoginStep5Fragment loginStep5Fragment = new LoginStep5Fragment();
            loginStep5Fragment.registerStepCallback(this);
            LoginStep6Fragment loginStep6Fragment = new LoginStep6Fragment();
            loginStep6Fragment.registerStepCallback(this);
            LoginStep7Fragment loginStep7Fragment = new LoginStep7Fragment();
            loginStep7Fragment.registerStepCallback(this);
            items.add(new GeneralTabs(loginStep1Fragment, ""));
            items.add(new GeneralTabs(loginStep2Fragment, ""));
            items.add(new GeneralTabs(loginStep3Fragment, ""));
            items.add(new GeneralTabs(loginStep4Fragment, ""));
            items.add(new GeneralTabs(loginStep5Fragment, ""));
            items.add(new GeneralTabs(loginStep6Fragment, ""));
            items.add(new GeneralTabs(loginStep7Fragment, ""));
            AppViewPagerUtil.getInstance().setOffscreenPageLimit(viewPager, items);
            viewPager.setAdapter(new GeneralPagerAdapter(getSupportFragmentManager(), items));
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments restored by the FragmentManager after recreation also need the callback.
        if (fragment instanceof BaseStepFragment) ((BaseStepFragment) fragment).registerStepCallback(this);
    }

    private void addProgress() {
        if (viewPager != null){
            // The maximum is the page count, 7. onPageSelected sets position plus 1, so the last
            // page shows 7 of 7. The first page's value is not set here, because the listener
            // fires only when the selection changes.
            progressBar.setMax(items.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    progressBar.setProgress(position+1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Callback
     */
    @Override
    public void onNextStep() {
        // Every step before STEP_PICTURE advances by one page. STEP_PICTURE does nothing here,
        // because the last fragment ends the flow with onDoneStep instead. A position outside 0..6
        // matches no case and is ignored.
        int pos = viewPager.getCurrentItem();
        switch (pos){
            case STEP_EMAIL:
                viewPager.setCurrentItem(pos + 1);
                break;
            case STEP_FIRST_NAME:
                viewPager.setCurrentItem(pos + 1);
                break;
            case STEP_BIRTHDAY:
                viewPager.setCurrentItem(pos + 1);
                break;
            case STEP_GENDER:
                viewPager.setCurrentItem(pos + 1);
                break;
            case STEP_GENDER_SHOW:
                viewPager.setCurrentItem(pos + 1);
                break;
            case STEP_HOW_JEW:
                viewPager.setCurrentItem(pos + 1);
                break;
            case STEP_PICTURE:
                break;
        }

    }

    @Override
    public void onUserEmail(String email) {
        if (user != null){
            user.setEmail(email);
        }
    }

    @Override
    public void onUserFirstName(String firstName) {
        if (user != null){
            user.setDisplayName(firstName);
        }
    }

    @Override
    public void onUserBirthDay(String birthday) {
        if (user != null){
            user.setBirthday(birthday);
        }
    }

    @Override
    public void onUserGender(String gender) {
        if (user != null){
            user.setGender(gender);
        }
    }

    @Override
    public void onUserGenderShow(String gender) {
        if (user != null){
            // The value from the toggle step is stored through setmWith.
            user.setmWith(gender);
        }
    }

    @Override
    public void onUserHowJew(String howJew) {
        if (user != null){
            user.setHowJew(howJew);
        }
    }

    @Override
    public void onUserImage(String url) {
        if (user != null){
            user.setProfile_pic_url(url);
        }
    }

    @Override
    public void onDoneStep() {
        Intent returnIntent = new Intent();
        // The result uses the same key that getBundleExtra reads, so the caller can decode it the
        // same way it encoded the input.
        returnIntent.putExtra(CurrentUser.class.getSimpleName(), AppGson.getInstance().objectToJson(user));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed(){
        // On page 3, back shows page 2. On page 0, the default handling finishes the activity, and
        // because setResult was not called, the caller receives RESULT_CANCELED.
        int pos = viewPager.getCurrentItem();
        if (pos == 0){
            super.onBackPressed();
        }else {
            pos--;
            viewPager.setCurrentItem(pos);
        }
    }

}
