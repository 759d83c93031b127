/*
 * Static helpers for dialogs. getCustomTitle builds a centred bold title view using the
 * application from AppHolder as its context. setButtons looks up the OK and cancel buttons inside
 * a given layout, optionally replaces their text, and wraps each listener so the dialog closes
 * first. A button missing from the layout is skipped without error.
 */
package com.eldevik.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.runsdk.R;

/**
 * Helpers for dialogs whose body is an app layout with its own buttons (ids dialogOkButton and
 * dialogCancelButton).
 */
public class DialogUtils {
    /**
     * The private constructor leaves only the static methods in use.
     */
    private DialogUtils() {
    }

    /**
     * A centred title view for AlertDialog.Builder.setCustomTitle.
     */
    public static View getCustomTitle(String title) {
        // The title view is built from the application context, so it can be made without an
        // activity at hand.
        Context context = AppHolder.getInstance();
        TextView titleView = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp is turned into pixels and rounded. At density 2.0 this gives 32 px on three sides
        // and 16 px at the bottom.
        int padding = (int) (16 * density + 0.5f);
        titleView.setPadding(padding, padding, padding, padding / 2);
        titleView.setGravity(Gravity.CENTER);
        // SP units follow the user's font scale setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(title);
        return titleView;
    }

    /**
     * Sets up the two buttons inside the dialog's layout. Either button closes the dialog, then
     * runs its listener (a null listener only closes).
     *
     * @param isCancelButtonVisible false hides the cancel button (only OK is offered)
     */
    public static void setButtons(final AlertDialog dialog, View dialogLayout,
                                  final View.OnClickListener okListener, String okText,
                                  final View.OnClickListener cancelListener, String cancelText,
                                  boolean isCancelButtonVisible) {
        // Either lookup may return null when the layout lacks that id. Each button's setup is then
        // skipped.
        Button okButton = (Button) dialogLayout.findViewById(R.id.dialogOkButton);
        Button cancelButton = (Button) dialogLayout.findViewById(R.id.dialogCancelButton);

        if (okButton != null) {
            // A null text keeps the label the layout already gives the button.
            if (okText != null) {
                okButton.setText(okText);
            }
            // OK is shown whatever the flag, so the dialog always has a way to close.
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is already closed when the listener runs, so the listener can
                    // open another dialog without this one left on top.
                    dismiss(dialog);
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                }
            });
        }

        if (cancelButton != null) {
            if (cancelText != null) {
                cancelButton.setText(cancelText);
            }
            // GONE rather than INVISIBLE, so a hidden cancel button takes no room next to OK.
            cancelButton.setVisibility(isCancelButtonVisible ? View.VISIBLE : View.GONE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(dialog);
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * A null dialog, or one already closed (for example after a double tap), is left alone.
     */
    private static void dismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
