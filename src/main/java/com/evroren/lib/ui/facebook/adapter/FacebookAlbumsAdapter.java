/*
 * Binds a list of albums to rows that show the cover image, the album name and its photo count.
 * Recycled row views are reused through a holder stored in each view's tag. The adapter keeps the
 * list reference it was given, so changes made to that list show after notifyDataSetChanged.
 */
package com.evroren.lib.ui.facebook.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evroren.lib.model.facebook.FBAlbum;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.imageview.SquareImageView;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

import java.util.List;

public class FacebookAlbumsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<FBAlbum> items;

    public FacebookAlbumsAdapter(Activity activity, List<FBAlbum> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids; rows have no stable identity.
        return position;
    }

    /**
     * A new row is inflated and its child views are looked up once; a reused row takes the same
     * holder back from its tag, so setupHolder runs only for freshly inflated views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumHolder holder;
        if (convertView == null) {
            holder = new AlbumHolder();
            convertView = inflater.inflate(R.layout.facebook_album_item, parent, false);
            setupHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (AlbumHolder) convertView.getTag();
        }
        initHolder(holder, (FBAlbum) getItem(position));
        return convertView;
    }

    private void setupHolder(AlbumHolder holder, View v) {
        if (holder != null) {
            holder.coverPhoto = v.findViewById(R.id.album_cover);
            holder.title = v.findViewById(R.id.album_name_textview);
            holder.countPhotos = v.findViewById(R.id.album_picture_count_textview);
        }
    }

    private void initHolder(AlbumHolder holder, FBAlbum album) {
        if (holder != null) {
            holder.title.setText(album.getName());
            // The count text is the number, a space, then the localized photos string; an album
            // with 12 photos shows 12 followed by that word.
            holder.countPhotos.setText(String.valueOf(
                    album.getCount() + " " + activity.getResources().getString(R.string.photos)));
            AppLoadImage.getInstance().loader(album.getCoverUrl(), holder.coverPhoto, false);
        }
    }

    private class AlbumHolder {
        SquareImageView coverPhoto;
        JTextView title;
        JTextView countPhotos;
    }
}
