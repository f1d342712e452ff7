/*
 * Runs the What's New requests. Each request method records the request type, a caller-chosen
 * action type and, except for the categories request, the page limit. It then builds the endpoint
 * with TidalUtils and passes it to getData from the base task. processResponse dispatches on the
 * recorded request type to the matching TidalJsonParser call and stores a TidalResponse. updateUi
 * dismisses the progress dialog and passes that response, with the action type, to the callback.
 */
package com.lordetro.captune.controller.tidal;

import android.content.Context;

import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.utilities.TidalJsonParser;

public class TidalWhatsNewAsync extends TidalsAsyncTask {

	private static final String TAG = "TidalWhatsNewAsync";
	public static final int WHATS_NEW_CATEGORIES = 15;
	private OnTidalWhatsNewAsyncComplete mCallback;
	/**
	 * The caller's action type, echoed to the callback so the caller can tell which request
	 * finished.
	 */
	private int mRequestSubType;
	


	@Override
	protected void updateUi() {
		dismissProgressDialog();
		if (mCallback != null)
			mCallback.onTaskCompletion(mTidalResponses, mRequestSubType);

	}

	public TidalWhatsNewAsync(OnTidalWhatsNewAsyncComplete tidalCallback,Context context) {
		mCallback = tidalCallback;
		mContext = context;
		// This task runs without a progress dialog.
		mShowProgressDialog = false;
	}

	@Override
	protected void processResponse(int resultCode, String response) {
		mResponse = response;
		Logger.i(TAG, "API RESPONSE:- " + mResponse);
		try {
			// Only HTTP 200 is parsed as data. Any other code parses the body as a service error
			// and marks the response unsuccessful.
			if (resultCode == TidalUtils.HTTP_SUCCESS) {
				switch (mRequestType) {
				case REQUEST_WHATS_NEW:
					mTidalResponses = TidalJsonParser.parseTidalWhatsNewCategories(mResponse,mContext);
					mTidalResponses.setSuccess(true);
					break;
					
				case REQUEST_WHATS_NEW_ALBUM:
					mTidalResponses = TidalJsonParser.parseTidalAlbumModel(mResponse);
					mTidalResponses.setSuccess(true);
					break;
					
				// The stream URL case builds a fresh response that holds only the parsed URL.
				case REQUEST_STREAM_URL:
					String streamUrl = TidalJsonParser.parseStreamUrl(mResponse);
					mTidalResponses = new TidalResponse();
					mTidalResponses.setSuccess(true);
					mTidalResponses.setStreamUrl(streamUrl);
					break;

				case REQUEST_WHATS_NEW_TRACK:
					mTidalTrackRequired = true;
					mTidalResponses = TidalJsonParser.parseTidalTracks(mResponse,mTidalTrackRequired);
					mTidalResponses.setSuccess(true);
					break;

				case REQUEST_WHATS_NEW_PLAYLIST:
					mTidalResponses = TidalJsonParser.parseTidalPlaylistModel(mResponse,mContext);
					mTidalResponses.setSuccess(true);
					break;

				}
			} else {
				mTidalResponses = TidalJsonParser.parseTidalError(mResponse);
				mTidalResponses.setSuccess(false);
			}
		} catch (Exception e) {
			// Any exception from parsing, including from an error body, is handed to processError.
			processError();
			e.printStackTrace();
		}

	}

	@Override
	public void getPlaylist(TidalRequestType requestType, String typeId,int paginationLimit, int actionType) {
		mRequestSubType=actionType;
		mRequestType =requestType;
		// The limit is stored as text and is not part of the URL built here.
		mPaginationLimit=String.valueOf(paginationLimit);
		String	mUrl =	TidalUtils.getPlayListUrl(requestType, typeId);
		Logger.d("WhatsNewAsync", "Playlist url:---"+ mUrl);
		getData(mUrl);
	}

	@Override
	public void getTracks(TidalRequestType requestType,String typeId,int paginationLimit,int actionType) {
		mRequestSubType=actionType;
		mRequestType =requestType;
		mPaginationLimit=String.valueOf(paginationLimit);
		String mUrl = TidalUtils.getTrackUrl(requestType,typeId);
		getData(mUrl);
	}
	
	@Override
	public void getAlbums(TidalRequestType requestType,String typeId,int paginationLimit,int actionType) {
		mRequestSubType=actionType;
		mRequestType =requestType;
		mPaginationLimit=String.valueOf(paginationLimit);
		String mUrl = TidalUtils.getAlbumUrl(requestType,typeId);
		Logger.i(TAG, "URL for Fetchin Albums:" + mUrl);
		getData(mUrl);
	}
	public void getWhatsNewCategories(TidalRequestType requestType,int actionType) {
		mRequestType = requestType;
		mRequestSubType=actionType;
		// Categories are fetched from the featured root, and this method sets no pagination limit.
		String whatsNewUrl =	"https://api.tidalhifi.com/v1/featured/";
		getData(whatsNewUrl);

	}
	
	public interface OnTidalWhatsNewAsyncComplete {
		void onTaskCompletion(TidalResponse tidalResponses,	int requestSubType);
	}

	
}
