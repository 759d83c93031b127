/*
 * Ties the offline-map manager to two list fragments. onCreate builds one OfflineMapManager, with
 * this activity as its download listener, and onDestroy destroys it. The fragments reach it
 * through getOfflineMapManager and send row actions back through onDownloadClick and
 * confirmDeletion. Each download or removal callback the manager reports refreshes both fragments,
 * and switching tabs only shows one fragment and hides the other.
 */
package com.eldevik.offlinemap1.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.offlinemap1.offlinemap.R;
import com.eldevik.runsdk.ui.TopBar;

/**
 * Offline map screen (from the me tab). Two tabs: the city list (provinces expandable into cities, search by name) and
 * the downloaded list. A city row's button starts, pauses and resumes its download, with progress and state shown; a
 * downloaded city is deleted after a confirmation. Resources come through the committed R of the offline map module,
 * whose numbers res/values/public.xml pins.
 */
public class OfflineMapActivity extends Activity implements OfflineMapManager.OfflineMapDownloadListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * onCreate looks the fragments up by these tags. Changing a tag would make a recreated
     * activity add a second pair.
     */
    private static final String CITY_LIST_TAG = "cityList";
    private static final String DOWNLOADED_TAG = "downloaded";

    /**
     * Created in onCreate and released in onDestroy; the fragments get it through
     * getOfflineMapManager.
     */
    private OfflineMapManager offlineMapManager;
    private CityListFragment cityListFragment;
    private DownloadedListFragment downloadedListFragment;
    private RadioButton cityListRadioButton;
    private RadioButton downloadedRadioButton;
    /**
     * The app colour, either run or bike; the unchecked tab's text uses it.
     */
    private int mainColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offlinemap);
        new TopBar(this).setTitle(getString(R.string.offline_map));
        // The second argument is the download listener, so onDownload and onRemove arrive here.
        offlineMapManager = new OfflineMapManager(this, this);

        // The run and bike apps share this screen in their own colours.
        boolean run = FileUtils.getPackageName().contains("run");
        mainColor = getResources().getColor(run ? R.color.run_main_color : R.color.bike_main_color);
        cityListRadioButton = (RadioButton) findViewById(R.id.city_list_radiobutton);
        downloadedRadioButton = (RadioButton) findViewById(R.id.downloaded_list_radio_button);
        cityListRadioButton.setBackgroundResource(run ? R.drawable.offline_map_checkbox_city_list_run
                : R.drawable.offlinemap_checkbox_citylist_bike);
        downloadedRadioButton.setBackgroundResource(run ? R.drawable.offline_map_checkbox_downloaded_run
                : R.drawable.offlinemap_checkbox_downloaded_bike);

        // Both tabs' fragments stay added (a recreated activity gets them back); the tab shows one.
        FragmentManager fragmentManager = getFragmentManager();
        cityListFragment = (CityListFragment) fragmentManager.findFragmentByTag(CITY_LIST_TAG);
        downloadedListFragment = (DownloadedListFragment) fragmentManager.findFragmentByTag(DOWNLOADED_TAG);
        // Only one lookup is tested because both fragments are added in the same transaction. The
        // code relies on them being found or missing together.
        if (cityListFragment == null) {
            cityListFragment = new CityListFragment();
            downloadedListFragment = new DownloadedListFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, cityListFragment, CITY_LIST_TAG)
                    .add(R.id.fragment_container, downloadedListFragment, DOWNLOADED_TAG)
                    .commit();
        }
        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(this);
        // Setting the listener does not report the check already in place, so the first tab state
        // is applied by hand. If no button is checked, the id is -1, which shows the city list.
        onCheckedChanged(tabGroup, tabGroup.getCheckedRadioButtonId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager after the activity stops using it; nothing calls it afterwards.
        offlineMapManager.destroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the downloaded tab counts as the city list, including -1 for no check.
        boolean cityList = checkedId != R.id.downloaded_list_radio_button;
        // The checked tab gets white text and the other gets mainColor. For example, with the
        // downloaded tab checked, the city-list button turns mainColor.
        cityListRadioButton.setTextColor(cityList ? Color.WHITE : mainColor);
        downloadedRadioButton.setTextColor(cityList ? mainColor : Color.WHITE);
        getFragmentManager().beginTransaction()
                .show(cityList ? cityListFragment : downloadedListFragment)
                .hide(cityList ? downloadedListFragment : cityListFragment)
                .commit();
    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // A network failure during loading adds a toast. The lists are refreshed for every status.
        if (status == OfflineMapStatus.EXCEPTION_NETWORK_LOADING) {
            showNetworkMalfunction();
        }
        refreshLists();
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
        refreshLists();
    }

    OfflineMapManager getOfflineMapManager() {
        return offlineMapManager;
    }

    int getMainColor() {
        return mainColor;
    }

    /** A city row's button: start or resume the download (network needed), or pause it. */
    void onDownloadClick(OfflineMapCity city) {
        int state = city.getState();
        // Loading or waiting cities are paused, and a finished city is left alone. Every other
        // state starts or resumes the download.
        if (state == OfflineMapStatus.LOADING || state == OfflineMapStatus.WAITING) {
            offlineMapManager.pauseByName(city.getCity());
        } else if (state != OfflineMapStatus.SUCCESS) {
            // Only starting needs a connection; pausing is sent without one.
            if (NetworkUtils.isConnected(this)) {
                offlineMapManager.downloadByCityName(city.getCity());
            } else {
                showNetworkMalfunction();
            }
        }
    }

    /** Deletes a downloaded city's map once the user confirms. */
    void confirmDeletion(final OfflineMapCity city) {
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome comes back through onRemove, which refreshes the lists.
                offlineMapManager.remove(city.getCity());
            }
        };
        DialogUtil.getSingleTextViewDialog(this, getString(R.string.delete) + " " + city.getCity(),
                getString(R.string.confirm_deletion), okListener, null).show();
    }

    private void showNetworkMalfunction() {
        Toast.makeText(this, getString(R.string.network_malfunction), Toast.LENGTH_SHORT).show();
    }

    /**
     * A city's state change can move it into or out of the downloaded list, so both are refreshed.
     */
    private void refreshLists() {
        cityListFragment.refresh();
        downloadedListFragment.refresh();
    }
}
