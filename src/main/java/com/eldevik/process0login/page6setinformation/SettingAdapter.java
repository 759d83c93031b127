/*
 * Adapts the entries of a PersonalInformationModel to a ListView; each row shows an icon, an item
 * name and its text. The model belongs to this adapter and changes only through refreshData, after
 * which the caller must call notifyDataSetChanged for the list to redraw.
 */
package com.eldevik.process0login.page6setinformation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.setting.personalinformation.PersonalInformationListItem;
import com.eldevik.library.setting.personalinformation.PersonalInformationModel;
import com.eldevik.runkansoon.R;

class SettingAdapter extends BaseAdapter {

    /**
     * Each adapter owns its own model, and count, item and row lookups all read its data list.
     */
    private final PersonalInformationModel dataModel = new PersonalInformationModel();
    private final LayoutInflater layoutInflater;

    public SettingAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataModel.getDataList().size();
    }

    @Override
    public PersonalInformationListItem getItem(int position) {
        return dataModel.getDataList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than identifying an
        // entry.
        return position;
    }

    /**
     * A fresh row is inflated on every call and convertView is ignored, which is what the
     * ViewHolder lint warning flags.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonalInformationListItem item = dataModel.getDataList().get(position);

        View view = layoutInflater.inflate(R.layout.set_information_list_item, parent, false);
        ImageView personalInformationImageView = (ImageView) view.findViewById(R.id.personalInformationImageView);
        personalInformationImageView.setBackgroundResource(item.imageIdentifier);

        TextView personalInformationItemNameTextView = (TextView) view.findViewById(R.id.personalInformationItemNameTextView);
        personalInformationItemNameTextView.setText(item.itemName);

        TextView personalInformationTextView = (TextView) view.findViewById(R.id.personalInformationTextView);
        personalInformationTextView.setText(item.itemText);

        // Odd positions (1, 3, 5…) get a light grey background for striping. Even rows need no
        // reset because the view is always newly inflated, never a recycled grey one.
        if ( position % 2 != 0 )
            view.setBackgroundColor(Color.rgb(242, 244, 244));
        return view;
    }

    public void refreshData(UserInfo userInfo, int changedItemPosition) {
        // Only updates the model; the list is not redrawn until notifyDataSetChanged is called.
        dataModel.refreshDataList(userInfo, changedItemPosition);
    }
}
