/*
 * Shows the DLNA media servers found on the network as a list and reports the tapped one to the
 * hosting activity. On first view creation it builds the adapter over mList, registers a
 * device-change listener that refills mList from the proxy's DMS device list, and restarts the
 * search. While resumed it also observes DeviceObserver and refills the list on a network state
 * change. A tap stores the device as the proxy's selected DMS and then calls the activity's
 * DLNAServerListener, which onAttach requires the activity to implement.
 */
package com.lordetro.captune.view.audiosource.dlna;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.controller.dlna.proxy.AllShareProxy;
import com.lordetro.captune.controller.dlna.proxy.IDeviceChangeListener;
import com.lordetro.captune.controller.dlna.upnp.DMSDeviceBrocastFactory;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.SupportedBaseFragment;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.cybergarage.upnp.Device;

/***
 * It holds the DLNA sources which includes of DMS device list.
 *
 */

@SuppressLint("ValidFragment")
public class DLNADeviceFragment extends SupportedBaseFragment implements
		AdapterView.OnItemClickListener, Observer {

	private final static String TAG = "DLNADeviceFragment";
	private View DLNADeviceListView = null;
	private ListView mDLNADeviceList;
	private List<Device> mList = new ArrayList<Device>();
	private DLNADeviceAdapter mDevAdapter;
	private IAudioSource mSourceType;
	private DMSDeviceBrocastFactory mBrocastFactory;
	private AllShareProxy mDLANAllShareProxy;
	private DLNAServerListener mDLNAServerListener;

	public DLNADeviceFragment(IAudioSource sourceType) {
		this.mSourceType = sourceType;
	}

	public interface DLNAServerListener {
		public void onDLNAServerClick(IAudioSource sourceType, String name, long id,
				String stringid, boolean fromdrawermenu);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached across view recreations, so the list, adapter, listener and
		// search are set up only once; onDestroy clears the cache.
		if (DLNADeviceListView != null) {
			return DLNADeviceListView;
		}

		DLNADeviceListView = inflater.inflate(R.layout.fragment_audio_source,
				container, false);
		mDLNADeviceList = (ListView) DLNADeviceListView
				.findViewById(R.id.lst_audiosource);
		// The adapter is backed by mList itself, so updateDeviceList changes this list in place
		// instead of replacing it.
		mDevAdapter = new DLNADeviceAdapter(mActivityContext, mList, 0);
		mDLNADeviceList.setAdapter(mDevAdapter);
		mDLNADeviceList.setOnItemClickListener(this);
		showDeviceCategory();

		return DLNADeviceListView;
	}

	/**
	 * It will display DMS device category.
	 */
	private void showDeviceCategory() {
		mDLANAllShareProxy = AllShareProxy.getInstance(mActivityContext);
		mBrocastFactory = new DMSDeviceBrocastFactory(mActivityContext);
		mBrocastFactory.registerListener(new IDeviceChangeListener() {

			@Override
			public void onDeviceChange(boolean added) {
				updateDeviceList();
			}
		});
		// The search is stopped before it is started, so each call to this method begins discovery
		// again.
		mDLANAllShareProxy.exitSearch(false);
		mDLANAllShareProxy.startSearch(false);
	}

	/**
	 * The list will update when device state changed.
	 */
	private void updateDeviceList() {
		Logger.i(TAG, "updateDeviceList()");
		// Clearing and refilling keeps the same list object the adapter holds; the added flag from
		// the change event is ignored and the whole device list is read again.
		mList.clear();
		mList.addAll(mDLANAllShareProxy.getDMSDeviceList());
		mDevAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			mDLNAServerListener = (DLNAServerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"DLNADeviceFragment must implement DLNAServerListener");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DeviceObserver.getInstance().deleteObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		DeviceObserver.getInstance().addObserver(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long arg3) {
		Device device = (Device) adapterView.getItemAtPosition(pos);
		// The selection is stored before the callback because the directory fragment reads it from
		// the proxy and returns early when it is null; id 0 and a null string id are passed.
		mDLANAllShareProxy.setDMSSelectedDevice(device);
		mDLNAServerListener.onDLNAServerClick(mSourceType, device
				.getFriendlyName(), 0, null, false);
	}

	@Override
	public void onDestroy() {
		mBrocastFactory.unRegisterListener();
		DLNADeviceListView = null;
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (isAdded()) {
			if (data.equals("network_state_changed")) {
				updateDeviceList();
			}

		}

	}

}
