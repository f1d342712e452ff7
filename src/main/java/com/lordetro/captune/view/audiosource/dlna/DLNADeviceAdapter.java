/*
 * Binds each UPnP Device in the list to a row inflated from audio_source_library_row. The row
 * shows the device's friendly name in up to two lines and a dimmed edit icon, and the name is
 * enabled only while Wi-Fi is on, so each redraw reflects the current network state.
 */
package com.lordetro.captune.view.audiosource.dlna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppUtils;

import java.util.List;

import org.cybergarage.upnp.Device;

/***
 * To Source Audio content
 *
 */

public class DLNADeviceAdapter extends ArrayAdapter<Device> {
	private LayoutInflater mInflater;
	private Context mContext;

	public DLNADeviceAdapter(Context context, List<Device> mList,
			int mLayoutResourceId) {
		// The layout id given to super is not used for drawing, because getView always inflates
		// its own row layout; the fragment passes 0.
		super(context, mLayoutResourceId, mList);
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (null == row) {
			row = mInflater.inflate(R.layout.audio_source_library_row, parent,
					false);

		}
		Device device = getItem(position);

		TextView sourceName = (TextView) row.findViewById(R.id.txt_entry_item);
		ImageView imageview = (ImageView) row
				.findViewById(R.id.img_audiosource_edit);
		AppUtils.setInactiveFilter(imageview);
		sourceName.setText(device.getFriendlyName());
		sourceName.setMaxLines(2);

		if (!AppUtils.IsWifiEnabled(mContext)) {
			sourceName.setEnabled(false);
		} else {
			sourceName.setEnabled(true);
		}

		return row;

	}

}
