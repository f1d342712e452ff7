/*
 * Array adapter that draws one row per supported device model, with name, subtitle, icon and an
 * overflow icon. The overflow opens an AlertMenu with a single device-info entry. That entry
 * starts DeviceInfoActivity with the row's model, or shows a toast when the model is null. One
 * menu is held at a time, and dismissDialog, called by the fragment on stop, closes it.
 */
package com.lordetro.captune.view.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.model.SupportedDeviceModel;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.AlertMenu;

import java.util.List;

class AddDeviceListAdapter extends ArrayAdapter<SupportedDeviceModel> {

	private Context mContext;
	private AlertMenu mMenu = null;
	/**
	 * Same list passed to the superclass; the menu reads the model from it by row position.
	 */
	private List<SupportedDeviceModel> mRowItems;
	private int mResourceID;

	AddDeviceListAdapter(Context pContext, int pResourceId, List<SupportedDeviceModel> pItems) {
		super(pContext, pResourceId, pItems);
		mContext = pContext;
		mResourceID = pResourceId;
		mRowItems = pItems;
	}

	@Override
	@NonNull
	public View getView(final int pPosition, View pRow, @NonNull ViewGroup pParent) {
		final SupportedDeviceModel rowItem = getItem(pPosition);
		if(rowItem!=null){
			final ViewHolder holder;
			// Rows are inflated once and then recycled; the holder stored in the tag avoids
			// repeated view lookups.
			if (pRow == null) {
				final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				pRow = mInflater.inflate(mResourceID, null);
				holder = new ViewHolder();
				holder.imgDevice = (ImageView) pRow.findViewById(R.id.img_device_icon);
				AppUtils.setActiveFilter(holder.imgDevice);
				holder.txtTitle = (TextView) pRow.findViewById(R.id.txt_devicename);
				holder.txtSubTitle = (TextView) pRow.findViewById(R.id.txt_device_subtitle);

				holder.imgEdit = (ImageView) pRow.findViewById(R.id.img_edit);
				pRow.setTag(holder);

			} else {
				holder = (ViewHolder) pRow.getTag();
			}
			AppUtils.setInactiveFilter(holder.imgEdit);
			AppUtils.increaseHitAreaForContextMenu(holder.imgEdit, mContext);
			// Rebound on every getView so a recycled row's menu acts on its current position, not
			// the one it was first built for.
			pRow.findViewById(R.id.img_edit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View pV) {
					// Any menu already open is closed first, so at most one is showing.
					if (mMenu != null && mMenu.isShowing()) {
						mMenu.dismiss();
					}
					mMenu = new AlertMenu(mContext, pV);
					mMenu.addMenuItem(R.string.context_deviceinfo, R.id.supported_device_info);
					mMenu.show();
					mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {

						@Override
						public boolean OnMenuClick(final TextView mTxtMenuItemSelected) {
							if (mTxtMenuItemSelected.getId() == R.id.supported_device_info) {
								showDeviceInfo(mRowItems.get(pPosition));
							}
							mMenu.dismiss();
							return true;
						}
					});
				}
			});
			holder.txtTitle.setText(rowItem.getDeviceName());
			holder.txtSubTitle.setText(rowItem.getDeviceSubtitle(mContext));
			holder.imgEdit.setVisibility(View.VISIBLE);
			// The icon is set only when the model's id yields a SupportedDevice.
			SupportedDevice device = SupportedDevice.createDeviceById(rowItem.getId());
			if (device != null) {
				holder.imgDevice.setImageResource(device.getIconResId(mContext));
			}
		}
		return pRow;
	}
	
	/**
	 * The context is cast to Activity for the transition, so the adapter must be built with an
	 * activity context, as the fragment does.
	 */
	private void showDeviceInfo(SupportedDeviceModel pModel){
		if(pModel==null){
			AppUtils.clearToastMessage();
			AppUtils.sToastMessage = Toast.makeText(mContext, mContext.getString(R.string.device_info_not_available), Toast.LENGTH_SHORT);
			AppUtils.sToastMessage.show();
		}else{
			Intent intent = new Intent(mContext, DeviceInfoActivity.class);
			intent.putExtra("extra.supported_device", pModel);
			mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_up,	R.anim.alpha_fadeout);
		}
	}
	public void dismissDialog() {
		if (null != mMenu && mMenu.isShowing()) {
			mMenu.dismiss();
			mMenu = null;
		}
	}
	/**
	 * Caches the four row views in each inflated row's tag.
	 */
	private static class ViewHolder {
		TextView txtTitle;
		TextView txtSubTitle;
		ImageView imgDevice;
		ImageView imgEdit;

	}

}
