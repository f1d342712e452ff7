package com.lordetro.captune.view.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.controller.dlna.proxy.AllShareProxy;
import com.lordetro.captune.controller.dlna.proxy.IDeviceChangeListener;
import com.lordetro.captune.controller.dlna.server.MediaServerCtrl;
import com.lordetro.captune.controller.dlna.upnp.DMSDeviceBrocastFactory;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.utilities.dslv.DragSortController;
import com.lordetro.captune.utilities.dslv.DragSortListView;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.BaseFragment;
import com.lordetro.captune.view.help.HelperActivity;
import com.lordetro.captune.view.help.HelperPositionBean;
import com.lordetro.captune.view.help.HelperViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * This fragment lists the audio output devices. Rows can be reordered by dragging, and tapping a
 * row switches the audio route to that device. The host activity is told the theme of the chosen
 * device.
 */
public class DeviceSelectionFragment extends BaseFragment implements AdapterView.OnItemClickListener, Observer {
	
	/** The log tag. */
	private static final String TAG = "DeviceSelectionFragment";
	/** The Constant REQUEST_ENABLE_BT. */
	private static final int REQUEST_ENABLE_BT = 0;
	/** The Constant ADD_DEVICE_REQUEST_CODE. */
	private static final int ADD_DEVICE_REQUEST_CODE = 1;
	/** The m dms device brocast factory. */
	private DMSDeviceBrocastFactory    mBrocastFactory;
	/** The m device selection listener. */
	private DeviceSelectionListener    mDeviceSelectionListener;
	/** The m my devices. */
	private ArrayList<DeviceSelectionModel> mMyDevices;
	/** The m bt address. */
	private String                              mBtAddress;
	/** The m allshare proxy. */
	private AllShareProxy mDLANAllShareProxy;
	/** The m adapter. */
	private DeviceSelectionListAdapter mAdapter;
	/** The m audiomanager. */
	private AudioManager               mAudiomanager;

	/** The m fragment view. */
	private View mFragmentView;
	/** The m img add. */
	private ImageView mImgAdd;
	/** The m on drop. */
	private DragSortListView.DropListener mOnDrop = new DragSortListView.DropListener() {

		/*
		 * (non-Javadoc)
		 *
		 * @see DragSortListView.DropListener#drop(int, int)
		 */
		@Override
		public void drop(int from, int to) {
			// Dropping a row onto itself changes nothing, so it is neither saved nor redrawn.
			if (from != to) {
				sortDevices(from, to);
				updateAdapter();
			}
		}
	};
	/** The m view to rect. */
	private Map<View, Rect> mViewToRect = new HashMap<View, Rect>();
	/** The m views list. */
	private ArrayList<View> mViewsList = new ArrayList<View>();
	/** The m helper bean array. */
	private ArrayList<HelperPositionBean> mHelperBeanArray = new ArrayList<HelperPositionBean>();
	/** The m helper view util array. */
	private ArrayList<HelperViewUtil> mHelperViewUtilArray = new ArrayList<HelperViewUtil>();
	/** The m pos. */
	private int mPos = 0;
	/** The m receiver. */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				// Only the switch to OFF reloads the list. A missing extra reads as -1 and is
				// ignored.
				if (state == BluetoothAdapter.STATE_OFF)
					updateMyDeviceList(mActivityContext);
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement DeviceSelectionListener, otherwise attaching fails
			// here.
			mDeviceSelectionListener = (DeviceSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"DeviceSelectionFragment must implement DeviceTileListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This registration is paired with the unregister in onDestroy.
		getActivity().registerReceiver(mReceiver,
				new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mFragmentView = inflater.inflate(R.layout.fragment_device_selection,
				container, false);
		mAudiomanager = (AudioManager) mActivityContext.getSystemService(Context.AUDIO_SERVICE);
		mImgAdd = (ImageView) mFragmentView.findViewById(R.id.img_add);
		mImgAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				analyticsWrapper.sendEventAddDeviceListOpen();
				// The current order is written to the database first. On return,
				// updateMyDeviceList reloads from the database and keeps that order.
				saveDeviceOrder(mActivityContext);
				Intent intent = new Intent();
				intent.setClass(mActivityContext,
						AddDeviceAcivity.class);
				startActivityForResult(intent, ADD_DEVICE_REQUEST_CODE);
				mActivityContext.overridePendingTransition(R.anim.slide_in_up,
						R.anim.alpha_fadeout);
			}
		});
		AppUtils.setActiveFilter(mImgAdd);
		// The adapter must exist before showDeviceCategory registers its listener, because that
		// listener ends in updateAdapter.
		buildController();
		showDeviceCategory();
		return mFragmentView;
	}
	
	
	
	/**
	 * Method to show help screen.
	 */
	public void showHelpScreen() {
		// The help screen opens only after the layout listeners have filled mHelperBeanArray.
		// Before that the call does nothing.
		if (mHelperBeanArray != null && mHelperBeanArray.size() > 0) {
			Intent intent = new Intent();
			intent.setClass(mActivityContext, HelperActivity.class);
			intent.putParcelableArrayListExtra("helper", mHelperBeanArray);
			intent.putExtra("category", "device");
			startActivity(intent);
		}
	}

	/**
	 * This method send broadcast to HelperView to close.
	 */
	public void closeHelpScreen() {
		Intent intent = new Intent();
		intent.setAction("com.lordetro.captune.view.HelperView.ACTION_CLOSE");
		mActivityContext.sendBroadcast(intent);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This runs here because mImgAdd, the view the first help page circles, is created in
		// onCreateView.
		initHelpScreen();
	}

	@Override
	public void onDestroy() {
		if (mBrocastFactory != null) {
			mBrocastFactory.unRegisterListener();
		}
		// The reference is cleared so the receiver is unregistered at most once. Unregistering a
		// receiver twice throws.
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

			// Every path that does not return early falls through to the selection update at the
			// end. Those paths are: the already connected Bluetooth device, the wired headset with
			// A2DP off, the speaker with nothing plugged in or streaming, and the DLNA renderer
			// with Wi-Fi on. A connect or disconnect request returns before the list marks
			// anything as selected.
			PlayerControllerService playerService = ((BaseActivity) mActivityContext).getPlayerService();
			DeviceSelectionModel item = mAdapter.getItem(position);
			// Leaving a DLNA renderer stops playback and the media server. Tapping the selected
			// row again leaves both running.
			if (DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER
					&& position != DeviceHelper.getCurrentDeviceIndex(mMyDevices)) {
				if (playerService != null
						&& playerService.getPlayerState() != PlayerControllerService.State.STOPPED) {
					playerService.stopTrack(false);
				}
				MediaServerCtrl.getInstance().stopServer();
			}

			// don't do anything if the current device is selected again
			if (position == DeviceHelper.getCurrentDeviceIndex(mMyDevices)) {
				mDeviceSelectionListener.onDeviceSelected(item
						.getThemeID());
				return;
			} else {
				// don't do anything if the previous operation is not finished
				// (1 = connecting)
				if (DeviceObserver.getInstance().getBtHeadsetState() == 1) {
					showMessage(R.string.device_wait_msg);
					return;
				}

				// The outgoing device's context is stored before any branch below can change the
				// audio route.
				DeviceHelper.saveCurrentDeviceContext(mActivityContext, true);
				// check Device change context
				if (item != null) {
					mBtAddress = item.getBdAddress();
					if (item.getSupportedDevice().getType() != DeviceType.DLNA_RENDERER) {
						MediaServerCtrl.getInstance().stopServer();
					}
					// if the selection is a BT device
					if (item.getSupportedDevice().isBluetoothtDevice()) {
						// show alert if wired headset is connected in Samsung
						// device
						if ((DeviceObserver.getInstance().getHeadsetPluggedState() && (AppUtils
								.isSamsungPhone()))) {
							showMessage(R.string.device_unplug_wired_msg);
							return;

						} else {
							// check if BT is turned ON - if no show the
							// confirmation dialog to turn ON BT
							if (!BluetoothAdapter.getDefaultAdapter()
									.isEnabled()) {
								DeviceObserver.getInstance().setBdAddress(
										item.getBdAddress());
								showBTEnablePopup(item);
								return;
							} else {

								// If this BT is not connected
								if (!DeviceHelper.isBTDeviceConnected(item
										.getBdAddress())) {

									// Connect the selected BT device
									// If some BT device is connected (state 2), set the
									// previous BT address in prefs
									if ((DeviceObserver.getInstance()
											.getBtHeadsetState() == 2)) {
										// The headset that is connected now is remembered as the
										// previous address. Cancel on the retry dialog in update()
										// reconnects to it.
										DeviceObserver
												.getInstance()
												.setPreviousBtAddress(
														DeviceObserver
																.getInstance()
																.getBtHeadsetAddress());
									}
									// The connection completes later. This click does not apply
									// the device context or change the selection.
									DeviceHelper.connectBTdevice(item
											.getBdAddress());
									showMessage(R.string.device_connecting_bt_msg);
									return;

								}
							}
						}
						// if selection is a wired device
					} else if (item.getSupportedDevice().isWiredDevice()) {
						// if wired headset is not connected
						// OR
						// Bluetooth is currently on - they should be turned OFF
						// since selected device is wired

						if (!DeviceObserver.getInstance()
								.getHeadsetPluggedState()) {
							showMessage(R.string.device_plugin_wired_headset_msg);
							return;
						} else if (mAudiomanager.isBluetoothA2dpOn()) {
							DeviceHelper.disconnectBTdevice();
							return;
						} else {
							DeviceHelper.updateDeviceSelectionOrder(
									mActivityContext, item.getName(),
									item.getSupportedDevice());
						}

						// if selection is a Speaker
					} else if (item.getSupportedDevice().getType() == DeviceType.INTERNAL_SPEAKER) {
						// if speaker is selected, and wired headset is
						// inserted, show a message
						if (DeviceObserver.getInstance()
								.getHeadsetPluggedState()) {
							showMessage(R.string.device_unplug_wired_msg);
							return;
						}
						// if currently BT headset is connected, disconnect it
						else if (mAudiomanager.isBluetoothA2dpOn()) {
							DeviceHelper.disconnectBTdevice();
							return;
						}

						// if selection is a dlna device
					} else if (item.getSupportedDevice().getType() == DeviceType.DLNA_RENDERER) {

						if (!AppUtils.IsWifiEnabled(mActivityContext)) {
							showWifiDisablePopup();
							return;
						} else {

						    if(playerService != null) {
                                if(playerService.getPlayerState() != PlayerControllerService.State.STOPPED) {
                                    playerService.stopTrack(false);
                                }
                            }
							// Equalizer and Effects are switched off whenever a DLNA renderer is
							// chosen.
							SoundSettingsController.changeStatus(
									mActivityContext, "Equalizer",
									false);
							SoundSettingsController.changeStatus(
									mActivityContext, "Effects",
									false);
						}
					}

					DeviceHelper.applySelectedDeviceContext(item, mActivityContext);
				}
			}
		
		// update the list
		mAdapter.setItemSelected(position);
		mDeviceSelectionListener.onDeviceSelected(item.getThemeID());
		if(playerService != null) {
			playerService.checkIfVolActionsSupported();
		}
	}

	/**
	 * Show wifi disable popup.
	 */
	private void showWifiDisablePopup() {
		AppUtils.showAlert(new CustomAlertDialog(
				R.string.device_setting_wifi_title, R.string.device_wifi_off_msg,
				mActivityContext, R.string.popup_yes, R.string.popup_no, false,
				null, null) {

			@Override
			public boolean alertPositiveBtnClickListener() {
				WifiManager wifiManager = (WifiManager) DeviceSelectionFragment.this.getActivity().getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(true);
				return true;

			}

			@Override
			public void alertNegativeBtnClickListener() {
				
			}
		});
	}

	/**
	 * Show bt enable popup.
	 * 
	 * @param item
	 *            the item
	 */
	private void showBTEnablePopup(final DeviceSelectionModel item) {

		AppUtils.showAlert(new CustomAlertDialog(
				R.string.device_bt_enable_popup_title, R.string.device_bt_enable_message,
				mActivityContext, R.string.popup_yes, R.string.popup_no, false,
				null, null) {

			@Override
			public boolean alertPositiveBtnClickListener() {
				// The connect request is sent right after the enable request and does not wait for
				// the adapter to turn on.
				BluetoothAdapter.getDefaultAdapter().enable();
				DeviceHelper.connectBTdevice(item.getBdAddress());

				DeviceSelectionFragment.this.showMessage(R.string.device_connecting_bt_msg);
				return true;

			}

			@Override
			public void alertNegativeBtnClickListener() {
				dismiss();
			}
		});
	}

	/**
	 * Inits the help screen.
	 */
	private void initHelpScreen() {
		mViewsList.clear();
		mViewToRect.clear();
		mHelperViewUtilArray.clear();
		mHelperBeanArray.clear();
		mPos = 0;
		Display display = mActivityContext.getWindowManager().getDefaultDisplay(); 
		Point windowDimension = new Point();
		display.getSize(windowDimension);
		
		int windowWidth = windowDimension.x;
		int windowHeight = windowDimension.y;

		// ############ PAGE 1 ############## //

		HelperViewUtil page1HelperViewUtil = new HelperViewUtil();

		ArrayList<View> temp = new ArrayList<View>();
		temp.add(mImgAdd);
		page1HelperViewUtil.setCircleViewsList(temp);

		// add the x,y location for Text Layout
		ArrayList<Float[]> textArr = new ArrayList<Float[]>();
		Float[] textXY;
		float x, y;

		// get the x,y location for Text Layout (4 textviews)
		textXY = new Float[2];
		x = 0;
		// Help positions are fractions of the window size. On 1080x1920 this text sits at (0,
		// 460.8), and the next one sits at (259.2, 691.2).
		y = (float) (windowHeight * 0.24);
		textXY[0] = x;
		textXY[1] = y;
		textArr.add(textXY);

		textXY = new Float[2];
		x = (float) (windowWidth * 0.24);
		y = (float) (windowHeight * 0.36);
		textXY[0] = x;
		textXY[1] = y;
		textArr.add(textXY);

		textXY = new Float[2];
		x = (float) (windowWidth * 0.24);
		y = (float) (windowHeight * 0.48);
		textXY[0] = x;
		textXY[1] = y;
		textArr.add(textXY);

		textXY = new Float[2];
		x = (float) (windowWidth * 0.24);
		y = (float) (windowHeight * 0.64);
		textXY[0] = x;
		textXY[1] = y;
		textArr.add(textXY);

		page1HelperViewUtil.setTextLayoutXY(textArr);

		// add the x,y location for Line
		ArrayList<Float[]> lineArr = new ArrayList<Float[]>();
		Float[] lineXY;

		// get the x,y location for Line (4 Lines)
		lineXY = new Float[2];
		x = (float) (windowWidth * 0.22);
		y = (float) (windowHeight * 0.66);
		lineXY[0] = x;
		lineXY[1] = y;
		lineArr.add(lineXY);

		lineXY = new Float[2];
		x = (float) (windowWidth * 0.24);
		y = (float) (windowHeight * 0.36);
		lineXY[0] = x;
		lineXY[1] = y;
		lineArr.add(lineXY);

		lineXY = new Float[2];
		x = (float) (windowWidth * 0.24);
		y = (float) (windowHeight * 0.48);
		lineXY[0] = x;
		lineXY[1] = y;
		lineArr.add(lineXY);

		lineXY = new Float[2];
		x = (float) (windowWidth * 0.24);
		y = (float) (windowHeight * 0.64);
		lineXY[0] = x;
		lineXY[1] = y;
		lineArr.add(lineXY);

		page1HelperViewUtil.setLineXY(lineArr);

		// add the x,y location for Curve Bend
		ArrayList<Float[]> curveArr = new ArrayList<Float[]>();
		Float[] curveXY;

		// get the x,y location for Curve Bend (1 Curve Bend)
		curveXY = new Float[2];
		x = (float) (4.0);
		y = (float) (2.3);
		curveXY[0] = x;
		curveXY[1] = y;
		curveArr.add(curveXY);

		page1HelperViewUtil.setCurveBend(curveArr);

		// add the alignment of the line
		int[] alignmentArr = new int[1];
		int gravity = 0;
		alignmentArr[0] = gravity;

		page1HelperViewUtil.setAlignment(alignmentArr);

		// add the x,y location for left or right of the arrow
		boolean[] leftArrow = new boolean[1];
		leftArrow[0] = true;

		page1HelperViewUtil.setLeftArrow(leftArrow);

		String[] titleArr = mActivityContext.getResources().getStringArray(
				R.array.help_ContextMenu_page1_textArray);
		
		page1HelperViewUtil.setTitle(titleArr);
		mHelperViewUtilArray.add(page1HelperViewUtil);

		// ############ PAGE 2 ############## //
		HelperViewUtil page2HelperViewUtil = new HelperViewUtil();

		// set first help circle view
		page2HelperViewUtil.setCircleViewsList(new ArrayList<View>());

		// add the x,y location for Text Layout
		ArrayList<Float[]> p2textArr = new ArrayList<Float[]>();
		Float[] p2textXY;
		float p2x, p2y;

		// get the x,y location for Text Layout (3 textviews)
		p2textXY = new Float[2];
		p2x = (float) (windowWidth * 0.24);
		p2y = (float) (windowHeight * 0.30);
		p2textXY[0] = p2x;
		p2textXY[1] = p2y;
		p2textArr.add(p2textXY);

		p2textXY = new Float[2];
		p2x = (float) (windowWidth * 0.24);
		p2y = (float) (windowHeight * 0.34);
		p2textXY[0] = p2x;
		p2textXY[1] = p2y;
		p2textArr.add(p2textXY);

		p2textXY = new Float[2];
		p2x = (float) (windowWidth * 0.24);
		p2y = (float) (windowHeight * 0.56);
		p2textXY[0] = p2x;
		p2textXY[1] = p2y;
		p2textArr.add(p2textXY);

		page2HelperViewUtil.setTextLayoutXY(p2textArr);

		// add the x,y location for Line
		ArrayList<Float[]> p2lineArr = new ArrayList<Float[]>();
		Float[] p2lineXY;

		// get the x,y location for Line (3 Lines)
		p2lineXY = new Float[2];
		p2x = (float) (windowWidth * 0.24);
		p2y = (float) (windowHeight * 0.30);
		p2lineXY[0] = p2x;
		p2lineXY[1] = p2y;
		p2lineArr.add(p2lineXY);

		p2lineXY = new Float[2];
		p2x = (float) (windowWidth * 0.24);
		p2y = (float) (windowHeight * 0.34);
		p2lineXY[0] = p2x;
		p2lineXY[1] = p2y;
		p2lineArr.add(p2lineXY);

		p2lineXY = new Float[2];
		p2x = (float) (windowWidth * 0.24);
		p2y = (float) (windowHeight * 0.56);
		p2lineXY[0] = p2x;
		p2lineXY[1] = p2y;
		p2lineArr.add(p2lineXY);

		page2HelperViewUtil.setLineXY(p2lineArr);

		// add the x,y location for Curve Bend
		ArrayList<Float[]> p2curveArr = new ArrayList<Float[]>();
		Float[] p2curveXY;

		// get the x,y location for Curve Bend (1 Curve Bend)
		p2curveXY = new Float[2];
		p2x = (float) (0);
		p2y = (float) (0);
		p2curveXY[0] = p2x;
		p2curveXY[1] = p2y;
		p2curveArr.add(p2curveXY);

		page2HelperViewUtil.setCurveBend(p2curveArr);

		// add the alignment of the line
		int[] p2alignmentArr = new int[1];
		int p2gravity = 0;
		p2alignmentArr[0] = p2gravity;

		page2HelperViewUtil.setAlignment(p2alignmentArr);

		// add the x,y location for left or right of the arrow
		boolean[] p2leftArrow = new boolean[1];
		p2leftArrow[0] = true;

		page2HelperViewUtil.setLeftArrow(p2leftArrow);

		String[] p2titleArr = mActivityContext.getResources().getStringArray(
				R.array.help_ContextMenu_page2_textArray);
		
		page2HelperViewUtil.setTitle(p2titleArr);
		mHelperViewUtilArray.add(page2HelperViewUtil);
		// ############ PAGE 2 END ############## //

		mViewsList.add(mImgAdd);
		getViewsPosition(mViewsList);

	}

	/**
	 * Get the x,y location of the view.
	 * 
	 * @param viewsList
	 *            the views list
	 */
	private void getViewsPosition(ArrayList<View> viewsList) {
		
		final int size = viewsList.size();
		for (final View v : viewsList) {
			v.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						public void onGlobalLayout() {
							int[] temp = new int[2];
							
							v.getLocationOnScreen(temp);
							// The rect is built from the view's own width and its on-screen top.
							// For example, width 100, screen y 50 and height 40 give Rect(50, 50,
							// 100, 90).
							Rect Viewrect = new Rect((v.getWidth() / 2),temp[1], v.getWidth(), temp[1] + v.getHeight());
							mViewToRect.put(v, Viewrect);

							// The listener is removed after its first layout, so each view adds to
							// mPos only once.
							v.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							mPos++;

							// if all view's rect is mapped, send the value to
							// Helper Activity.
							if (mPos >= size) {
								HelperViewUtil.sendPointsToActivity(
										mHelperViewUtilArray, mHelperBeanArray,
										mViewToRect, false, true);
							}
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		/*
		 * Request code 0 is the Bluetooth enable request; every other result
		 * is handled as a return from the add device screen.
		 */
		switch (requestCode) {
		case REQUEST_ENABLE_BT:

			if (resultCode == Activity.RESULT_OK) {
				DeviceHelper.connectBTdevice(DeviceObserver.getInstance()
						.getCurrentBTdeviceAddress());
			} else {
				// User did not enable Bluetooth or an error occured
				mDeviceSelectionListener.onDeviceSelected(-1);
			}
			break;
		
		default:

			// Update the device list after returning from Add device
			// screen
			updateMyDeviceList(mActivityContext);
			// While a wired headset is plugged into a Samsung phone, the selection is left as it
			// is. Otherwise the remembered device and its theme are applied again to the reloaded
			// list.
			if (AppUtils.isSamsungPhone()
					&& DeviceObserver.getInstance().getHeadsetPluggedState()) {
				// dont take any action as current selection should remain
				// same
			} else {
				// change the device selection to the last selected device
				DeviceSelectionModel lastSelection = mMyDevices
						.get(DeviceHelper
								.getCurrentDeviceIndex(mMyDevices));
				DeviceHelper.applySelectedDeviceContext(lastSelection, mActivityContext);
				AppThemeUtils.changeTheme(mActivityContext, lastSelection.getThemeID());
			}
			break;
		}
	}

	/**
	 * Show device category.
	 */
	private void showDeviceCategory() {
		/*
		 * for DLNA
		 */
		mDLANAllShareProxy = AllShareProxy.getInstance(mActivityContext);
		if (mBrocastFactory != null) {
			mBrocastFactory.unRegisterListener();
		}
		mBrocastFactory = new DMSDeviceBrocastFactory(mActivityContext);

		mBrocastFactory.registerListener(new IDeviceChangeListener() {

			@Override
			public void onDeviceChange(boolean isSelDeviceChange) {
				// Only a change of the selected device while a DLNA renderer is active resets the
				// active device and stops playback. Every change refreshes the list.
				if (isSelDeviceChange != true
						|| DeviceObserver.getInstance().getSupportedDevice()
								.getType() != DeviceType.DLNA_RENDERER) {
					// do nothing
				} else {
					DeviceHelper.setActiveDevice(mActivityContext);
					
					// if any audio is being played, stop it
					PlayerControllerService playerService = ((BaseActivity) mActivityContext)
							.getPlayerService();
					if (playerService != null
							&& playerService.getPlayerState() != PlayerControllerService.State.STOPPED) {
						playerService.stopTrack(false);
					}
				}
				
				updateMyDeviceList(mActivityContext);
			}
		});
	}

	/**
	 * Update my device list.
	 * 
	 * @param context
	 *            the context
	 */
	public void updateMyDeviceList(Context context) {

		// Broadcast and observer callbacks may arrive while the fragment is detached, so the
		// reload is skipped then.
		if (isAdded()) {
			// Get the device list
			mMyDevices = DeviceHelper.getAllDevices(context);
			// Update the list adapter
			updateAdapter();
		}
	}
	
	/**
	 * Update my device list.
	 */
	public void updateMyDeviceList() {

		if (isAdded()) {
			// Get the device list
			mMyDevices = DeviceHelper.getAllDevices(mActivityContext);
			// Update the list adapter
			updateAdapter();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data) {

		if (isAdded()) {
			if (data.equals("deviceType")) {
				/*
				 * device type change
				 */
				if (mAdapter != null) {
					mAdapter.dismissRenameDialog();
				}
				// update the list
				updateMyDeviceList(mActivityContext);

			} else if (data.equals("deviceName")) {
				/*
				 * devices name change
				 */
				if (mAdapter != null) {
					mAdapter.dismissRenameDialog();
				}
				// update the list
				updateMyDeviceList(mActivityContext);

			} else if (data.equals("btheadsetstate")) {
				/*
				 * bluetooth device state change (0 = disconnected)
				 */
				if (DeviceObserver.getInstance().getBtHeadsetState() == 0
						&& (AudioDeviceReceiver.wasDisconnectedPreviously())) {
					final CustomAlertDialog retryDialog = new CustomAlertDialog(
							R.string.device_disconnect, R.string.device_retry_connection_msg,
							mActivityContext, R.string.device_reconnect_retry,
							R.string.device_reconnect_cancel, false, null, "") {

						@Override
						public boolean alertPositiveBtnClickListener() {
							// try to reconnect if the user clicked on any
							// BT device
							dismiss();
							DeviceHelper.connectBTdevice(mBtAddress);
							DeviceSelectionFragment.this.showMessage(R.string.device_connecting_bt_msg);
							return true;
						}

						@Override
						public void alertNegativeBtnClickListener() {

							// reconnect to the previous device
							String btAddress = DeviceObserver.getInstance()
									.getPreviousBtAddress();
							// The previous address is used once and then cleared.
							if (!btAddress.isEmpty()) {
								DeviceHelper.connectBTdevice(btAddress);
								DeviceObserver.getInstance().setPreviousBtAddress("");
							}
							dismiss();
						}
					};
					// The retry dialog appears only after a device was chosen in this fragment and
					// a disconnect follows an earlier disconnect.
					if (mBtAddress != null && !mBtAddress.isEmpty()) {
						AppUtils.showAlert(retryDialog);
					}
				}
			} else if (data.equals("network_state_changed")) {
				/*
				 * network change
				 */
				updateMyDeviceList();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The observer is active only between onResume and onPause, so device updates reach this
		// fragment only while it is resumed.
		mDLANAllShareProxy.startSearch(true);
		DeviceObserver.getInstance().addObserver(this);
		updateMyDeviceList(mActivityContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		DeviceObserver.getInstance().deleteObserver(this);
	}

	/**
	 * Update adapter.
	 */
	private void updateAdapter() {

		if (isAdded()) {
			// The list is replaced in full, and the selected index is recomputed against the new
			// contents.
			mAdapter.clear();
			mAdapter.addAll(mMyDevices);

			// check current selection is done on the current list
			mAdapter.setItemSelected(DeviceHelper
					.getCurrentDeviceIndex(mMyDevices));
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Drag and drop code.
	 */
	private void buildController() {

		DragSortListView dslv = (DragSortListView) mFragmentView
				.findViewById(R.id.dragList);
		dslv.setOnItemClickListener(this);
		mMyDevices = DeviceHelper.getAllDevices(mActivityContext);

		mAdapter = new DeviceSelectionListAdapter(mActivityContext,
				R.layout.list_row_add_device,
				mMyDevices);
		dslv.setAdapter(mAdapter);

		DragSortController controller = new DragSortController(dslv);
		// Rows can be reordered but not removed by dragging.
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(2);
		controller.setRemoveMode(2);
		dslv.setFloatViewManager(controller);
		dslv.setOnTouchListener(controller);
		dslv.setDragEnabled(true);
		dslv.setDropListener(mOnDrop);
		// check current selection is done on the current list
		mAdapter.setItemSelected(DeviceHelper
				.getCurrentDeviceIndex(mMyDevices));
	}

	/**
	 * Sort devices.
	 * 
	 * @param from
	 *            the from
	 * @param to
	 *            the to
	 */
	private void sortDevices(int from, int to) {
		// replace old item
		DeviceSelectionModel delItem = mMyDevices.get(from);
		// The item is removed first, then inserted at the target index. For example, [A, B, C]
		// moved from 0 to 2 becomes [B, C] and then [B, C, A].
		mMyDevices.remove(from);

		// add new item
		mMyDevices.add(to, delItem);

		saveDeviceOrder(mActivityContext);
	}

	/**
	 * Save device order.
	 * 
	 * @param context
	 *            the context
	 */
	private void saveDeviceOrder(Context context) {
		// Each device is stored with its list position as a string: "0", "1", "2", and so on.
		for (int index = 0; index < mMyDevices.size(); index++) {
			DeviceHelper.saveDeviceOrderInDB(context, mMyDevices.get(index),
					String.valueOf(index));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The rename dialog is closed whenever the fragment stops, as it is when the device list
		// changes.
		if (mAdapter != null) {
			mAdapter.dismissRenameDialog();
		}
	}

	/**
	 * Show message.
	 * 
	 * @param strResourceId
	 *            the str resource id
	 */
	private void showMessage(int strResourceId) {
		// The previous toast is cancelled so that messages replace each other rather than queue
		// up.
		cancelToastMessage();
		mToastMessage = Toast.makeText(mActivityContext,
				getResources().getString(strResourceId), Toast.LENGTH_LONG);
		mToastMessage.show();
	}
	
	/**
	 * On remove device.
	 * 
	 * @param position
	 *            the position
	 */
	public void onRemoveDevice(int position) {
			// This changes only the list in memory. The next getAllDevices reload replaces it.
			mMyDevices.remove(position);
			updateAdapter();
	}

/**
 * The listener interface for receiving device selection events.
 * The hosting activity implements this interface.
 */
public interface DeviceSelectionListener {
		
		/**
		 * On device selected.
		 * 
		 * @param themeID
		 *            the theme id
		 */
		void onDeviceSelected(int themeID);
	}
}
