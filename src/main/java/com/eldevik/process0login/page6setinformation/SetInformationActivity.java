/*
 * Shows the user's personal information as a list backed by a SettingAdapter and lets the user
 * continue to MainActivity. The inherited base supplies the list wiring through initListView, and
 * the overridden resetAdapter reloads UserInfo and refreshes only the entry tied to a given item
 * type.
 */
package com.eldevik.process0login.page6setinformation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.setting.personalinformation.BaseInformationActivity;
import com.eldevik.library.setting.personalinformation.PersonalInformationModel;
import com.eldevik.library.setting.util.SettingDialogUtils;
import com.eldevik.runkansoon.MainActivity;
import com.eldevik.runkansoon.R;

public class SetInformationActivity extends BaseInformationActivity implements SettingDialogUtils.SettingDialogInterface {

    private SettingAdapter userInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_information);
        initViews();
        setUserInfoBuilder = new AlertDialog.Builder(this);
    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart() so the inherited field already holds 2 when the base
        // onStart runs.
        activityType = 2;
        super.onStart();
    }

    @Override
    protected void resetAdapter(int itemType) {
        UserInfo userInfo = UserInfo.getUserInfo();
        // Maps the item type to its row position, so only that entry of the model is rebuilt from
        // the latest UserInfo.
        userInfoAdapter.refreshData(userInfo, PersonalInformationModel.getItemPosition(itemType));
        // Without this the ListView keeps drawing the old rows.
        userInfoAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        userInfoAdapter = new SettingAdapter(this);
        initListView(userInfoAdapter);
        initFinishTextView();
    }

    private void initFinishTextView() {
        TextView finishTextView = (TextView)findViewById(R.id.finishButton);
        finishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetInformationActivity.this, MainActivity.class));
                // Finishing here removes this screen from the back stack, so Back from
                // MainActivity does not return to it.
                finish();
            }
        });
    }

}
