/*
 * Shows the offline map's provinces in an ExpandableListView and, after a search, the matching
 * cities in a separate ListView, keeping exactly one of the two visible. The province list is
 * taken from the activity's OfflineMapManager when the view is created. search refills the results
 * list that the search adapter draws from. refresh only redraws both adapters, and does nothing
 * until onCreateView has run.
 */
package com.eldevik.offlinemap1.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.eldevik.offlinemap1.offlinemap.R;

import java.util.ArrayList;
import java.util.List;

/** City list tab: the provinces expandable into cities, and a search by city name that lists the matches instead. */
public class CityListFragment extends Fragment {
    /**
     * This same list object is given to the search adapter, so it is cleared and refilled in place
     * and never replaced.
     */
    private final List<OfflineMapCity> results = new ArrayList<>();
    private List<OfflineMapProvince> provinces;
    private EditText searchEditText;
    private ListView searchListView;
    private ExpandableListView expandableListView;
    private CityExpandableAdapter expandableAdapter;
    private CityListAdapter searchAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offlinemap_city_list_fragment, container, false);
        // The cast requires the fragment to be hosted by an OfflineMapActivity.
        OfflineMapActivity activity = (OfflineMapActivity) getActivity();
        provinces = activity.getOfflineMapManager().getOfflineMapProvinceList();
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        searchListView = (ListView) view.findViewById(R.id.searchListView);
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        expandableAdapter = new CityExpandableAdapter(activity, provinces);
        expandableListView.setAdapter(expandableAdapter);
        searchAdapter = new CityListAdapter(activity, results);
        searchListView.setAdapter(searchAdapter);

        view.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Every editor action, whatever its id, runs the search; returning true marks the action
        // as handled.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        return view;
    }

    void refresh() {
        // Both adapters are created together in onCreateView, so checking one of them covers both.
        if (expandableAdapter != null) {
            expandableAdapter.notifyDataSetChanged();
            searchAdapter.notifyDataSetChanged();
        }
    }

    /** Lists the cities whose name contains the text; an empty text shows the provinces again. */
    private void search() {
        String text = searchEditText.getText().toString().trim();
        results.clear();
        // An empty text leaves the results empty and shows the provinces again below.
        if (!text.isEmpty()) {
            for (OfflineMapProvince province : provinces) {
                for (OfflineMapCity city : province.getCityList()) {
                    // Plain substring match: a text that occurs anywhere in a city name selects
                    // that city, in any province.
                    if (city.getCity().contains(text)) {
                        results.add(city);
                    }
                }
            }
            // The toast appears only for a non-empty text without matches; the empty search list
            // is still the one shown.
            if (results.isEmpty()) {
                Toast.makeText(getActivity(), com.eldevik.library.offlinemap.R.string.offlinemap_no_city,
                        Toast.LENGTH_SHORT).show();
            }
        }
        searchAdapter.notifyDataSetChanged();
        searchListView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        expandableListView.setVisibility(text.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
