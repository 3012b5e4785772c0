/*
 * Shows a list of strings in a popup, one TextView row per item built from file_popup_item. Rows
 * are recycled through a PopupHolder stored as the view tag, and getItem returns the same string
 * that is shown. The list is held by reference, so changes to it appear once the adapter is
 * notified.
 */
package com.norribex.apader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.amos.et20player.R;

import java.util.ArrayList;

public class PopupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context myContext;
    private ArrayList<String> myItems;
    private int myType;

    public PopupAdapter(Context context, ArrayList<String> items,int type) {
        this.myContext = context;
        this.myItems = items;
        this.myType = type;
        inflater = LayoutInflater.from(myContext);
    }
    @Override
    public int getCount() {
        return myItems.size();
    }
    @Override
    public long getItemId(int pos) {
        // Returns 0 for every row, so ids cannot tell items apart; callers go by position or by
        // getItem.
        return 0;
    }
    @Override
    public String getItem(int pos) {
        return myItems.get(pos);
    }
    @Override
    public View getView(int pos, View convertview, ViewGroup parent) {
        PopupHolder holder;
        if (convertview == null) {
            holder = new PopupHolder();
            convertview = inflater.inflate(R.layout.file_popup_item, null);
            holder.itemNameTv = (TextView) convertview.findViewById(R.id.popup_tv);
            convertview.setTag(holder);
        } else {
            holder = (PopupHolder) convertview.getTag();
        }

        String name = getItem(pos);
        holder.itemNameTv.setText(name);
        return convertview;
    }
    private class PopupHolder {
        TextView itemNameTv;
    }
}
