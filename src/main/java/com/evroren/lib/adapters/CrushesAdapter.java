/*
 * Binds matched users to crush list rows. Each row shows the name, the last message or the match
 * date, a profile picture, ad and paid badges, and an unread marker. Both the constructor and
 * updateList mark a user unread when their id equals the key of the most recent entry in the
 * unread crushes list held by PersistentData. getView reuses the row view but builds a fresh
 * CrushHolder on each call. initHolder then sets every field, so a reused row carries nothing over
 * from the user it showed before.
 */
package com.evroren.lib.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;

import java.util.ArrayList;
import java.util.Map;

public class CrushesAdapter extends BaseAdapter {

    private ArrayList<MatchUser> items;
    private Activity activity;

    public CrushesAdapter(ArrayList<MatchUser> items, Activity activity) {
        this.activity = activity;
        this.items = items;
        for (MatchUser item : items) {
            // Only the single most recent unread entry is checked. The flag is only ever set to
            // true here; InboxFragment clears it when the chat is read.
            Map.Entry<String, String> lastItem = PersistentData.getInstance().unreadCrushesList.getRecent();
            if (lastItem != null && lastItem.getKey().equals(item.getUserId())) {
                item.setUnreadMessagesFlag(true);
            }
        }
    }

    @Override
    public int getCount() {
        // Treats a null list as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @NonNull
    @Override
    public View getView(int i, View v, @NonNull ViewGroup viewGroup) {
        if (v == null) {
            LayoutInflater li = activity.getLayoutInflater();
            v = li.inflate(R.layout.cell_crushes, viewGroup, false);
        }

        MatchUser item = items.get(i);
        if (item != null) {
            // Looks up the child views again on every bind instead of caching them in the view
            // tag.
            CrushHolder holder = new CrushHolder(v);
            initHolder(holder, item);
        }
        return v;
    }

    private void initHolder(CrushHolder holder, MatchUser item) {
        if (holder != null) {

            holder.userName.setText(item.getUserDisplayName());
            // With no last text, the match date is shown instead, as two-digit month and day and
            // four-digit year separated by slashes. For example, the seventh day of the third
            // month reads Matched on 03/07/ followed by the year.
            if (TextUtils.isEmpty(item.getLastText()))
                holder.userLastMessage.setText(String.format("Matched on %s", DateFormat.format("MM/dd/yyyy", item.getMatchedOn())));
            else holder.userLastMessage.setText(item.getLastText());

            // The final true argument is passed through to the shared image loader along with the
            // gender.
            AppLoadImage.getInstance().loadImageWithGender(item.getUserProfilePicUrl(), item.getGender(), holder.userImage, true);


            holder.imgIsAd.setVisibility(item.isAdMatch() ? View.VISIBLE : View.GONE);
            holder.imgPaidMessage.setVisibility(item.isPaid() ? View.VISIBLE : View.GONE);


            // Both branches set visibility and typeface, so a recycled row never keeps the bold
            // style of a previous unread user.
            if (item.isUnreadMessagesFlag()) {
                holder.newMessage.setVisibility(View.VISIBLE);
                holder.userLastMessage.setTypeface(null, Typeface.BOLD);
            }
            else {
                holder.newMessage.setVisibility(View.GONE);
                holder.userLastMessage.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    public void updateList(ArrayList<MatchUser> items) {
        // A null list is ignored and the current items stay shown. The unread flag is set before
        // the swap, so the redraw from notifyDataSetChanged already sees it.
        if (items != null) {
            for (MatchUser item : items) {
                Map.Entry<String, String> lastItem = PersistentData.getInstance().unreadCrushesList.getRecent();
                if (lastItem != null && lastItem.getKey().equals(item.getUserId())) {
                    item.setUnreadMessagesFlag(true);
                }
            }
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's child views. The last two lookups need no cast because findViewById is
     * generic.
     */
    private class CrushHolder {
        public JTextView userName, userLastMessage;
        public ImageView userImage, newMessage, imgPaidMessage, imgIsAd;

        public CrushHolder(View v) {
            userName = (JTextView) v.findViewById(R.id.text_title_cell_crushes);
            userLastMessage = (JTextView) v.findViewById(R.id.text_subtitle_cell_crushes);
            userImage = (ImageView) v.findViewById(R.id.image_cell_crushes);
            newMessage = (ImageView) v.findViewById(R.id.crush_receive_msg);
            imgPaidMessage = v.findViewById(R.id.img_icon_shalom_messages);
            imgIsAd = v.findViewById(R.id.iv_is_ad);
        }
    }
}
