/*
 * Builds a non-cancelable alert with a title, a message, a confirm button and an optional cancel
 * button, forwarding button taps to an OnSMyAlertDialogListener. Callers create it only through
 * the static AlertDialog factory, which picks a themed constructor on newer platforms. Both
 * construction paths end in setContent, which fills in the builder. The overridden show centers
 * the message text once the dialog has been built.
 */
package com.ralravel.bjfax.ui.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

public class SMyAlertDialog extends AlertDialog.Builder {
    /**
     * The field is read when a button is tapped, not when the button is registered. If it is null,
     * taps only close the dialog.
     */
    private OnSMyAlertDialogListener mListener = null;

    public interface OnSMyAlertDialogListener {
        void onConfirm();
        void onCancel();
    }

    private SMyAlertDialog(Context androidContext) {
        super(androidContext);
    }

    private SMyAlertDialog(Context androidContext, int theme) {
        super(androidContext, theme);
    }

    private SMyAlertDialog(Context androidContext, String strTitle, String strMsg, String strConfirmText, String strCancelText, OnSMyAlertDialogListener listener) {
        super(androidContext);

        setContent(strTitle, strMsg, strConfirmText, strCancelText, listener);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private SMyAlertDialog(Context androidContext, String strTitle, String strMsg, String strConfirmText, String strCancelText, OnSMyAlertDialogListener listener, int theme) {
        super(androidContext, theme);

        setContent(strTitle, strMsg, strConfirmText, strCancelText, listener);

    }

    private void setContent(String strTitle, String strMsg, String strConfirmText, String strCancelText, OnSMyAlertDialogListener listener) {
        // Back presses and outside taps cannot close the dialog, so the buttons are the only way
        // out.
        this.setCancelable(false);

        mListener = listener;

        // A null or empty title is skipped. The message and the confirm button are always set,
        // even when their text is null, while the cancel button is added only for non-empty text.
        if (strTitle != null && strTitle.length() > 0) {
            uiSetTitle(strTitle);
        }
        uiSetMessage(strMsg);
        uiSetConfirmListener(strConfirmText);
        if (strCancelText != null && strCancelText.length() > 0) {
            uiSetCancelListener(strCancelText);
        }
    }

    private static boolean shouldInitWithTheme(){
        // API level 23 and above get Theme_DeviceDefault_Light_Dialog_Alert; lower levels use the
        // builder's default theme.
        return Build.VERSION.SDK_INT >= 23;
    }

    public static SMyAlertDialog AlertDialog(Context androidContext, String strTitle, String strMsg, String strConfirmText, String strCancelText,
                                             OnSMyAlertDialogListener listener) {
        return shouldInitWithTheme() ? new SMyAlertDialog(androidContext, strTitle, strMsg, strConfirmText, strCancelText, listener,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert) : new SMyAlertDialog(androidContext, strTitle, strMsg, strConfirmText,
                strCancelText, listener);
    }

    public void uiSetTitle(String strTitle) {
        this.setTitle(strTitle);
    }

    public void uiSetMessage(String strMsg) {
        this.setMessage(strMsg);
    }

    public void uiSetConfirmListener(String strConfirmText) {
        this.setPositiveButton(strConfirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
    }

    public void uiSetCancelListener(String strCancelText) {
        this.setNegativeButton(strCancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    @Override
    public AlertDialog show() {
        // The message view exists only after super.show builds the dialog, so centering must
        // happen afterwards; android.R.id.message is the platform AlertDialog's message TextView.
        AlertDialog dialog = super.show();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
        return dialog;
    }
}
