/*
 * Builds and runs a modal dialog from the custom_alert_dialog layout, with an optional title,
 * message, text field and up to two buttons, and leaves the button actions to subclasses. A
 * resource id of 0 means "not given": the title keeps the layout's text and a button with id 0 is
 * hidden. show registers a local receiver so that any broadcast with the configuration-changed
 * action closes the dialog. dismiss, which back, the buttons and that broadcast all go through,
 * unregisters the receiver and hides the soft keyboard. The positive button closes the dialog only
 * when alertPositiveBtnClickListener returns true.
 */
package com.lordetro.captune.utilities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;

public abstract class CustomAlertDialog {
    private Dialog mCustomAlertDialog;
    private Context mContext;
    private EditText mDialogEdtTxt;
    private InputMethodManager mInputManager;
    /**
     * Dismisses the dialog when the configuration-changed broadcast arrives; it is registered only
     * between show and dismiss.
     */
    private BroadcastReceiver mThemeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CustomAlertDialog.this.dismiss();
        }
    };

    public CustomAlertDialog(int aDialogTitleId, int aDialogCntnMsgId, final Context context,
            int aPositiveBtnId, int aNegativeBtnId, boolean isEditTxtRequired,
            String alertEdtTxt, String aTxtHint) {
        this.mContext = context;
        mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // cancel is overridden so the back key goes through this class's dismiss, which
        // unregisters the receiver and hides the keyboard; a plain cancel would skip both.
        mCustomAlertDialog = new Dialog(mContext) {
            @Override
            public void cancel() {
                CustomAlertDialog.this.dismiss();
            }
        };
        mCustomAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCustomAlertDialog.setContentView(R.layout.custom_alert_dialog);
        mCustomAlertDialog.setCancelable(true);
        // Back closes the dialog, but a touch outside it does not.
        mCustomAlertDialog.setCanceledOnTouchOutside(false);
        TextView alertDialogTitle = (TextView) mCustomAlertDialog.findViewById(R.id.alert_title);
        if (aDialogTitleId != 0) {
            alertDialogTitle.setText(aDialogTitleId);
        }
        TextView alertCntntMsg = (TextView) mCustomAlertDialog.findViewById(R.id.alert_content_msg);
        // Copies the message's current layout params, adds a left margin (getDimension gives
        // pixels, truncated to int) and places the message below title_view. These RelativeLayout
        // params require the message's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(alertCntntMsg
                .getLayoutParams());
        layoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen
                .actionbar_item_left_margin);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.title_view);
        alertCntntMsg.setLayoutParams(layoutParams);
        mDialogEdtTxt = (EditText) mCustomAlertDialog.findViewById(R.id.alert_edt_txt);
        mDialogEdtTxt.setSelection(0);
        if (isEditTxtRequired) {
            mDialogEdtTxt.setVisibility(View.VISIBLE);
            // Supplied text takes precedence; the hint is set only when no text is given.
            if (alertEdtTxt != null) {
                mDialogEdtTxt.setText(alertEdtTxt);
            } else if (aTxtHint != null) {
                mDialogEdtTxt.setHint(aTxtHint);
            }
            // With the text field shown and a message id of 0, the message is removed from the
            // layout. In the branch without the field, an id of 0 leaves the message's visibility
            // as the layout defines it.
            if (aDialogCntnMsgId != 0) {
                alertCntntMsg.setVisibility(View.VISIBLE);
                alertCntntMsg.setText(aDialogCntnMsgId);
            } else {
                alertCntntMsg.setVisibility(View.GONE);
            }
            // The keyboard is forced open here, during construction, not in show; dismiss hides it
            // again.
            mInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            mDialogEdtTxt.setVisibility(View.GONE);
            if (aDialogCntnMsgId != 0) {
                alertCntntMsg.setVisibility(View.VISIBLE);
                alertCntntMsg.setText(aDialogCntnMsgId);
            }
        }
        Button positiveButton = (Button) mCustomAlertDialog.findViewById(R.id.positiveButton);
        if (aPositiveBtnId != 0) {
            positiveButton.setText(aPositiveBtnId);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty or whitespace-only entry keeps the dialog open and shows the
                    // general_msg toast instead of calling the subclass. The check applies only
                    // while the field is visible.
                    if (mDialogEdtTxt.getVisibility() == View.VISIBLE && mDialogEdtTxt.getText().toString().trim()
                            .equals("")) {
                        AppUtils.clearToastMessage();
                        AppUtils.sToastMessage = AppUtils.showToastMessage(context,
                                R.string.general_msg);
                    } else {
                        // A false return keeps the dialog open.
                        if (alertPositiveBtnClickListener()) {
                            dismiss();
                        }
                    }
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        Button negativeButton = (Button) mCustomAlertDialog.findViewById(R.id.negativeButton);
        if (aNegativeBtnId != 0) {
            negativeButton.setText(aNegativeBtnId);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the subclass callback runs, unlike the positive
                    // path, where the callback decides.
                    dismiss();
                    alertNegativeBtnClickListener();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        // The receiver is registered in show and unregistered in dismiss.
    }

    public EditText getDialogEdtTxt() {
        return mDialogEdtTxt;
    }

    public void dismiss() {
        // Does nothing unless the dialog is showing, so a second call, or a call before show,
        // neither unregisters the receiver nor hides the keyboard.
        if (mCustomAlertDialog != null && mCustomAlertDialog.isShowing()) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mThemeChangeReceiver);
            mInputManager.hideSoftInputFromWindow(mDialogEdtTxt.getApplicationWindowToken(), 0);
            mCustomAlertDialog.dismiss();
        }
    }

    /**
     * Return true to let the positive button close the dialog.
     */
    public abstract boolean alertPositiveBtnClickListener();

    public abstract void alertNegativeBtnClickListener();


    public boolean isShowing() {
        return mCustomAlertDialog.isShowing();
    }

    /**
     * The receiver is registered before the dialog appears, so it is active the whole time the
     * dialog is visible.
     */
    public void show() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mThemeChangeReceiver, new
                IntentFilter("com.lordetro.captune.action.BROADCAST_CONFIGURATION_CHANGED"));
        mCustomAlertDialog.show();

    }

}
