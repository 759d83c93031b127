/*
 * Builds and shows the dialogs that edit one personal information value, and hands a confirmed
 * value to a SettingDialogInterface. showItemDialog picks the dialog from the item type and passes
 * the current value read from UserInfo. Age, height and weight all go through showNumberDialog,
 * whose private NumberListener forwards the picked number to the matching callback method. Each
 * dialog is shown before it is returned, and its content is placed in a margin frame by wrap. The
 * cancel buttons have no listener, so cancelling only closes the dialog.
 */
package com.eldevik.library.setting.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.setting.personalinformation.PersonalInformationModel;

/**
 * The dialogs that edit one personal information item: text input for the nickname, a choice
 * for the gender, number pickers for age, height and weight. A confirmed new value goes to the
 * SettingDialogInterface; cancelling calls nothing.
 */
public class SettingDialogUtils {

    /**
     * Inclusive picker bounds; a current value outside them is clamped, so a stored age of 0 opens
     * the picker at 6.
     */
    public static final int MIN_AGE = 6;
    public static final int MAX_AGE = 99;
    /** cm */
    public static final int MIN_HEIGHT = 100;
    public static final int MAX_HEIGHT = 230;
    /** kg */
    public static final int MIN_WEIGHT = 20;
    public static final int MAX_WEIGHT = 200;
    /**
     * Applied as a LengthFilter while typing, so longer input is cut off rather than refused
     * later.
     */
    public static final int MAX_NICKNAME_LENGTH = 16;

    /**
     * Receives the value the user confirmed in one of the dialogs.
     */
    public interface SettingDialogInterface {
        /**
         * Receives the text already trimmed and never empty.
         */
        void onNicknameSet(String nickname);

        /** 0 male, 1 female */
        void onGenderSet(int gender);

        /**
         * The value is always inside MIN_AGE..MAX_AGE, because the picker cannot leave its range.
         */
        void onAgeSet(int age);

        /** cm */
        void onHeightSet(int height);

        /** kg */
        void onWeightSet(int weight);
    }

    /**
     * Opens the dialog of that item (PersonalInformationModel.ITEM_*) with the current value of
     * userInfo. The account cannot be edited: null is returned and nothing opens.
     */
    public static AlertDialog showItemDialog(Context context, int itemType, UserInfo userInfo,
                                             SettingDialogInterface callback) {
        // userInfo must be non-null for every listed item, since each branch reads from it before
        // any dialog is built.
        switch (itemType) {
            case PersonalInformationModel.ITEM_NICKNAME:
                return showNicknameDialog(context, userInfo.getNickname(), callback);
            case PersonalInformationModel.ITEM_GENDER:
                return showGenderDialog(context, userInfo.getGender(), callback);
            case PersonalInformationModel.ITEM_AGE:
                return showAgeDialog(context, userInfo.getAge(), callback);
            case PersonalInformationModel.ITEM_HEIGHT:
                return showHeightDialog(context, userInfo.getHeight(), callback);
            case PersonalInformationModel.ITEM_WEIGHT:
                return showWeightDialog(context, userInfo.getWeight(), callback);
            // Any other item type ends here, so the caller has to handle the null result.
            default:
                return null;
        }
    }

    /** Text input; an empty (blank) nickname is refused with a toast. */
    public static AlertDialog showNicknameDialog(final Context context, String nickname,
                                                 final SettingDialogInterface callback) {
        final EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NICKNAME_LENGTH)});
        editText.setHint(R.string.misc_nickname_hint);
        if (nickname != null) {
            editText.setText(nickname);
            // Puts the cursor after the existing nickname, so typing continues it instead of
            // starting at the front.
            editText.setSelection(editText.getText().length());
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.misc_item_nickname)
                .setView(wrap(context, editText))
                .setPositiveButton(R.string.misc_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes a name of only spaces count as empty and keeps
                        // surrounding spaces out of the stored value.
                        String value = editText.getText().toString().trim();
                        if (value.length() == 0) {
                            // The OK button has already closed the dialog, so after this toast the
                            // user has to open it again.
                            Toast.makeText(context, R.string.misc_nickname_empty, Toast.LENGTH_SHORT).show();
                        } else {
                            callback.onNicknameSet(value);
                        }
                    }
                })
                .setNegativeButton(R.string.misc_dialog_cancel, null)
                .create();
        // The window can be null; when present, the keyboard is asked to show together with the
        // dialog.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
        return dialog;
    }

    /** Single choice 男 / 女; picking one confirms it. */
    public static AlertDialog showGenderDialog(Context context, int gender, final SettingDialogInterface callback) {
        String[] genders = {context.getString(R.string.misc_gender_male), context.getString(R.string.misc_gender_female)};
        // Any value other than GENDER_FEMALE preselects row 0, male.
        int checked = gender == UserInfo.GENDER_FEMALE ? 1 : 0;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.misc_item_gender)
                .setSingleChoiceItems(genders, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Single-choice clicks do not close the dialog by themselves, so it is
                        // dismissed here; picking the already checked gender still confirms it.
                        dialog.dismiss();
                        // Maps the row back through the order of the genders array: row 1 female,
                        // row 0 male.
                        callback.onGenderSet(which == 1 ? UserInfo.GENDER_FEMALE : UserInfo.GENDER_MALE);
                    }
                })
                .setNegativeButton(R.string.misc_dialog_cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Each numeric dialog is showNumberDialog with its own bounds and title, plus an anonymous
     * NumberListener that forwards to the one matching SettingDialogInterface method.
     */
    public static AlertDialog showAgeDialog(Context context, int age, final SettingDialogInterface callback) {
        return showNumberDialog(context, context.getString(R.string.misc_dialog_title_age), MIN_AGE, MAX_AGE, age,
                new NumberListener() {
                    @Override
                    public void onNumberSet(int value) {
                        callback.onAgeSet(value);
                    }
                });
    }

    public static AlertDialog showHeightDialog(Context context, int height, final SettingDialogInterface callback) {
        return showNumberDialog(context, context.getString(R.string.misc_dialog_title_height), MIN_HEIGHT, MAX_HEIGHT,
                height, new NumberListener() {
                    @Override
                    public void onNumberSet(int value) {
                        callback.onHeightSet(value);
                    }
                });
    }

    public static AlertDialog showWeightDialog(Context context, int weight, final SettingDialogInterface callback) {
        return showNumberDialog(context, context.getString(R.string.misc_dialog_title_weight), MIN_WEIGHT, MAX_WEIGHT,
                weight, new NumberListener() {
                    @Override
                    public void onNumberSet(int value) {
                        callback.onWeightSet(value);
                    }
                });
    }

    /**
     * Lets the single number dialog serve age, height and weight without knowing which callback
     * method to call.
     */
    private interface NumberListener {
        void onNumberSet(int value);
    }

    /** A number picker min..max starting at value (clamped); OK confirms the picked number. */
    private static AlertDialog showNumberDialog(Context context, String title, int min, int max, int value,
                                                final NumberListener listener) {
        final NumberPicker numberPicker = new NumberPicker(context);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // Clamps into range: a height of 250 opens at 230, and one of 80 opens at 100.
        numberPicker.setValue(Math.max(min, Math.min(max, value)));
        // Without wrapping, scrolling stops at the bounds instead of jumping from 99 back to 6.
        numberPicker.setWrapSelectorWheel(false);
        // Picking by scrolling only: no keyboard pops up over the dialog.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wrap(context, numberPicker))
                .setPositiveButton(R.string.misc_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is read when OK is pressed, so it is whatever the wheel shows
                        // at that moment.
                        listener.onNumberSet(numberPicker.getValue());
                    }
                })
                .setNegativeButton(R.string.misc_dialog_cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    /** Centres the content with some margin inside the dialog. */
    private static FrameLayout wrap(Context context, android.view.View content) {
        // 20 dp in pixels: at density 2.0 this gives 40 px at the sides and 20 px at the top, with
        // no bottom margin.
        int margin = (int) (20 * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin / 2, margin, 0);
        frame.addView(content, params);
        return frame;
    }
}
