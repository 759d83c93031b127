/*
 * Adapts the offline map's province list to an ExpandableListView: provinces are the groups and
 * each province's city list supplies the children. Group rows are built here with a name and an
 * arrow. Child rows are delegated to CityListAdapter.cityView, so cities look and behave the same
 * as in the flat lists, with download clicks going to the activity. The adapter keeps the list it
 * was given, so changes appear after notifyDataSetChanged.
 */
package com.eldevik.offlinemap1.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.eldevik.offlinemap1.offlinemap.R;

import java.util.List;

/** The provinces, each expandable into its cities (rows drawn by CityListAdapter.cityView). */
public class CityExpandableAdapter extends BaseExpandableListAdapter {
    private final OfflineMapActivity activity;
    private final List<OfflineMapProvince> provinces;

    public CityExpandableAdapter(OfflineMapActivity activity, List<OfflineMapProvince> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    @Override
    public int getGroupCount() {
        return provinces.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return provinces.get(groupPosition).getCityList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinces.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return provinces.get(groupPosition).getCityList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position inside its province, so the same id recurs in different groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the name and the arrow are set on every call, with
        // the arrow up when expanded and down when collapsed.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.offline_map_adapter_parent, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.parent_text_view))
                .setText(provinces.get(groupPosition).getProvinceName());
        ((ImageView) convertView.findViewById(R.id.arrow))
                .setImageResource(isExpanded ? R.drawable.offlinemap_arrow_up : R.drawable.offlinemap_arrow_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // isLastChild hides the divider under the last city of each province.
        return CityListAdapter.cityView(activity, convertView, parent,
                provinces.get(groupPosition).getCityList().get(childPosition), isLastChild);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on city rows reach the list's child click handling.
        return true;
    }
}
