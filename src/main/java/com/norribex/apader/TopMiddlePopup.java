package com.norribex.apader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norribex.amos.et20player.R;

import java.util.ArrayList;

/**
 * The popup under the file screen's top bar, half the screen wide. It lists items; a tap goes to
 * the given listener with the row's position. A touch outside closes it.
 */
public class TopMiddlePopup extends PopupWindow {

    public TopMiddlePopup(Context context, int screenW, int screenH,
                          AdapterView.OnItemClickListener onItemClickListener, ArrayList<String> items, int type) {
        super(LayoutInflater.from(context).inflate(R.layout.top_popup, null), screenW / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView listView = (ListView) getContentView().findViewById(R.id.popup_lv);
        listView.setAdapter(new PopupAdapter(context, items, type));
        listView.setOnItemClickListener(onItemClickListener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /**
     * Drops down below anchor, centred on it.
     */
    public void show(View anchor) {
        showAsDropDown(anchor, (anchor.getWidth() - getWidth()) / 2, 0);
    }
}
