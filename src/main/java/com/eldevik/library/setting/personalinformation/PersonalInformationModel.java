/*
 * Holds the six rows of the personal information list and turns UserInfo values into display
 * strings. The constructor fills one item per entry of ITEM_ORDER. Later, refreshDataList rewrites
 * only the itemText of existing items, so a row's type, icon and label are fixed for the model's
 * lifetime. The static helpers map a type to its row position, editability, label, icon and value,
 * reading string resources through AppHolder's context.
 */
package com.eldevik.library.setting.personalinformation;

import android.text.TextUtils;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the personal information list, built from UserInfo: account (read-only), nickname,
 * gender, age, height, weight, in that order.
 */
public class PersonalInformationModel {

    /**
     * These values are what rows store in itemType and what the settings dialogs pass back; their
     * row order comes from ITEM_ORDER, not from the numbers.
     */
    public static final int ITEM_ACCOUNT = 0;
    public static final int ITEM_NICKNAME = 1;
    public static final int ITEM_GENDER = 2;
    public static final int ITEM_AGE = 3;
    public static final int ITEM_HEIGHT = 4;
    public static final int ITEM_WEIGHT = 5;

    /** Item types in row order. */
    private static final int[] ITEM_ORDER = {ITEM_ACCOUNT, ITEM_NICKNAME, ITEM_GENDER, ITEM_AGE, ITEM_HEIGHT, ITEM_WEIGHT};

    /**
     * Filled once by the constructor with one item per ITEM_ORDER entry; the list is returned to
     * the adapter as is.
     */
    private final List<PersonalInformationListItem> dataList = new ArrayList<>();

    /**
     * Takes its values from the current UserInfo, so a model built before a change shows old
     * values until refreshDataList is called.
     */
    public PersonalInformationModel() {
        UserInfo userInfo = UserInfo.getUserInfo();
        for (int itemType : ITEM_ORDER) {
            PersonalInformationListItem item = new PersonalInformationListItem();
            item.itemType = itemType;
            item.imageIdentifier = getImageIdentifier(itemType);
            item.itemName = getItemName(itemType);
            item.itemText = getItemText(userInfo, itemType);
            dataList.add(item);
        }
    }

    public List<PersonalInformationListItem> getDataList() {
        return dataList;
    }

    /**
     * Re-reads the value of the row at changedPosition from userInfo; a position outside the list
     * re-reads every row.
     */
    public void refreshDataList(UserInfo userInfo, int changedPosition) {
        // Example: position 4 re-reads only the height row; -1, or 6 and above, re-read all six
        // rows.
        if (changedPosition >= 0 && changedPosition < dataList.size()) {
            PersonalInformationListItem item = dataList.get(changedPosition);
            item.itemText = getItemText(userInfo, item.itemType);
        } else {
            for (PersonalInformationListItem item : dataList) {
                item.itemText = getItemText(userInfo, item.itemType);
            }
        }
    }

    /**
     * @return row position of the item type, -1 for an unknown type
     */
    public static int getItemPosition(int itemType) {
        // Linear search over ITEM_ORDER, so reordering that array moves both the rows and the
        // positions returned here.
        for (int i = 0; i < ITEM_ORDER.length; i++) {
            if (ITEM_ORDER[i] == itemType) {
                return i;
            }
        }
        return -1;
    }

    /** True for the rows the user may change (all but the account). */
    public static boolean isEditable(int itemType) {
        // The position check also rejects types outside ITEM_ORDER, e.g. 9 gives -1 and so false.
        return itemType != ITEM_ACCOUNT && getItemPosition(itemType) >= 0;
    }

    /** Value of the item as shown, e.g. "女", "25岁", "170cm", "60kg". */
    public static String getItemText(UserInfo userInfo, int itemType) {
        switch (itemType) {
            case ITEM_ACCOUNT:
                return userInfo.getAccount();
            case ITEM_NICKNAME:
                // A null or empty nickname shows the "not set" string instead.
                return TextUtils.isEmpty(userInfo.getNickname())
                        ? getString(R.string.misc_not_set) : userInfo.getNickname();
            case ITEM_GENDER:
                // Any gender value other than GENDER_FEMALE is shown with the male string.
                return getString(userInfo.getGender() == UserInfo.GENDER_FEMALE
                        ? R.string.misc_gender_female : R.string.misc_gender_male);
            case ITEM_AGE:
                // The number is joined directly to the unit string, e.g. age 25 gives "25"
                // followed by the age unit.
                return userInfo.getAge() + getString(R.string.misc_unit_age);
            case ITEM_HEIGHT:
                return userInfo.getHeight() + getString(R.string.misc_unit_height);
            case ITEM_WEIGHT:
                return userInfo.getWeight() + getString(R.string.misc_unit_weight);
            default:
                // Unknown types show an empty value rather than failing.
                return "";
        }
    }

    /** Label of the item, e.g. "身高". */
    public static String getItemName(int itemType) {
        switch (itemType) {
            case ITEM_ACCOUNT:
                return getString(R.string.misc_item_account);
            case ITEM_NICKNAME:
                return getString(R.string.misc_item_nickname);
            case ITEM_GENDER:
                return getString(R.string.misc_item_gender);
            case ITEM_AGE:
                return getString(R.string.misc_item_age);
            case ITEM_HEIGHT:
                return getString(R.string.misc_item_height);
            case ITEM_WEIGHT:
                return getString(R.string.misc_item_weight);
            default:
                return "";
        }
    }

    /**
     * Only the drawable id of a row's icon; the row is not read from it.
     */
    private static int getImageIdentifier(int itemType) {
        switch (itemType) {
            case ITEM_ACCOUNT:
                return R.drawable.personal_icon_account;
            case ITEM_NICKNAME:
                return R.drawable.personal_icon_nickname;
            case ITEM_GENDER:
                return R.drawable.personal_icon_gender;
            case ITEM_AGE:
                return R.drawable.personal_icon_age;
            case ITEM_HEIGHT:
                return R.drawable.personal_icon_height;
            // ITEM_WEIGHT and any unknown type share this last branch.
            default:
                return R.drawable.personal_icon_weight;
        }
    }

    private static String getString(int resId) {
        // Uses the application context held by AppHolder, so labels can be built without an
        // activity.
        return AppHolder.getInstance().getString(resId);
    }
}
