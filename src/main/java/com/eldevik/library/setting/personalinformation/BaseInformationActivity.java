package com.eldevik.library.setting.personalinformation;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.setting.util.SettingDialogUtils;
import com.eldevik.runsdk.activity.BaseActivity;
import com.eldevik.runsdk.sync.SetUserInfoSync;

/**
 * Base of the screens that edit the personal information (SetInformationActivity after register,
 * PersonalInformationActivity from the settings).
 * <p>
 * The subclass sets a content view holding a ListView with id personalInformationListView, then
 * calls initListView with an adapter whose items are PersonalInformationListItem. Tapping an
 * editable row opens its dialog (SettingDialogUtils); a confirmed change is stored in UserInfo
 * (commit), the row is redrawn through resetAdapter(itemType), and the user info is uploaded.
 * activityType (2 for these pages) is the shared field of the runsdk BaseActivity.
 */
public abstract class BaseInformationActivity extends BaseActivity
        implements SettingDialogUtils.SettingDialogInterface, SetUserInfoSync.SetUserInfoInterface {

    /** Assigned by subclasses; the dialogs themselves are built fresh each time. */
    protected AlertDialog.Builder setUserInfoBuilder;

    /** The list set up by initListView. */
    protected ListView personalInformationListView;

    /**
     * Redraws the row of that item (PersonalInformationModel.ITEM_*) after UserInfo changed.
     */
    protected abstract void resetAdapter(int itemType);

    /**
     * Shows the adapter in the ListView personalInformationListView of the content view; a tap on a
     * row opens the dialog of its item.
     */
    protected void initListView(final ListAdapter adapter) {
        personalInformationListView = (ListView) findViewById(R.id.personalInformationListView);
        personalInformationListView.setAdapter(adapter);
        personalInformationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                if (item instanceof PersonalInformationListItem) {
                    showItemDialog(((PersonalInformationListItem) item).itemType);
                }
            }
        });
    }

    /** Opens the editing dialog of that item; the account is not editable. */
    protected void showItemDialog(int itemType) {
        if (PersonalInformationModel.isEditable(itemType)) {
            SettingDialogUtils.showItemDialog(this, itemType, UserInfo.getUserInfo(), this);
        }
    }

    @Override
    public void onNicknameSet(String nickname) {
        UserInfo userInfo = UserInfo.getUserInfo();
        if (!nickname.equals(userInfo.getNickname())) {
            userInfo.setNickname(nickname);
            onUserInfoChanged(PersonalInformationModel.ITEM_NICKNAME);
        }
    }

    @Override
    public void onGenderSet(int gender) {
        UserInfo userInfo = UserInfo.getUserInfo();
        if (gender != userInfo.getGender()) {
            userInfo.setGender(gender);
            onUserInfoChanged(PersonalInformationModel.ITEM_GENDER);
        }
    }

    @Override
    public void onAgeSet(int age) {
        UserInfo userInfo = UserInfo.getUserInfo();
        if (age != userInfo.getAge()) {
            userInfo.setAge(age);
            onUserInfoChanged(PersonalInformationModel.ITEM_AGE);
        }
    }

    @Override
    public void onHeightSet(int height) {
        UserInfo userInfo = UserInfo.getUserInfo();
        if (height != userInfo.getHeight()) {
            userInfo.setHeight(height);
            onUserInfoChanged(PersonalInformationModel.ITEM_HEIGHT);
        }
    }

    @Override
    public void onWeightSet(int weight) {
        UserInfo userInfo = UserInfo.getUserInfo();
        if (weight != userInfo.getWeight()) {
            userInfo.setWeight(weight);
            onUserInfoChanged(PersonalInformationModel.ITEM_WEIGHT);
        }
    }

    /**
     * Saves the changed user info (marked for upload), redraws its row and sends it to the server.
     * Offline, the settings screen sends it again on its next pause.
     */
    protected void onUserInfoChanged(int itemType) {
        UserInfo.getUserInfo().commit();
        resetAdapter(itemType);
        uploadUserInfo();
    }

    protected void uploadUserInfo() {
        CookieRequest request = new SetUserInfoSync(this).getSetUserInfoModel();
        if (request != null) {
            AppHolder.getInstance().getRequestQueue().add(request);
        }
    }

    /** The upload result needs nothing on these screens. */
    @Override
    public void onSetUserInfoFinished(int code, String msg) {
    }
}
