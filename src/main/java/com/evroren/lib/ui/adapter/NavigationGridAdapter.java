/*
 * Turns a list of labels and a parallel list of drawable resource ids into a two-column grid of
 * cells. Each cell gets an icon, an upper-cased label and a divider background chosen by its
 * column and by whether it sits on the last row. The count and items come from the list passed in,
 * not from ArrayAdapter's own storage.
 */
package com.evroren.lib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evroren.lib.ui.views.JTextView;
import com.velrotor.ui.R;

import java.util.List;

public class NavigationGridAdapter extends ArrayAdapter<String> {

    private List<String> items;
    private List<Integer> drawableArray;
    private Context mContext;

    public NavigationGridAdapter(Context context, List<String> items, List<Integer> drawableArray) {
        // Resource 0 and no objects are given to the superclass, so getCount and getItem are
        // overridden to read the items list instead.
        super(context, 0);
        this.items = items;
        this.drawableArray = drawableArray;
        mContext = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setSelectedItemPosition(int position)
    {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call, so each cell's background is always set fresh for
        // its position.
        View toReturn = LayoutInflater.from(mContext)
                .inflate(R.layout.navigation_grid_item, parent, false);

        ImageView image = (ImageView) toReturn.findViewById(R.id.navigation_grid_item_imageview);
        // drawableArray must hold at least as many entries as items, or get throws
        // IndexOutOfBoundsException.
        image.setImageResource(drawableArray.get(position));

        JTextView text = (JTextView) toReturn.findViewById(R.id.navigation_grid_item_textview);
        text.setText(getItem(position));
        text.setAllCaps(true);

        LinearLayout ll = (LinearLayout) toReturn.findViewById(R.id.ll_navigation_grid_item);
        int background;

        // rows is count divided by two, rounded up, and actPos is the 1-based row of this cell.
        // With 5 items rows is 3, and position 4 gives actPos 3, so it takes a bottom background.
        int rows = (getCount() / 2) + getCount() % 2;
        int actPos = (position / 2) + 1;

        // Even positions are the left column and odd positions the right.
        if (position % 2 == 0) {
            if (actPos < rows) {
                background = R.drawable.new_menu_grid_divider_even;
            } else {
                background = R.drawable.new_menu_grid_divider_even_bottom;
            }
        } else {
            if (actPos < rows) {
                background = R.drawable.new_menu_grid_divider_odd;
            } else {
                background = R.drawable.new_menu_grid_divider_odd_bottom;
            }
        }
        ll.setBackgroundResource(background);

        return toReturn;
    }

    @Override
    public String getItem(int position)
    {
        return items.get(position).toUpperCase();
    }

}
