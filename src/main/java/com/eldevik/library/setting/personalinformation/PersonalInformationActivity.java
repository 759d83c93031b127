/*
 * Settings screen listing the user's personal information. The adapter wraps a
 * PersonalInformationModel whose rows are refreshed in place and then redrawn. onResume re-reads
 * all rows, and resetAdapter re-reads only the row the base class reports as edited. The logout
 * button ends the screen with RESULT_LOGOUT; the back text ends it with the default result.
 */
package com.eldevik.library.setting.personalinformation;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.data.UserInfo;

/**
 * Personal information from the settings ("我" tab): every item editable in its dialog (changes
 * are committed and uploaded at once), and the logout button, which answers RESULT_LOGOUT (42) so
 * that SettingActivity clears the local data and returns to the welcome screen.
 */
public class PersonalInformationActivity extends BaseInformationActivity {

    /** Result code that makes SettingActivity log out. */
    public static final int RESULT_LOGOUT = 42;

    /**
     * Created in onCreate; onResume and resetAdapter use it afterwards, so they rely on onCreate
     * having run.
     */
    private PersonalInformationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_information_activity);
        setUserInfoBuilder = new AlertDialog.Builder(this);

        // The model's constructor reads UserInfo once to fill every row.
        adapter = new PersonalInformationAdapter(this);
        initListView(adapter);

        findViewById(R.id.personalBackTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.personalLogoutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this path sets the logout result; leaving through back keeps the default
                // result.
                setResult(RESULT_LOGOUT);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart, so that call already sees 2.
        activityType = 2;
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The -1 passed below is not a row position, so refreshData re-reads every row.
        super.onResume();
        // The user info may have been refreshed from the server meanwhile.
        adapter.refreshData(UserInfo.getUserInfo(), -1);
        // Needed after refreshData because the items change in place, and the ListView redraws
        // only when notified.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void resetAdapter(int itemType) {
        // getItemPosition maps the ITEM_* type to its row; an unknown type gives -1, which
        // refreshes every row.
        adapter.refreshData(UserInfo.getUserInfo(), PersonalInformationModel.getItemPosition(itemType));
        adapter.notifyDataSetChanged();
    }

    /** Rows of PersonalInformationModel; the account row has no arrow (read-only). */
    private static class PersonalInformationAdapter extends BaseAdapter {
        private final PersonalInformationModel model = new PersonalInformationModel();
        private final LayoutInflater layoutInflater;

        PersonalInformationAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        void refreshData(UserInfo userInfo, int changedPosition) {
            model.refreshDataList(userInfo, changedPosition);
        }

        @Override
        public int getCount() {
            return model.getDataList().size();
        }

        @Override
        public PersonalInformationListItem getItem(int position) {
            return model.getDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and every field is set below so no value is left over from
            // another row.
            View view = convertView != null ? convertView
                    : layoutInflater.inflate(R.layout.personal_information_list_item, parent, false);
            PersonalInformationListItem item = getItem(position);
            ((ImageView) view.findViewById(R.id.personalItemImageView)).setImageResource(item.imageIdentifier);
            ((TextView) view.findViewById(R.id.personalItemNameTextView)).setText(item.itemName);
            ((TextView) view.findViewById(R.id.personalItemTextView)).setText(item.itemText);
            // INVISIBLE rather than GONE keeps the arrow's space in the layout of the account row.
            view.findViewById(R.id.personalItemArrowTextView).setVisibility(
                    PersonalInformationModel.isEditable(item.itemType) ? View.VISIBLE : View.INVISIBLE);
            // Odd positions are grey and even ones white, so the nickname, age and weight rows
            // come out grey.
            view.setBackgroundColor(position % 2 != 0 ? Color.rgb(242, 244, 244) : Color.WHITE);
            return view;
        }
    }
}
