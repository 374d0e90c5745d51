/*
 * Shows a body-type drawable chosen from the current user's gender, which SettingManager supplies.
 * Each of the three constructors calls init, so the image is fixed when the view is created.
 */
package com.evroren.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.velrotor.ui.R;

public class GenderBasedImageView extends ImageView {
    public GenderBasedImageView(Context context) {
        super(context);
        init();
    }

    public GenderBasedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GenderBasedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();
        // The match on "female" ignores case, and every other value gets the man drawable.
        // getGender() must not return null here, or equalsIgnoreCase throws.
        setImageResource(
                currentUser.getGender().equalsIgnoreCase("female")?R.drawable.ic_profile_bodytype_woman:R.drawable.ic_profile_bodytype_man);
    }
}
