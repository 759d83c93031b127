/*
 * Draws offline map city rows for a plain ListView and, through the static cityView, for the
 * province children of CityExpandableAdapter. cityView reads the city's OfflineMapStatus state and
 * derives from it the button icon and visibility, the progress area, the state text and its color.
 * Button clicks go to OfflineMapActivity.onDownloadClick with that row's city. The adapter keeps
 * the list it was given, so its owner refills that list and calls notifyDataSetChanged.
 */
package com.eldevik.offlinemap1.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.eldevik.offlinemap1.offlinemap.R;

import java.util.List;

/**
 * A flat list of city rows (search results, downloaded cities). cityView also draws the city rows of the expandable
 * province list: name and size, the download button for the state, and progress with the state while started.
 */
public class CityListAdapter extends BaseAdapter {
    private final OfflineMapActivity activity;
    private final List<OfflineMapCity> cities;

    public CityListAdapter(OfflineMapActivity activity, List<OfflineMapCity> cities) {
        this.activity = activity;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the final row gets last set to true, which hides its divider.
        return cityView(activity, convertView, parent, cities.get(position), position == cities.size() - 1);
    }

    static View cityView(final OfflineMapActivity activity, View view, ViewGroup parent, final OfflineMapCity city,
                         boolean last) {
        // Rows may be recycled from other cities, so every field, including the click listener, is
        // set again on each call.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.offline_map_adapter_child, parent, false);
        }
        // Size is in bytes and divided by 1048576 for megabytes: 52428800 bytes is passed to the
        // format as 50.0.
        int state = city.getState();
        ((TextView) view.findViewById(R.id.name)).setText(city.getCity());
        ((TextView) view.findViewById(R.id.name_size)).setText(activity.getString(
                com.eldevik.library.offlinemap.R.string.offlinemap_size, city.getSize() / 1048576.0));

        ImageView downloadImage = (ImageView) view.findViewById(R.id.download_image);
        // INVISIBLE rather than GONE, so a finished city keeps the button's space in the row.
        downloadImage.setVisibility(state == OfflineMapStatus.SUCCESS ? View.INVISIBLE : View.VISIBLE);
        // Loading or waiting shows the pause icon, CHECKUPDATES the start icon, and every other
        // state, such as paused or error, the resume icon.
        if (state == OfflineMapStatus.LOADING || state == OfflineMapStatus.WAITING) {
            downloadImage.setImageResource(R.drawable.offlinemap_pause_download);
        } else if (state == OfflineMapStatus.CHECKUPDATES) {
            downloadImage.setImageResource(R.drawable.offlinemap_start_download);
        } else {
            downloadImage.setImageResource(R.drawable.offlinemap_resume_download);
        }
        // A new listener is bound on every call and captures this row's city, so a reused view
        // never triggers the city it showed before.
        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onDownloadClick(city);
            }
        });

        // In CHECKUPDATES the progress bar and state text are hidden.
        view.findViewById(R.id.download_progress_status)
                .setVisibility(state == OfflineMapStatus.CHECKUPDATES ? View.GONE : View.VISIBLE);
        ((ProgressBar) view.findViewById(R.id.progress)).setProgress(city.getcompleteCode());
        TextView stateTextView = (TextView) view.findViewById(R.id.stateTextView);
        stateTextView.setText(stateText(activity, city));
        // Errors are drawn in red and all other states in the activity's main color.
        stateTextView.setTextColor(state == OfflineMapStatus.ERROR ? Color.RED : activity.getMainColor());
        view.findViewById(R.id.divider).setVisibility(last ? View.GONE : View.VISIBLE);
        return view;
    }

    private static String stateText(Context context, OfflineMapCity city) {
        // Loading and paused pass getcompleteCode into their format strings; unlisted states, such
        // as CHECKUPDATES, give empty text, which is hidden in that state anyway.
        switch (city.getState()) {
            case OfflineMapStatus.WAITING:
                return context.getString(com.eldevik.library.offlinemap.R.string.offlinemap_waiting);
            case OfflineMapStatus.LOADING:
                return context.getString(com.eldevik.library.offlinemap.R.string.offlinemap_loading, city.getcompleteCode());
            case OfflineMapStatus.PAUSE:
                return context.getString(com.eldevik.library.offlinemap.R.string.offlinemap_paused, city.getcompleteCode());
            case OfflineMapStatus.SUCCESS:
                return context.getString(com.eldevik.library.offlinemap.R.string.offlinemap_done);
            case OfflineMapStatus.ERROR:
                return context.getString(com.eldevik.library.offlinemap.R.string.offlinemap_failed);
            default:
                return "";
        }
    }
}
