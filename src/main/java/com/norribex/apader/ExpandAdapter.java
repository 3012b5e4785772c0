/*
 * Binds date groups, each a TitleObject, and their rows of up to four files, each a FilesObject,
 * to an expandable list. A group row shows its date, and a child row fills four thumbnail slots
 * from a folder built from the image or video subpath, picked by fileType, followed by the group's
 * date. An empty slot gets R.mipmap.touming and a hidden icon. A filled slot shows its icon
 * according to the matching isCheck flag. A tap on a slot is passed to the OnExpandUICallback with
 * the group, the row and the slot index 0 to 3. updateData swaps in new lists and redraws.
 */
package com.norribex.apader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.amos.et20player.R;
import com.norribex.file.MainAlgorith;
import com.norribex.object.FilesObject;
import com.norribex.object.TitleObject;
import com.norribex.tool.BitmapUtil;
import com.norribex.tool.LoadLocalImageUtil;

import java.util.ArrayList;

public class ExpandAdapter extends BaseExpandableListAdapter {
    private ArrayList<TitleObject> group_list;
    /**
     * Indexed in parallel with group_list: entry i holds the rows of group i, so it needs at least
     * as many entries as group_list has.
     */
    private ArrayList<ArrayList<FilesObject>> item_list;
    private Context mContext;
    private LayoutInflater mylayoutInflater;

    private MainAlgorith algorith = new MainAlgorith();

    /**
     * Read without a null check on every slot tap, so setOnExpandUICallback has to be called
     * before the list can be tapped.
     */
    private OnExpandUICallback uilistener;

    /**
     * True selects the image folder and false selects the video folder when thumbnail paths are
     * built.
     */
    private boolean fileType;
    /**
     * Slot indexes passed to the callback: 0 to 3 for the first to fourth thumbnail in a row.
     */
    private static int number_zero = 0;
    private static int number_one = 1;
    private static int number_two = 2;
    private static int number_three = 3;

    /**
     * Relative folders resolved by BitmapUtil.getRealFilePath2; the group's date and a "/" are
     * appended to the result.
     */
    private String imagePath = "KleinScope/image/";
    private String videoPath = "KleinScope/video/";

    public ExpandAdapter(Context context, ArrayList<TitleObject> group_list,
                         ArrayList<ArrayList<FilesObject>> item_list, boolean fileType) {
        mContext = context;
        this.group_list = group_list;
        this.item_list = item_list;
        this.fileType = fileType;
        mylayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list references rather than copying them, and notifies the view so that every
     * visible row is rebound.
     */
    public void updateData(ArrayList<TitleObject> group_list,
                           ArrayList<ArrayList<FilesObject>> item_list, boolean fileType) {
        this.group_list = group_list;
        this.item_list = item_list;
        this.fileType = fileType;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return group_list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return item_list.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group_list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return item_list.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds reports false, so the list does not rely on
        // them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = mylayoutInflater.inflate(R.layout.list_file_group_item, null);
            holder = new GroupHolder();
            holder.dateTimeTV = (TextView) convertView.findViewById(R.id.dateTimetv);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Clears the text when the date is null, so a recycled row does not keep the date of the
        // group it showed before.
        if (group_list.get(groupPosition).getDateTime()!=null) {
            holder.dateTimeTV.setText(group_list.get(groupPosition).getDateTime());
        } else {
            holder.dateTimeTV.setText("");
        }
        System.out.println("======isChildSelectable=======");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        System.out.println("======isChildSelectable2=======");
        ChildHolder holder;
        if (convertView == null) {
            convertView = mylayoutInflater.inflate(R.layout.list_file_child_item, null);
            holder = new ChildHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.image2 = (ImageView) convertView.findViewById(R.id.imageViewtwo);
            holder.image3 = (ImageView) convertView.findViewById(R.id.imageViewthree);
            holder.image4 = (ImageView) convertView.findViewById(R.id.imageViewfour);
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
            holder.imageIcon2 = (ImageView) convertView.findViewById(R.id.imageIcontwo);
            holder.imageIcon3 = (ImageView) convertView.findViewById(R.id.imageIconthree);
            holder.imageIcon4 = (ImageView) convertView.findViewById(R.id.imageIconfour);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        String imgName1 = item_list.get(groupPosition).get(childPosition).getImageName();
        String imgName2 = item_list.get(groupPosition).get(childPosition).getImageName2();
        String imgName3 = item_list.get(groupPosition).get(childPosition).getImageName3();
        String imgName4 = item_list.get(groupPosition).get(childPosition).getImageName4();

        // For a group with date D, a thumbnail path is the resolved folder, then D, then "/", then
        // the slot's file name.
        String fdir = fileType ? imagePath : videoPath;
        String sdir = BitmapUtil.getRealFilePath2(mContext, fdir, false) + group_list.get(groupPosition).getDateTime() + "/";
        // Each slot sets both its image and its icon in either branch, so a recycled row never
        // shows the content of an earlier row.
        if(imgName1 != null && imgName1.length() > 0){
            loadImageIcon(item_list.get(groupPosition).get(childPosition).isCheck(),holder.imageIcon);
            loadImage(sdir + imgName1,holder.image);
        }else{
            holder.imageIcon.setVisibility(View.INVISIBLE);
            holder.image.setImageResource(R.mipmap.touming);
        }
        if(imgName2 != null && imgName2.length() > 0){
            loadImageIcon(item_list.get(groupPosition).get(childPosition).isCheck2(),holder.imageIcon2);
            loadImage(sdir + imgName2,holder.image2);
        }else{
            holder.imageIcon2.setVisibility(View.INVISIBLE);
            holder.image2.setImageResource(R.mipmap.touming);
        }
        if(imgName3 != null && imgName3.length() > 0){
            loadImageIcon(item_list.get(groupPosition).get(childPosition).isCheck3(),holder.imageIcon3);
            loadImage(sdir + imgName3,holder.image3);
        }else{
            holder.imageIcon3.setVisibility(View.INVISIBLE);
            holder.image3.setImageResource(R.mipmap.touming);
        }
        if(imgName4 != null && imgName4.length() > 0){
            loadImageIcon(item_list.get(groupPosition).get(childPosition).isCheck4(),holder.imageIcon4);
            loadImage(sdir + imgName4,holder.image4);
        }else{
            holder.imageIcon4.setVisibility(View.INVISIBLE);
            holder.image4.setImageResource(R.mipmap.touming);
        }

        // Listeners are attached again on every bind because recycled views carry over the
        // previous row's listener and positions.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends this row's positions with slot 0; the last argument is true for all four
                // slots.
                uilistener.OnChildBoxClick(groupPosition, childPosition, number_zero, true);
            }
        });

        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                uilistener.OnChildBoxClick(groupPosition,childPosition,number_one,true);
            }
        });

        holder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                uilistener.OnChildBoxClick(groupPosition,childPosition,number_two,true);
            }
        });

        holder.image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                uilistener.OnChildBoxClick(groupPosition,childPosition,number_three,true);
            }
        });

        return convertView;
    }

    public void setOnExpandUICallback(OnExpandUICallback uilistener) {
        this.uilistener = uilistener;
    }

    /**
     * Implemented by the screen that owns the list; value is the slot index and bool is always
     * true from this adapter.
     */
    public interface OnExpandUICallback {
        void OnChildBoxClick(int groupPosition, int childPosition, int value, boolean bool);
    }

    /**
     * Stored as the row's tag so that recycled group views skip findViewById.
     */
    class GroupHolder {
        TextView dateTimeTV;
    }

    /**
     * Holds the four thumbnail and icon pairs of a child row, in the same slot order as the
     * indexes sent to the callback.
     */
    class ChildHolder {
        ImageView image;
        ImageView imageIcon;
        ImageView image2;
        ImageView imageIcon2;
        ImageView image3;
        ImageView imageIcon3;
        ImageView image4;
        ImageView imageIcon4;
    }

    /**
     * Loads the thumbnail from local storage through the shared LoadLocalImageUtil with
     * non-rounded display options.
     */
    private void loadImage(String url, ImageView img) {
        LoadLocalImageUtil.getInstance().displayFromSDCard(url,img,BitmapUtil.getIsRoundImageOptions(false));
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift as check
     * flags change.
     */
    private void loadImageIcon(boolean isVisible, ImageView img) {
        if(isVisible){
            img.setVisibility(View.VISIBLE);
        }else{
            img.setVisibility(View.INVISIBLE);
        }

    }
}
