/*
 * Binds a list of photo URLs to grid cells, each holding an image and a progress spinner that
 * shows while the image loads. Recycled cells are reused through a holder kept in the view tag.
 * Each cell's size is recomputed from the display width on every bind.
 */
package com.evroren.lib.ui.facebook.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

import java.util.List;

public class FacebookPhotosAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<String> items;

    public FacebookPhotosAdapter(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotosHolder holder;
        if (convertView == null) {
            holder = new PhotosHolder();
            convertView = inflater.inflate(R.layout.facebook_photo_row, parent, false);
            setupHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (FacebookPhotosAdapter.PhotosHolder) convertView.getTag();
        }
        initHolder(holder, (String) getItem(position));

        // Width is a little under a third of the display and height exactly a third. On a display
        // 1080 pixels wide, width is (int)(1080 / 3.15) = 342 and height is 1080 / 3 = 360, with
        // integer division truncating the height.
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        lp.width = (int) (AppUtils.getInstance().getDisplayWidth(activity) / 3.15);
        lp.height = AppUtils.getInstance().getDisplayWidth(activity) / 3;

        convertView.setLayoutParams(lp);
        return convertView;
    }

    private void setupHolder(PhotosHolder holder, View view) {
        if (holder != null) {
            holder.image = view.findViewById(R.id.image);
            holder.progressBar = view.findViewById(R.id.progress);
        }
    }

    /**
     * The spinner is shown before each load and hidden once the resource is ready; a failed load
     * leaves it showing. Both listener methods return false, so Glide still hands the result or
     * the failure to the target as usual.
     */
    private void initHolder(final PhotosHolder holder, final String data) {
        if (holder != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
            AppLoadImage.getInstance().loadImage(data, holder.image, false, new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            });
        }
    }

    private class PhotosHolder {
        ImageView image;
        ProgressBar progressBar;
    }
}
