package com.eldevik.library.sdk.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;

/**
 * Dialogs with the layout sdk_dialog_single_textview: a title, a message and one or two buttons.
 * A button first dismisses the dialog, then calls its listener; a null listener just dismisses.
 * The dialogs are returned unshown.
 */
public class DialogUtil {

    /**
     * Two buttons: "取消" (cancel) on the left and "确定" (ok) on the right.
     */
    public static AlertDialog getSingleTextViewDialog(Context context, String title, String message,
                                                      View.OnClickListener okListener,
                                                      View.OnClickListener cancelListener) {
        return create(context, title, message,
                context.getString(R.string.sdk_dialog_cancel), cancelListener,
                context.getString(R.string.sdk_dialog_ok), okListener, true);
    }

    /**
     * Two buttons with the given texts, the first on the left.
     */
    public static AlertDialog getSingleTextViewDialog(Context context, String title, String message,
                                                      String firstButtonText, View.OnClickListener firstListener,
                                                      String secondButtonText, View.OnClickListener secondListener) {
        return create(context, title, message, firstButtonText, firstListener,
                secondButtonText, secondListener, true);
    }

    /**
     * One button; a null text gives "确定".
     */
    public static AlertDialog getSingleAlterDialog(Context context, String title, String message,
                                                   String buttonText, View.OnClickListener listener) {
        return getSingleAlterDialog(context, title, message, buttonText, listener, true);
    }

    /**
     * One button; a null text gives "确定". cancelable: whether back or a touch outside closes it.
     */
    public static AlertDialog getSingleAlterDialog(Context context, String title, String message,
                                                   String buttonText, View.OnClickListener listener,
                                                   boolean cancelable) {
        String text = buttonText == null ? context.getString(R.string.sdk_dialog_ok) : buttonText;
        return create(context, title, message, null, null, text, listener, cancelable);
    }

    /**
     * leftText null = one button (the right one, stretched over the whole width).
     */
    private static AlertDialog create(Context context, String title, String message,
                                      String leftText, final View.OnClickListener leftListener,
                                      String rightText, final View.OnClickListener rightListener,
                                      boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(R.layout.sdk_dialog_single_textview, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        TextView titleTextView = (TextView) view.findViewById(R.id.sdk_dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
        }
        TextView messageTextView = (TextView) view.findViewById(R.id.sdk_dialog_message);
        if (TextUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setText(message);
        }

        TextView leftButton = (TextView) view.findViewById(R.id.sdk_dialog_left_button);
        View buttonDivider = view.findViewById(R.id.sdk_dialog_button_divider);
        TextView rightButton = (TextView) view.findViewById(R.id.sdk_dialog_right_button);

        if (leftText == null) {
            leftButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        } else {
            leftButton.setText(leftText);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (leftListener != null) {
                        leftListener.onClick(v);
                    }
                }
            });
        }

        rightButton.setText(rightText == null ? "" : rightText);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });
        return dialog;
    }
}
