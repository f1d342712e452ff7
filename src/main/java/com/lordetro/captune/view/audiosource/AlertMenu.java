/*
 * Shows a popup list dialog in the top-right corner, placed at the same vertical screen offset as
 * the view passed to the constructor. Callers build it, add rows with addMenuItem, set a click
 * listener and then call show(). Each row is a TextView whose id is the caller's tag, with a
 * divider row between rows. Taps go to the listener, which gets the tapped TextView. While the
 * menu exists, a local theme-change broadcast dismisses it, and dismissing or cancelling removes
 * that receiver.
 */
package com.lordetro.captune.view.audiosource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;

/**
 * Each instance holds one dialog, the layout its rows go into, and a count of rows used to decide
 * where dividers go.
 */
public class AlertMenu {

    private AlertDialog mAlertDialog;
    private LinearLayout mLlytPopup;
    private Context mContext;
    private int mItemsCount = 0;
    private MenuItemClickListener mMenuItemClickListener;

    /**
     * Screen y of the anchor view in pixels, read by createAlertMenu to place the window.
     */
    private int mDialogPosition = 0;


    public interface MenuItemClickListener {
        boolean OnMenuClick(TextView menuText);
    }

    /**
     * The context must be an Activity, because show() casts it to one to measure the screen. The
     * theme receiver is registered here, and dismiss() or cancelling the dialog unregisters it.
     */
    public AlertMenu(Context context, View selectedView) {
        int[] location = new int[2];
        mContext = context;
        selectedView.getLocationOnScreen(location);
        // Only the vertical coordinate is kept, and it must be stored before createAlertMenu runs,
        // because that method copies it into the window position.
        mDialogPosition = location[1];
        createAlertMenu();
        registerReceivers();
    }

    private void createAlertMenu() {
        // Resetting the count makes the first row added to the new layout come without a leading
        // divider.
        mItemsCount = 0;

        if (null != mAlertDialog) {
            mAlertDialog = null;
        }
        mAlertDialog = new AlertDialog.Builder(mContext).create();

        LayoutInflater mInflater = LayoutInflater.from(mContext);

        View layoutAlert = mInflater.inflate(R.layout.layout_context_menu, null);
        mLlytPopup = (LinearLayout) layoutAlert.findViewById(R.id.llyt_playlist);
        mAlertDialog.setView(layoutAlert, 0, 0, 0, 0);
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                unregisterReceivers();
            }
        });

        // With top gravity, params.y is an offset down from the top of the screen, so the dialog's
        // top lines up with the anchor view's top.
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.y = mDialogPosition;

    }

    public void show() {
        int deviceWidth = AppUtils.getScreenWidth((Activity) mContext);
        // The dialog takes three quarters of the screen width, for example 810 pixels on a
        // 1080-pixel-wide screen.
        int dialogWidth = (int) (deviceWidth * 0.75);

        mAlertDialog.show();
        // The size is set after show(), and the height wraps the added rows.
        mAlertDialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        // The receiver is removed first, so a later theme broadcast cannot reach a menu that is
        // already closed.
        unregisterReceivers();
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return !(null == mAlertDialog) && mAlertDialog.isShowing();
    }

    public void addMenuItem(int resourceId, final int tag) {
        String text = mContext.getResources().getString(resourceId);
        addItem(text, tag);
    }

    public void addMenuItem(String text, final int tag) {
        addItem(text, tag);
    }

    private void addItem(String text, final int tag) {
        // Dividers go only between rows, so three items give two dividers.
        if (mItemsCount > 0) {
            addDivider();
        }

        final TextView rowTextView = new TextView(mContext);
        rowTextView.setText(text);
        // The tag becomes the view id, which is how the listener tells rows apart through
        // menuText.getId().
        rowTextView.setId(tag);
        rowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen.font_36));
        rowTextView.setPadding(
                mContext.getResources().getDimensionPixelOffset(R.dimen.playlist_entry_category_left_margin),
                0,
                mContext.getResources().getDimensionPixelOffset(R.dimen.playlist_entry_category_left_margin),
                0);

        rowTextView.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.context_menu_min_height));
        rowTextView.setMaxHeight((int) mContext.getResources().getDimension(R.dimen.context_menu_max_height));
        rowTextView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        rowTextView.setGravity(Gravity.CENTER);

        String fontFamily = mContext.getResources().getString(R.string.roboto_regular);
        rowTextView.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));

        rowTextView.setTextColor(Color.parseColor(AppThemeUtils.smBrightColorAlert));

        rowTextView.setEllipsize(TextUtils.TruncateAt.END);

        rowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set before a row can be tapped, and its boolean result is
                // not used here.
                mMenuItemClickListener.OnMenuClick(rowTextView);
            }
        });
        mLlytPopup.addView(rowTextView);
        mItemsCount++;
    }

    public void setOnMenuClickListener(MenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    private void addDivider() {
        View blockView = new View(mContext);
        // A divider is as tall as a dimension resource and uses the same colour as the row text.
        blockView.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.dialog_tidal_view_div_min));
        blockView.setBackgroundColor(Color.parseColor(AppThemeUtils.smBrightColorAlert));
        mLlytPopup.addView(blockView);
    }

    /*
    * This is the Broadcast Receiver variable
    * And it dismisses this dialog to force that the dialog would be
    * recreated when system theme change brdcst is received*/
    private BroadcastReceiver mThemeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // dismiss() also unregisters this receiver, so one broadcast closes the menu and stops
            // further callbacks.
            dismiss();
        }
    };

    private void registerReceivers() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mContext);
        // Only broadcasts sent through LocalBroadcastManager with exactly this action string reach
        // the receiver.
        IntentFilter intentFilter = new IntentFilter("com.lordetro.captune.action.BROADCAST_CONFIGURATION_CHANGED");
        bManager.registerReceiver(mThemeChangeReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mContext);
        bManager.unregisterReceiver(mThemeChangeReceiver);
    }
}
