/*
 * Supplies the pages of a pager, one picture per URL in picsList, each with a progress spinner
 * until the loader reports success or failure. instantiateItem inflates a new page every time,
 * adds it to the container and returns the page view itself as the page key. That is why
 * isViewFromObject compares by identity and destroyItem removes that same view. Tapping any page
 * closes the activity, with a slide-out transition when a user id was supplied and a cross-fade
 * otherwise.
 */
package com.evroren.lib.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

import java.util.List;

public class SwipeUserAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<String> picsList;
    private String gender;
    private String userId;

    public SwipeUserAdapter(Activity activity, String userId, List<String> picsList, String gender) {
        this.activity = activity;
        this.picsList = picsList;
        this.gender = gender;
        this.userId = userId;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The page count follows picsList directly, so the list must not be null.
        return picsList.size();
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {

        final View view;

        view = inflater.inflate(R.layout.viewpager_image_row, container, false);

        ImageView mImageView = view.findViewById(R.id.image_vp);
        final ProgressBar progressBar = view.findViewById(R.id.progress);
        // Both callbacks return false, which leaves the loader to apply the image or the error to
        // the view as usual. The listener only hides the spinner.
        AppLoadImage.getInstance().loadImageWithGender(picsList.get(position), gender, mImageView, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {

                progressBar.setVisibility(View.GONE);

                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                progressBar.setVisibility(View.GONE);

                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                // overridePendingTransition is called right after finish so that it sets this exit
                // animation. The 0 means no enter animation for the screen underneath.
                if (SwipeUserAdapter.this.userId != null) {
                    activity.overridePendingTransition(0, R.anim.activity_slide_right);
                }
                else {
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });

        // The pager expects the page to be attached here. Returning it without adding it would
        // leave the page blank.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
