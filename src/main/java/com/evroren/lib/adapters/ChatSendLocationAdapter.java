/*
 * Feeds a list of nearby places into list rows. Each row shows the place's name, vicinity, an
 * optional rating and an optional photo fetched on demand. getView inflates a row only when no
 * recycled view is passed in, caches the row's child views in a Holder stored as the view tag, and
 * then initHolder rebinds every field from the place at that position. Photos load through Ion
 * from a URL built from the place's first photo reference, with a progress bar shown until the
 * load ends. updateList swaps the backing list and asks the attached view to redraw.
 */
package com.evroren.lib.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.net.place.NearbyPlace;
import com.evroren.lib.net.place.PlacePhotos;
import com.evroren.lib.ui.views.JTextView;
import com.velrotor.ui.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class ChatSendLocationAdapter extends BaseAdapter {

    /**
     * Created once from the activity's system service and reused to inflate every new row.
     */
    private LayoutInflater inflater;
    private List<NearbyPlace> list;
    private Activity activity;

    /**
     * Keeps the given list by reference, without copying it. The activity is kept because photo
     * URLs need its API key string resource.
     */
    public ChatSendLocationAdapter(Activity activity, List<NearbyPlace> list) {
        this.activity = activity;
        this.list = list;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position itself as the id, so an id follows the slot, not the place, when the
        // list changes.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        Holder holder;
        // A null view means nothing can be recycled. A recycled view already carries its Holder in
        // its tag, so the findViewById lookups run once per inflated row.
        if( v == null ){
            v = inflater.inflate(R.layout.cell_send_place, viewGroup, false);

            holder = new Holder();
            setupHolder(holder, v);
            v.setTag(holder);
        }else {
            holder = (Holder) v.getTag();
        }

        NearbyPlace nearbyPlace = list.get(i);

        if( nearbyPlace != null ){
            initHolder(holder, nearbyPlace);
        }
        return v;
    }

    private void setupHolder(Holder holder, View v) {
        if( holder != null ){
            holder.loadProgress = v.findViewById(R.id.pbImage);
            holder.image = v.findViewById(R.id.ivPlacePhoto);
            holder.rating = v.findViewById(R.id.rbRating);
            holder.name = v.findViewById(R.id.txtPlaceName);
            holder.address = v.findViewById(R.id.txtPlaceAddress);
            holder.rateTxt = v.findViewById(R.id.rate_txt);
            holder.containerRating = v.findViewById(R.id.container_rating);
        }
    }

    private void initHolder(final Holder holder, NearbyPlace nearbyPlace) {
        if( holder != null && nearbyPlace != null ){
            holder.name.setText(nearbyPlace.getName());
            holder.address.setText(nearbyPlace.getVicinity());
            // Every branch sets visibility explicitly, because a recycled row may still show the
            // previous place's rating or photo. A rating of 0 or below hides the whole rating
            // block.
            if( nearbyPlace.getRating() > 0 ){
                holder.containerRating.setVisibility(View.VISIBLE);
                holder.rating.setRating(nearbyPlace.getRating());
                holder.rateTxt.setText(String.valueOf(nearbyPlace.getRating()));
            }else {
                holder.containerRating.setVisibility(View.GONE);
            }

            if( nearbyPlace.getPhotos() != null && nearbyPlace.getPhotos().size() > 0 ){
                holder.image.setVisibility(View.VISIBLE);
                holder.loadProgress.setVisibility(View.VISIBLE);
                // For example, a first photo reference abc gives
                // PLACES_URL/photo?maxwidth=250&maxheight=250&photoreference=abc&key= followed by
                // the key resource string. The list element is cast to PlacePhotos to read that
                // reference.
                String imageUrl = NetworkConstants.PLACES_URL + "/photo" +
                        "?maxwidth=250" + // Specify the desired width
                        "&maxheight=250" + // Specify the desired height
                        "&photoreference=" + ((PlacePhotos) nearbyPlace.getPhotos().get(0)).getPhoto_reference() +
                        "&key=" + activity.getString(R.string.google_maps_web_api_key);

                Ion.with(holder.image)
                        .load(imageUrl)
                        .setCallback(new FutureCallback<ImageView>() {
                            @Override
                            public void onCompleted(Exception e, ImageView result) {
                                // Called for both success and failure (e is non-null on failure),
                                // so the spinner is hidden in either case.
                                holder.loadProgress.setVisibility(View.GONE);
                            }
                        });
            }else {
                holder.loadProgress.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
            }
        }
    }

    private class Holder{
        private ProgressBar loadProgress;
        private ImageView image;
        private RatingBar rating;
        private JTextView name, address, rateTxt;
        private LinearLayout containerRating;
    }

    /**
     * Keeps the new list by reference and triggers a rebind of the visible rows.
     */
    public void updateList( List<NearbyPlace> nearbyPlaces ){
        this.list = nearbyPlaces;
        notifyDataSetChanged();
    }
}
