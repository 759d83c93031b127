/*
 * Lists the downloaded cities from the activity's OfflineMapManager, and passes a tapped city to
 * confirmDeletion. refresh copies the manager's list into the list held by the adapter;
 * onCreateView calls it once, so the tab opens with the current state. An empty-text view is shown
 * whenever the list has no rows.
 */
package com.eldevik.offlinemap1.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.eldevik.offlinemap1.offlinemap.R;

import java.util.ArrayList;
import java.util.List;

/** Downloaded list tab: the cities whose map is downloaded; tapping one offers to delete it. */
public class DownloadedListFragment extends Fragment {
    /**
     * The adapter holds this list, so refresh refills it in place instead of replacing it.
     */
    private final List<OfflineMapCity> cities = new ArrayList<>();
    private CityListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offlinemap_city_downloaded_list_fragment, container, false);
        final OfflineMapActivity activity = (OfflineMapActivity) getActivity();
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(com.eldevik.library.offlinemap.R.id.offlinemapEmptyTextView));
        adapter = new CityListAdapter(activity, cities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the click position indexes cities directly.
                activity.confirmDeletion(cities.get(position));
            }
        });
        refresh();
        return view;
    }

    void refresh() {
        // Before onCreateView the adapter is null and refresh does nothing.
        if (adapter != null) {
            cities.clear();
            cities.addAll(((OfflineMapActivity) getActivity()).getOfflineMapManager().getDownloadOfflineMapCityList());
            adapter.notifyDataSetChanged();
        }
    }
}
