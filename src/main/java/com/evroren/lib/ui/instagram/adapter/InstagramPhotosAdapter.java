/*
 * Grid adapter over the list of Instagram posts it is given, with one image cell per post. getView
 * reuses cells through a holder kept in the view's tag, sizes each cell from the display width,
 * and starts an image load whose spinner is hidden once the image is ready. The list is read live,
 * so its owner adds posts and then calls notifyDataSetChanged.
 */
package com.evroren.lib.ui.instagram.adapter;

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
import com.evroren.lib.model.instagram.InstagramPostData;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

import java.util.List;

public class InstagramPhotosAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so the count and items follow whatever the owner adds to the list.
	 */
	private List<InstagramPostData> data;

	private Activity activity;
	private LayoutInflater inflater;

	public InstagramPhotosAdapter(Activity activity, List<InstagramPostData> data) {
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.instagram_photos_row, parent, false);
			holder = new Holder();
			setupHolder(holder, view);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Bound on every call, since a recycled cell still shows the previous post's image until
		// it is rebound.
		initHolder(holder, view, data.get(position));
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Example: on a display 1080 pixels wide, each cell is 342 wide (1080 / 3.15, truncated)
		// and 360 high (1080 / 3), so three cells fit across a row with some room left over.
		params.width = (int) (AppUtils.getInstance().getDisplayWidth(activity) / 3.15);
		params.height = AppUtils.getInstance().getDisplayWidth(activity) / 3;
		view.setLayoutParams(params);
		
		return view;
	}

	private void setupHolder(Holder holder, View view) {
		if(holder == null) return;
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
	}

	private void initHolder(final Holder holder, View view, InstagramPostData data) {
		if (holder == null || view == null || data == null)
			return;
		// The spinner is shown on each bind and hidden in onResourceReady.
		holder.progressBar.setVisibility(View.VISIBLE);
		// The resolution is chosen from the cell's current laid-out width.
		AppLoadImage.getInstance().loadImage(data.getImages().getBestFitResolution(view.getWidth()).getUrl(), holder.image, false, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                // Returning false lets Glide go on and set the image into the target itself.
                return false;
            }
        });
	}

	private class Holder {
		private ImageView image;
		public ProgressBar progressBar;

	}
}
