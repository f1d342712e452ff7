/*
 * Binds a list of device rows to row views, dims or brightens each row according to Wi-Fi,
 * Bluetooth and headset state, and drives a three-dot menu on each row for info, rename, remove
 * and theme actions. getView reuses row views through a ViewHolder kept in the view tag and
 * attaches a click handler that replaces any open menu. It then sets icon and text tint in two
 * passes: checkDeviceAvailability first, then setDeviceAvailabilityState, whose settings are
 * applied last. The index given to setItemSelected controls the row highlight, which menu entries
 * appear and whether the menu icon shows. The menu and the rename dialog live in static fields, so
 * dismissRenameDialog and dismissDialog close whichever one was opened last by any adapter, and
 * removals are reported to the hosting context through IContextPanel.
 */
package com.lordetro.captune.view.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.view.audiosource.AlertMenu;

import java.util.List;

public class DeviceSelectionListAdapter extends ArrayAdapter<DeviceSelectionModel>
{
    private Context mContext;
    private List<DeviceSelectionModel> mRowItems;
    private int mResourceID;
    /**
     * Index of the highlighted row; it starts at 0, so the first row counts as selected until
     * setItemSelected is called.
     */
    private int mSelectedItem;
    /**
     * Static, so it is shared by every adapter instance; it keeps the latest rename dialog so
     * dismissRenameDialog can close it from outside.
     */
    private static CustomAlertDialog mRenameAlertDialog;
    /**
     * Static and shared across instances; each tap on a three-dot icon replaces it with a new menu
     * anchored to that icon.
     */
    private static AlertMenu mMenu;

    /**
     * deleteDevice casts the constructor's Context to this interface, so a context that does not
     * implement it throws ClassCastException when a device is removed.
     */
    public interface IContextPanel
    {
        /**
         * Once device gets removed from context menu. This interface gets
         * trigger
         * 
         * @param position
         *            device position in the device list
         */
        public void onRemoveDevice(int position);
    }

    /**
     * This class is view holder for Device Selection List Adapter. This class
     * is used to avoid findviewById on every life cycle of layout
     * 
     */
    private static class ViewHolder
    {
        /** Image view for device icon */
        ImageView imageView;
        /** Text view for device name */
        TextView txtTitle;
        /** Text view for device type information */
        TextView txtInfo;
        /** Image view for more option(3 dot) */
        ImageView imgEdit;
    }

    /**
     * Custom Adapter declaration with required parameter
     * 
     * @param context
     *            : Defines the context of this inflater
     * @param textViewResourceId
     *            : A resource ID representing an XML layout resource to inflate
     * @param rowItems
     *            : Defines the row items using adapter class (i.e
     *            DeviceSelectionModel)
     */
    public DeviceSelectionListAdapter(Context context, int textViewResourceId, List<DeviceSelectionModel> rowItems)
    {
        super(context, textViewResourceId, rowItems);
        this.mContext = context;
        this.mResourceID = textViewResourceId;
        // renameDevice and the menu's info action read rows through mRowItems, while getView and
        // deleteDevice read them through getItem.
        this.mRowItems = rowItems;
    }

    /**
     * To notify the adapter that the particular index is selected Called when
     * adapter selects an item
     * 
     * @param selected_pos
     *            position which should be selected
     */
    public void setItemSelected(int selected_pos)
    {
        mSelectedItem = selected_pos;
        // Redraws every row, so the old row loses its highlight and the menu icon visibility is
        // worked out again for each row.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // rowItem and position are captured by the click listener below, so the listener is set
        // again on every bind; otherwise a recycled view would open the menu for the row it showed
        // before.
        final DeviceSelectionModel rowItem = getItem(position);
        ViewHolder viewHolder;

        // Inflation and child lookups happen only for a new view; a recycled view already carries
        // its ViewHolder in the tag.
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = (View) mInflater.inflate(mResourceID, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_device_icon);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txt_devicename);
            viewHolder.txtInfo = (TextView) convertView.findViewById(R.id.txt_device_subtitle);
            viewHolder.imgEdit = (ImageView) convertView.findViewById(R.id.img_edit);
            // The menu icon gets the inactive tint once, when the view is created, and not on
            // later binds.
            AppUtils.setInactiveFilter(viewHolder.imgEdit);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.imgEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any menu still open, possibly from another row, is closed before a new one is
                // built; showContextMenu then fills and shows it.
                if (mMenu != null && mMenu.isShowing())
                    mMenu.dismiss();
                mMenu = new AlertMenu(mContext, v);
                showContextMenu(rowItem, position);
            }
        });
        
        viewHolder.txtInfo.setText(rowItem.getInfo());
        viewHolder.txtTitle.setText(rowItem.getName());

        // A true result here dims the row. setDeviceAvailabilityState at the end of getView sets
        // the icon filter and title color again in every branch, so the only setting from this
        // pass that can remain is the dimmed info text, for a wired non-default device with no
        // headset plugged in.
        if (checkDeviceAvailability(rowItem))
        {
            AppUtils.setInactiveFilter(viewHolder.imageView);
            AppUtils.setInactiveColor(viewHolder.txtTitle);
            AppUtils.setInactiveColor(viewHolder.txtInfo);
        }
        else
        {
            AppUtils.setActiveFilter(viewHolder.imageView);
            viewHolder.txtTitle.setEnabled(true);
        }
        viewHolder.imageView.setImageResource(rowItem.getIcon());

        // The background is cleared with resource 0 on rows that are not selected, because a
        // recycled view may still carry the highlight of another position.
        if (mSelectedItem == position)
        {
            convertView.setBackground(AppUtils.highlightColorChange(mContext));
        }
        else
        {
            convertView.setBackgroundResource(0);
        }

        // The menu icon is hidden for an internal speaker or a DLNA renderer with Wi-Fi on, unless
        // that row is selected; every other row shows it. Example: an unselected internal speaker
        // gets an invisible, disabled icon, while the same row when selected falls through to the
        // last branch and shows it.
        if (rowItem.getSupportedDevice().getType() == DeviceType.INTERNAL_SPEAKER
                && mSelectedItem != position)
        {
            viewHolder.imgEdit.setVisibility(View.INVISIBLE);
            viewHolder.imgEdit.setEnabled(false);
        }
        else if (rowItem.getSupportedDevice().getType() == DeviceType.DLNA_RENDERER
                && AppUtils.IsWifiEnabled(mContext))
        {
            if (mSelectedItem != position)
            {
                viewHolder.imgEdit.setVisibility(View.INVISIBLE);
                viewHolder.imgEdit.setEnabled(false);
            }
            else
            {
                viewHolder.imgEdit.setVisibility(View.VISIBLE);
                // The enlarged touch area is applied each time the icon is made visible.
                AppUtils.increaseHitAreaForContextMenu(viewHolder.imgEdit, mContext);
                viewHolder.imgEdit.setEnabled(true);
            }
        }
        else
        {
            viewHolder.imgEdit.setVisibility(View.VISIBLE);
            AppUtils.increaseHitAreaForContextMenu(viewHolder.imgEdit, mContext);
            viewHolder.imgEdit.setEnabled(true);
        }
        setDeviceAvailabilityState(rowItem, viewHolder.imageView, viewHolder.txtTitle, viewHolder.txtInfo);
        return convertView;
    }

    /**
     * Sets view properties according to device availability status
     * 
     * @param rowItem
     *            Model class of device selection
     * @param imageView
     *            Image view for device icon
     * @param txtTitle
     *            Text view for Device name
     * @param txtInfo
     *            Text view for Device information
     * 
     */
    private void setDeviceAvailabilityState(DeviceSelectionModel rowItem, ImageView imageView,
            TextView txtTitle, TextView txtInfo)
    {
        SupportedDevice deviceType = rowItem.getSupportedDevice();
        // DLNA rows follow the Wi-Fi state and Bluetooth rows follow the Bluetooth state; in both
        // cases the info line is always dimmed.
        if (deviceType.getType() == DeviceType.DLNA_RENDERER)
        {
            if (AppUtils.IsWifiEnabled(mContext))
            {
                AppUtils.setActiveFilter(imageView);
                txtTitle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
            }
            else
            {
                AppUtils.setInactiveFilter(imageView);
                AppUtils.setInactiveColor(txtTitle);
            }
            AppUtils.setInactiveColor(txtInfo);
        }
        else if (deviceType.isBluetoothtDevice())
        {
            if(AppUtils.isBluetoothEnabled()){
                AppUtils.setActiveFilter(imageView);
                txtTitle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
            }
            else
            {
                AppUtils.setInactiveFilter(imageView);
                AppUtils.setInactiveColor(txtTitle);
            }
            AppUtils.setInactiveColor(txtInfo);
        }
        else if(deviceType.isWiredDevice() && deviceType.getType() != DeviceType.GENERIC_WIRED_DEFAULT &&
                !DeviceObserver.getInstance().getHeadsetPluggedState())
        {
            AppUtils.setInactiveFilter(imageView);
            AppUtils.setInactiveColor(txtTitle);
        }
        else
        {
            AppUtils.setActiveFilter(imageView);
            txtTitle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
            AppUtils.setInactiveColor(txtInfo);
        }
    }

    /**
     * Removes device from the list
     * 
     * @param position
     *            position of the selected device
     * 
     */
    private void deleteDevice(int position)
    {
        // All of the row's fields are read by position before anything is removed.
        SupportedDevice supportedDevice = getItem(position).getSupportedDevice();
        String name = getItem(position).getName();
        String bdAddress= getItem(position).getBdAddress();
        String networkName=getItem(position).getInfo();
        
        // Wired devices get an extra DeviceHelper update before the general removal below.
        if (supportedDevice.isWiredDevice())
            DeviceHelper.updateOnWiredDeviceDeleted(mContext, supportedDevice, name);
        // DLNA renderers are removed by their info text, passed in the name argument, instead of
        // by their display name.
        if (supportedDevice.getType() == DeviceType.DLNA_RENDERER)
        {
            DeviceHelper.removeDevice(mContext, networkName, bdAddress, supportedDevice);
        }
        else
        {
            DeviceHelper.removeDevice(mContext, name, bdAddress, supportedDevice);
    
        }
        ((IContextPanel) mContext).onRemoveDevice(position);
    }

    /**
     * Opens the rename device dialog
     * 
     * @param position
     *            of the selected device
     * @return always <code>null</code>
     * 
     */
    private String renameDevice(final int position)
    {
        final DeviceSelectionModel renamedDevice = mRowItems.get(position);
        // Renaming the default generic wired entry turns it into a plain generic wired type. This
        // type reaches DeviceObserver only when the renamed row is the selected one.
        final SupportedDevice renamedDeviceType =
                mRowItems.get(position).getSupportedDevice().getType() == DeviceType.GENERIC_WIRED_DEFAULT ? SupportedDevice
                        .createDeviceType(DeviceType.GENERIC_WIRED) : mRowItems.get(position)
                        .getSupportedDevice();

        // The dialog is prefilled with the current name and kept in the static field so it can be
        // closed from outside.
        mRenameAlertDialog = new CustomAlertDialog(R.string.device_rename_title, 0, mContext,
                R.string.popup_ok, R.string.popup_cancel, true, mRowItems.get(position).getName(),
                null)
        {

            @Override
            public boolean alertPositiveBtnClickListener()
            {
                String newName = getDialogEdtTxt().getText().toString().trim();
                // A name that fails checkForpredefinedName is turned away here, with no toast from
                // this code.
                if (!DeviceHelper.checkForpredefinedName(newName, mContext)){
                    return false;
                }else{                    
                        // The new name must differ from the current one, ignoring case, and must
                        // not already be in the database. Example: renaming "Kitchen" to "kitchen"
                        // fails the first test and shows the already-exists toast, just as a name
                        // used by another device would.
                        if (!renamedDevice.getName().equalsIgnoreCase(newName)
                                && !DeviceHelper.isDeviceNameExistInDB(mContext, newName)) {
                            String oldDeviceName = renamedDevice.getName();
                            // If DeviceHelper.renameDevice returns false, no toast is shown and
                            // the listener still returns true.
                            if (DeviceHelper.renameDevice(mContext, newName, oldDeviceName,
                                    renamedDevice.getSupportedDevice(), renamedDevice.getBdAddress())) {
                                // For the selected row, the name and type are set directly on
                                // DeviceObserver; for any other row, observers are only notified
                                // with the "deviceName" key.
                                if (mSelectedItem == position) {
                                    DeviceObserver.getInstance().setDeviceName(newName);
                                    DeviceObserver.getInstance().setSupportedDevice(renamedDeviceType);
                                } else {
                                    DeviceObserver.getInstance().triggerObservers("deviceName");
                                }
                                // The previous toast is cleared before the new one is stored in
                                // the shared static field, so only one toast is tracked at a time.
                                AppUtils.clearToastMessage();
                                AppUtils.sToastMessage = AppUtils.showToastMessage(mContext,
                                        R.string.device_renamed_msg);
                                
                            }
                        } else {
                            AppUtils.clearToastMessage();
                            AppUtils.sToastMessage = AppUtils.showToastMessage(mContext,
                                    R.string.device_exists_msg);
                            return false;
                        }
                    }
                    return true;
            }

            @Override
            public void alertNegativeBtnClickListener()
            {
            }

        };
        mRenameAlertDialog.show();
        return null;
    }

    /**
     * Loads the <code>DeviceInfoActivity</code> if a model number of the device
     * exists
     * 
     * @param model
     *            Model class of the device selection
     * 
     */
    private void showDeviceInfo(DeviceSelectionModel model)
    {
        // Only SUPPORTED_DEVICE rows that have a model open the info screen, with the model passed
        // in the "extra.supported_device" extra. The transition call casts mContext to Activity,
        // so the context must be an Activity.
        if (model.getSupportedDevice().getType() == DeviceType.SUPPORTED_DEVICE
                && model.getSupportedDevice().getModel() != null)
        {
            Intent intent = new Intent(mContext, DeviceInfoActivity.class);
            intent.putExtra("extra.supported_device", model.getSupportedDevice().getModel());
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_up, R.anim.alpha_fadeout);
        }
        else
        {
            AppUtils.clearToastMessage();
            // A duration of 1 is Toast.LENGTH_LONG.
            AppUtils.sToastMessage = Toast.makeText(mContext, mContext.getString(R.string.device_info_not_available), 1);
            AppUtils.sToastMessage.show();
        }
    }

    /**
     * Checks the device availability based on its connnection
     * 
     * @param rowItem
     *            Model class of the device selection
     * @return <code>true</code> or <code>false</code> Returns true if
     *         availability satisfies else false
     * 
     */
    private boolean checkDeviceAvailability(DeviceSelectionModel rowItem)
    {
        SupportedDevice type = rowItem.getSupportedDevice();
        // A true result means the row should look dimmed. An editable DLNA renderer is never
        // dimmed by this check.
        if (rowItem.isEditable() == true && type.getType() == DeviceType.DLNA_RENDERER)
            return false;

        // With a headset plugged in, the internal speaker is dimmed, and so are Bluetooth devices
        // when AppUtils.isSamsungPhone() is true; with no headset, wired devices are dimmed.
        // Example: an internal speaker returns true with a headset plugged in and false without
        // one.
        if (DeviceObserver.getInstance().getHeadsetPluggedState())
        {
            if (type.getType() == DeviceType.INTERNAL_SPEAKER)
                return true;
            else if(AppUtils.isSamsungPhone() && type.isBluetoothtDevice())
                return true;
        }
        else
        {
            if (type.isWiredDevice())
                return true;
        }
        return false;
    }

    /**
     * Dismiss the alert dialog, if that is visible
     * 
     */
    public void dismissRenameDialog()
    {
        // The static reference is cleared only after a showing dialog is dismissed, and the
        // context menu is closed as well, so one call clears both.
        if (mRenameAlertDialog != null && mRenameAlertDialog.isShowing())
        {
            mRenameAlertDialog.dismiss();
            mRenameAlertDialog = null;
        }
        dismissDialog();
    }

    /**
     * Dismiss Open Context Menu if it is visible
     * 
     */
    public void dismissDialog()
    {
        // The reference is dropped only when the menu is showing; a menu that is not showing stays
        // referenced until it is replaced.
        if (mMenu != null && mMenu.isShowing())
        {
            mMenu.dismiss();
            mMenu = null;
        }
    }

    /**
     * This method shows contextual menu on click of three dot for device
     * selection
     * 
     * @param model
     *            rowItem Defines the rowItem using adapter class (i.e
     *            DeviceSelectionModel)
     * @param position
     *            Defines the position of the rowItem.
     */
    private void showContextMenu(DeviceSelectionModel model, int position)
    {
        /*
         * Defines the name of rowItems
         */
        String item = model.getName();
        // Entries depend on selection: the selected row gets the theme entry and no remove entry,
        // and any other row gets remove but no theme. Example: a selected generic Bluetooth row
        // shows theme and rename, while an unselected supported device shows info and remove.
        if (mSelectedItem == position)
            mMenu.addMenuItem(R.string.context_show_theme, R.id.context_show_theme);

        if (model.getSupportedDevice().getType() == DeviceType.SUPPORTED_DEVICE)
        {
            mMenu.addMenuItem(mContext.getResources().getString(R.string.context_info) + " " + item,
                    R.id.info_device);
        }
        else
        {
            // Only the three generic types get a rename entry; DLNA renderers and other types get
            // no extra entry.
            switch (model.getSupportedDevice().getType())
            {
            case GENERIC_WIRED_DEFAULT:
            case GENERIC_WIRED:
            case GENERIC_BT:
                mMenu.addMenuItem(mContext.getResources().getString(R.string.context_rename) + " " + item,
                        R.id.rename_device);
                break;
            case DLNA_RENDERER:
                break;
            default:
                break;
            }
        }
        if (mSelectedItem != position)
        {
            mMenu.addMenuItem(mContext.getResources().getString(R.string.context_remove) + " " + item,
                    R.id.delete_device);
        }

        mMenu.show();

        // The handler uses the position from the bind that opened the menu, and it closes the menu
        // after any choice.
        mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
            @Override
            public boolean OnMenuClick(TextView v)
            {
                if (v.getId() == R.id.rename_device)
                {
                    renameDevice(position);
                }
                else if (v.getId() == R.id.delete_device)
                {
                    deleteDevice(position);
                }
                else if (v.getId() == R.id.info_device)
                {
                    // The info action looks up mRowItems by position instead of reusing the model
                    // passed in.
                    showDeviceInfo(mRowItems.get(position));
                }
                else if (v.getId() == R.id.context_show_theme)
                {
                    // The theme action opens DeviceDetailActivity with "launchTheme" set to true.
                    Intent intent = new Intent();
                    Bundle bun = new Bundle();
                    bun.putBoolean("launchTheme", true);
                    intent.setClass(mContext, DeviceDetailActivity.class);
                    intent.putExtras(bun);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_left,
                                                                    R.anim.slide_out_left);
                }
                dismissDialog();
                return true;
            }
        });
    }

}
