/*
 * Builds requests for a remote music API, sends them through the inherited getData, postData and
 * deleteData calls, and turns each reply into a TidalResponse handed to an optional callback. Each
 * public request method first stores the request type and any paging, search or body values in
 * fields, then starts the call. makeRequest turns those fields into a query string, postRequest
 * turns mDataKeyValue into form pairs, and processResponse picks a parser from mRequestType and
 * the HTTP status. updateUi closes the progress dialog and passes mTidalResponses to the callback,
 * so the fields must be set before the request call that reads them.
 */
package com.lordetro.captune.controller.tidal;

import android.app.ProgressDialog;
import android.content.Context;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.utilities.TidalJsonParser;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class TidalsAsyncTask extends BaseAsyncTask {

	/**
	 * Offset for paging as a decimal string; when null, makeRequest sends no offset parameter.
	 */
	protected String mCurrentOffset;

	/**
	 * Passed to parseTidalTracks. Only the three-argument getTracks sets it, to true, when the
	 * page limit is 2 or 3, and nothing shown sets it back to false.
	 */
	protected boolean mTidalTrackRequired;

	private String mTidalQueryString;

	/**
	 * Page size as a decimal string; when null or "0", makeRequest sends no limit parameter, so a
	 * caller passing 0 gets the server's own default.
	 */
	protected String mPaginationLimit;

	protected String mResponse;

	/**
	 * Result given to the callback; it is replaced for each handled reply, and a status or request
	 * type that no branch handles leaves the earlier value in place.
	 */
	protected TidalResponse mTidalResponses;

	/**
	 * Chooses both the query parameters in makeRequest and the parser in processResponse, so it
	 * must be set before any request is started.
	 */
	protected TidalRequestType mRequestType;

	/**
	 * Used twice for searches: sent as the "types" parameter and compared against fixed category
	 * names to pick a parser.
	 */
	private String mSearchCategory;

	private final String EPSANDSINGLES = "EPSANDSINGLES";

	private final String COMPILATIONS = "COMPILATIONS";

	/**
	 * Defaults to true; it controls both creating the dialog in onPreExecute and dismissing it, so
	 * turning it off after the dialog is shown leaves the dialog open.
	 */
	protected boolean mShowProgressDialog = true;

	private IOnTidalAsyncComplete mCallback;

	private ProgressDialog mProgressDialog;

	private String TAG = "TidalsAsyncTask";

	protected Context mContext;

	public interface IOnTidalAsyncComplete {
		void onTaskCompletion(TidalResponse response);
	}

	/**
	 * Body fields for POST and DELETE calls. Being a HashMap, it does not keep insertion order,
	 * and the methods that fill it clear it first so values from an earlier request are not sent
	 * again.
	 */
	private HashMap<String, String> mDataKeyValue = new HashMap<String, String>();

	/**
	 * The Context is read for stored preferences, network state and the progress dialog; without
	 * the callback, results stay in mTidalResponses for subclasses to read.
	 */
	public TidalsAsyncTask(IOnTidalAsyncComplete asyncTask, Context context) {
		mCallback = asyncTask;
		mContext = context;
	}

	public TidalsAsyncTask(Context context) {
		mContext = context;
	}

	public TidalsAsyncTask() {
	}

	/**
	 * show or hide the progressdialog
	 * 
	 * @param inVisible
	 */
	public void setProgressBarVisibilty(boolean inVisible) {
		mShowProgressDialog = inVisible;
	}

	@Override
	protected String makeRequest() {
		// Every request carries countryCode and token; paging and session values are added only
		// when the fields or request type call for them.
		List<NameValuePair> requestParameter = new ArrayList<NameValuePair>();
		requestParameter.add(new BasicNameValuePair("countryCode",
				TidalUserPreference.getTidalCountryCode(mContext)));
		requestParameter.add(new BasicNameValuePair("token",
				"YOUR_TIDAL_TOKEN"));

		if (mPaginationLimit != null && !mPaginationLimit.equals("0")) {
			requestParameter.add(new BasicNameValuePair("limit", mPaginationLimit));
		}

		if (mCurrentOffset != null) {
			requestParameter.add(new BasicNameValuePair("offset",
					mCurrentOffset));
		}

		switch (mRequestType) {

		case REQUEST_STREAM_URL:
			requestParameter.add(new BasicNameValuePair("sessionId",
					TidalUserPreference.getTidalSessionID(mContext)));
			// Sound quality comes from the Wi-Fi or the cellular preference, depending on the
			// active network; with any other network state, no soundQuality parameter is sent.
			if (AppUtils.getActiveNetwork(mContext) == AppConstants.ActiveNetworkType.WIFI_DATA_ACTIVE) {
				int qualityId = TidalUserPreference
						.getTidalQualityWifi(mContext);
				requestParameter.add(new BasicNameValuePair("soundQuality",
						TidalUtils.getStreamQualityString(qualityId)));
			} else if (AppUtils.getActiveNetwork(mContext) == AppConstants.ActiveNetworkType.MOBILE_DATA_ACTIVE) {
				int qualityId = TidalUserPreference
						.getTidalQualityCellular(mContext);
				requestParameter.add(new BasicNameValuePair("soundQuality",
						TidalUtils.getStreamQualityString(qualityId)));
			}
			break;
		case REQUEST_MOODS:
		case REQUEST_MY_MUSIC_PLAYLIST:
		case REQUEST_MY_MUSIC_PLAYLIST_FAVORITE:
		case REQUEST_MY_MUSIC_ALBUMS:
		case REQUEST_MY_MUSIC_TRACKS:
		case REQUEST_GENRE:
		case REQUEST_ADD_FAVORITE_ALBUM:
		case REQUEST_ADD_FAVORITE_TRACK:
		case REQUEST_ADD_FAVORITE_PLAYLIST:
		case REQUEST_ADD_FAVORITE_ARTIST:
		case REQUEST_DELETE_FAVORITE_TRACK:
		case REQUEST_DELETE_FAVORITE_AlBUMS:
		case REQUEST_DELETE_FAVORITE_PLAYLIST:
		case REQUEST_DELETE_FAVORITE_ARTISTS:
		case REQUEST_USER_SUBSCRIPTION:
		case REQUEST_TIDAL_USER_LOGOUT:
		case REQUEST_TIDAL_GET_ETAG:
		case REQUEST_TIDAL_ADD_TO_PLAYLIST:
		case REQUEST_TIDAL_CREATE_NEW_PLAYLIST:
		case REQUEST_TIDAL_DELETE_USER_PLAYLIST:
		case REQUEST_TIDAL_DEL_TRACK_PLAYLIST:
			requestParameter.add(new BasicNameValuePair("sessionId",
					TidalUserPreference.getTidalSessionID(mContext)));
			break;

		// Example: category "TRACKS", query "daft punk", limit 20, offset 40 gives
		// "?countryCode=..&token=..&limit=20&offset=40&query=daft+punk&sessionId=..&types=TRACKS",
		// since form encoding turns spaces into "+".
		case REQUEST_TIDAL_SEARCH:
			requestParameter.add(new BasicNameValuePair("query",
					mTidalQueryString));
			requestParameter.add(new BasicNameValuePair("sessionId",
					TidalUserPreference.getTidalSessionID(mContext)));
			requestParameter.add(new BasicNameValuePair("types",
					mSearchCategory));
		case REQUEST_MY_MUSIC_ARTISTS:
			requestParameter.add(new BasicNameValuePair("sessionId",
					TidalUserPreference.getTidalSessionID(mContext)));
			break;

		case REQUEST_MY_MUSIC_ARTISTS_ALBUM:
			requestParameter.add(new BasicNameValuePair("sessionId",
					TidalUserPreference.getTidalSessionID(mContext)));
			break;
		case REQUEST_MY_MUSIC_ARTISTS_TRACKS:
			requestParameter.add(new BasicNameValuePair("sessionId",
					TidalUserPreference.getTidalSessionID(mContext)));
			break;
		// The filter value limits an artist's album list to EPs and singles; the APPEARS_ON case
		// below uses the compilations filter instead.
		case REQUEST_MY_MUSIC_ARTISTS_EPS_AND_SINGLES:
			requestParameter.add(new BasicNameValuePair("sessionId",
					TidalUserPreference.getTidalSessionID(mContext)));
			requestParameter
					.add(new BasicNameValuePair("filter", EPSANDSINGLES));
			break;
		case REQUEST_MY_MUSIC_ARTISTS_APPEARS_ON:
			requestParameter.add(new BasicNameValuePair("sessionId",
					TidalUserPreference.getTidalSessionID(mContext)));
			requestParameter.add(new BasicNameValuePair("filter", COMPILATIONS));
		default:

			break;
		}

		// Parameters are form-encoded as UTF-8 in the order they were added, and the leading "?"
		// is included in the returned string.
		return "?" + URLEncodedUtils.format(requestParameter, "utf-8");
	}

	@Override
	protected List<NameValuePair> postRequest() {
		// Copies the current body map into name/value pairs. For requests that never filled the
		// map, whatever the last filling call left is returned.
		List<NameValuePair> requestParameter = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> values : mDataKeyValue.entrySet()) {
			requestParameter.add(new BasicNameValuePair(values.getKey(),
					values.getValue()));
		}

		return requestParameter;
	}

	@Override
	protected void updateUi() {
		// stop progressbar
		dismissProgressDialog();

		if (mCallback != null)
			mCallback.onTaskCompletion(mTidalResponses);
	}

	/**
	 * Any exception from dismissing is swallowed, and the finally block always clears the
	 * reference, so a second call does nothing.
	 */
	protected void dismissProgressDialog() {

		try {
			if (mShowProgressDialog && mProgressDialog != null
					&& mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (IllegalArgumentException ie) {

		} catch (Exception e) {

		} finally {
			mProgressDialog = null;
		}
	}

	@Override
	protected void processResponse(int errorCode, String response) {
		mResponse = response;

		Logger.i(TAG, "API RESPONSE:- " + mResponse);

		try {
			if (errorCode == 200
					|| errorCode == 204) {

				// parsing json contents .. based on the request type
				switch (mRequestType) {
				case REQUEST_MOODS:
				case REQUEST_GENRE:
					mTidalResponses = new TidalResponse();
					mTidalResponses.setTidalSubCategoryList(TidalJsonParser
							.parseTidalSubCategoryModel(mResponse));
					mTidalResponses.setSuccess(true);
					break;

				case REQUEST_MY_MUSIC_PLAYLIST:
					mTidalResponses = TidalJsonParser.parseTidalUserPlaylist(
							mResponse, mContext);
					mTidalResponses.setSuccess(true);
					break;

				case REQUEST_MY_MUSIC_PLAYLIST_FAVORITE:
					mTidalResponses = TidalJsonParser.parseTidalFavoritePlaylist(
							mResponse, mContext);
					mTidalResponses.setSuccess(true);
					break;

				case REQUEST_MY_MUSIC_ALBUMS:
					mTidalResponses = TidalJsonParser
							.parseTidalFavoriteAlbums(mResponse);
					mTidalResponses.setSuccess(true);
					break;
				case REQUEST_MY_MUSIC_TRACKS:
					mTidalResponses = TidalJsonParser
							.parseTidalFavoriteTrack(mResponse);
					mTidalResponses.setSuccess(true);
					break;
				case REQUEST_ADD_FAVORITE_ALBUM:
				case REQUEST_ADD_FAVORITE_TRACK:
				case REQUEST_ADD_FAVORITE_PLAYLIST:
				case REQUEST_ADD_FAVORITE_ARTIST:
				case REQUEST_DELETE_FAVORITE_TRACK:
				case REQUEST_DELETE_FAVORITE_AlBUMS:
				case REQUEST_DELETE_FAVORITE_PLAYLIST:
				case REQUEST_DELETE_FAVORITE_ARTISTS:
					Logger.d(TAG, "ADD favorite response:-" + mResponse);
					mTidalResponses = new TidalResponse();
					mTidalResponses.setSuccess(true);
					break;
				case REQUEST_USER_SUBSCRIPTION:
					mTidalResponses = TidalJsonParser
							.parseUserSubscription(mResponse);
					mTidalResponses.setSuccess(true);
					break;

				case REQUEST_TIDAL_USER_LOGOUT:
					mTidalResponses = new TidalResponse();
					// Logout counts as successful only when the body is literally "success",
					// ignoring case.
					if (mResponse.equalsIgnoreCase("success")) {
						mTidalResponses.setSuccess(true);
					} else {
						mTidalResponses.setSuccess(false);
					}
					break;
				case REQUEST_TIDAL_GET_ETAG:
				case REQUEST_TIDAL_ADD_TO_PLAYLIST:
				case REQUEST_TIDAL_DELETE_USER_PLAYLIST:
				case REQUEST_TIDAL_DEL_TRACK_PLAYLIST:
					mTidalResponses = new TidalResponse();
					mTidalResponses.setSuccess(true);
					break;
				case REQUEST_MOODS_PLAYLIST:
				case REQUEST_GENRE_PLAYLIST:
				case REQUEST_WHATS_NEW_PLAYLIST:
					mTidalResponses = TidalJsonParser.parseTidalPlaylistModel(
							mResponse, mContext);
					mTidalResponses.setSuccess(true);
					break;
				case REQUEST_STREAM_URL:
					String streamUrl = TidalJsonParser.parseStreamUrl(mResponse);
					mTidalResponses = new TidalResponse();
					mTidalResponses.setSuccess(true);
					mTidalResponses.setStreamUrl(streamUrl);
					break;
				case REQUEST_TIDAL_SEARCH:
					// "ALBUMS", "TRACKS", "PLAYLISTS" and "ARTISTS" each get a parser for that one
					// kind; any other category string goes to the combined search parser.
					if (mSearchCategory.equals("ALBUMS")) {
						mTidalResponses = TidalJsonParser
								.parseTidalAlbumSearch(mResponse);
					} else if (mSearchCategory.equals("TRACKS")) {
						mTidalResponses = TidalJsonParser.parseTidalTrackSearch(
								mResponse, false);
					} else if (mSearchCategory
							.equals("PLAYLISTS")) {
						mTidalResponses = TidalJsonParser
								.parseTidalPlaylistSearch(mResponse, mContext);
					} else if (mSearchCategory.equals("ARTISTS")) {
						mTidalResponses = TidalJsonParser
								.parseTidalArtistSearch(mResponse);
					} else {
						mTidalResponses = TidalJsonParser.parseTidalSearch(
								mResponse, mContext);
					}

					mTidalResponses.setSuccess(true);
					break;
				case REQUEST_MY_MUSIC_ARTISTS:
					mTidalResponses = TidalJsonParser.parseTidalArtist(mResponse);
					mTidalResponses.setSuccess(true);
					break;
				case REQUEST_MY_MUSIC_ARTISTS_ALBUM:
				case REQUEST_MY_MUSIC_ARTISTS_EPS_AND_SINGLES:
				case REQUEST_MY_MUSIC_ARTISTS_APPEARS_ON:
				case REQUEST_WHATS_NEW_ALBUM:
				case REQUEST_GENRE_ALBUM:
				case REQUEST_RISING_ALBUM:
					mTidalResponses = TidalJsonParser
							.parseTidalAlbumModel(mResponse);
					mTidalResponses.setSuccess(true);
					break;
				case REQUEST_MY_MUSIC_ARTISTS_TRACKS:
				case REQUEST_ALBUM_TRACKS:
				case REQUEST_PLAYLIST_TRACK:
				case REQUEST_WHATS_NEW_TRACK:
				case REQUEST_GENRE_TRACK:
				case REQUEST_RISING_TRACK:
					// For these track lists, the flag set by getTracks decides how
					// parseTidalTracks reads the reply.
					mTidalResponses = TidalJsonParser.parseTidalTracks(
							mResponse, mTidalTrackRequired);
					mTidalResponses.setSuccess(true);
					break;
				default:
					break;
				}
			} else if (errorCode == 201) {

				// create new playlist..
				switch (mRequestType) {
				case REQUEST_TIDAL_CREATE_NEW_PLAYLIST:
					mTidalResponses = TidalJsonParser
							.parseNewlyCreatedTidalUserPlaylist(mResponse,
									mContext);
					mTidalResponses.setSuccess(true);
					break;

				default:
					break;
				}
			} else {
				mTidalResponses = TidalJsonParser.parseTidalError(mResponse);
				mTidalResponses.setSuccess(false);
			}
		} catch (Exception e) {
			processError();
			e.printStackTrace();
		}
	}

	@Override
	protected void processError() {
		mTidalResponses = new TidalResponse();
		mTidalResponses.setSuccess(false);
		mTidalResponses.setSubStatus(999);
	}

	public void getMoods() {
		mRequestType = TidalRequestType.REQUEST_MOODS;
		String url = "https://api.tidalhifi.com/v1/moods";
		getData(url);
	}

	public void getGenre() {
		mRequestType = TidalRequestType.REQUEST_GENRE;
		String url = "https://api.tidalhifi.com/v1/genres";
		getData(url);
	}

	public void getRising() {
		mRequestType = TidalRequestType.REQUEST_RISING;
		String url = "https://api.tidal.com/v1/rising/new/tracks";
		getData(url);
	}

	/**
	 * Pagination values are stored as strings for makeRequest; the URL itself comes from
	 * TidalUtils based on the request type and id.
	 */
	public void getPlaylist(TidalRequestType requestType, String id,
			int pageLimit, int currentOffset) {
		mRequestType = requestType;
		mPaginationLimit = String.valueOf(pageLimit);
		mCurrentOffset = String.valueOf(currentOffset);
		String url = TidalUtils.getPlayListUrl(requestType, id);
		Logger.d(TAG, "Playlist url:---" + url);
		getData(url);
	}

	/**
	 * Unlike the four-argument version, this sets no offset, so makeRequest sends whatever offset
	 * an earlier call on this instance left, or none.
	 */
	public void getAlbums(TidalRequestType requestType, String id, int pageLimit) {
		mRequestType = requestType;
		mPaginationLimit = String.valueOf(pageLimit);
		String url = TidalUtils.getAlbumUrl(requestType, id);
		Logger.i(TAG, "URL for Fetchin Albums:" + url);
		getData(url);
	}

	public void getAlbums(TidalRequestType requestType, String id,
			int pageLimit, int currentOffset) {
		mRequestType = requestType;
		mPaginationLimit = String.valueOf(pageLimit);
		mCurrentOffset = String.valueOf(currentOffset);
		String url = TidalUtils.getAlbumUrl(requestType, id);
		Logger.i(TAG, "URL for Fetchin Albums:" + url);
		getData(url);
	}

	/**
	 * Example: a pageLimit of 3 sets mTidalTrackRequired, while 10 leaves it unchanged; no offset
	 * is set here either.
	 */
	public void getTracks(TidalRequestType requestType, String id, int pageLimit) {
		mRequestType = requestType;
		mPaginationLimit = String.valueOf(pageLimit);
		if (pageLimit == 2 || pageLimit == 3)
			mTidalTrackRequired = true;
		String url = TidalUtils.getTrackUrl(requestType, id);
		Logger.i(TAG, "getTracks->URL for Fetchin Tracks:" + url);
		getData(url);
	}

	public void getTracks(TidalRequestType requestType, String id,
			int pageLimit, int offset) {
		Logger.i(TAG, "getTracks->requestType:" + requestType.name());
		mRequestType = requestType;
		mPaginationLimit = String.valueOf(pageLimit);
		mCurrentOffset = String.valueOf(offset);
		String url = TidalUtils.getTrackUrl(requestType, id);
		Logger.i(TAG, "getTracks->URL for Fetchin Tracks:" + url);
		Logger.i(TAG, "Page Limit:" + pageLimit);
		getData(url);
	}

	/**
	 * Sends a single body field, where the caller chooses the field name through key and its value
	 * through id.
	 */
	public void postAddToFavorite(TidalRequestType requestType,
			String userName, String key, String id) {
		mDataKeyValue.clear();
		mRequestType = requestType;
		mDataKeyValue.put(key, id);
		String url = TidalUtils.getAddToTidalFavoriteUrl(mRequestType,
				userName);
		postData(url);
	}

	/**
	 * The id goes into the URL path; this method does not reset mDataKeyValue.
	 */
	public void deleteFromFavorite(TidalRequestType requestType,
			String userName, String id) {
		mRequestType = requestType;
		String url = TidalUtils.delteFromTidalFavoriteUrl(mRequestType,
				userName, id);
		deleteData(url);
	}

	/**
	 * Stream requests also get sessionId and a network-based soundQuality in makeRequest;
	 * processResponse stores the parsed URL with setStreamUrl.
	 */
	public void getStreamUrl(TidalRequestType requestType, String trackId) {
		mRequestType = requestType;
		String url = "https://api.tidalhifi.com/v1/tracks/" + trackId
				+ "/streamurl";
		getData(url);
	}

	/**
	 * The first type argument is stored as given, so it must be a value that makeRequest and
	 * processResponse handle for the artist list to be parsed.
	 */
	public void getArtist(TidalRequestType artist, String userId,
			int currentOffset, int pageLimit) {
		mRequestType = artist;
		mCurrentOffset = String.valueOf(currentOffset);
		mPaginationLimit = String.valueOf(pageLimit);
		String url = "https://api.tidalhifi.com/v1/users/" + userId
				+ "/favorites/artists";
		getData(url);
	}

	/**
	 * Goes through postData with no body values set here, so postRequest returns whatever
	 * mDataKeyValue still holds.
	 */
	public void logout() {
		mRequestType = TidalRequestType.REQUEST_TIDAL_USER_LOGOUT;
		String url = "https://api.tidalhifi.com/v1/logout";
		postData(url);
	}

	public void getUserSubscription(TidalRequestType subscription, String userId) {
		mRequestType = subscription;
		String url = "https://api.tidalhifi.com/v1/users/" + userId
				+ "/subscription";
		getData(url);
	}

	/**
	 * All four values are read later by makeRequest and processResponse, so they are stored before
	 * getData starts the call.
	 */
	public void getTidalSearchResult(String category, String queryString,
			int pageLimit, int currentOffset) {
		mRequestType = TidalRequestType.REQUEST_TIDAL_SEARCH;
		mSearchCategory = category;
		mTidalQueryString = queryString;
		mPaginationLimit = String.valueOf(pageLimit);
		mCurrentOffset = String.valueOf(currentOffset);

		String url = "https://api.tidalhifi.com/v1/search";
		getData(url);
	}

	/**
	 * A 200 or 204 reply only sets success; the playlist body is not parsed here.
	 */
	public void getETagForPlaylist(String playlistId) {
		mRequestType = TidalRequestType.REQUEST_TIDAL_GET_ETAG;
		String url = "https://api.tidalhifi.com/v1/playlists/"
				+ playlistId;
		getData(url);
	}

	/**
	 * The eTag is passed through to postData together with the trackIds body field.
	 */
	public void addTracksToPlaylist(String playlistId, String updatedId,
			String eTag) {
		mRequestType = TidalRequestType.REQUEST_TIDAL_ADD_TO_PLAYLIST;

		mDataKeyValue.clear();
		mDataKeyValue.put("trackIds", updatedId);

		String url = "https://api.tidalhifi.com/v1/playlists/"
				+ playlistId + "/tracks";
		postData(url, eTag);
	}

	public void deleteTracksFromPlaylist(String playlistId, String trackId,
			String eTag) {
		mRequestType = TidalRequestType.REQUEST_TIDAL_DEL_TRACK_PLAYLIST;
		String url = "https://api.tidalhifi.com/v1/playlists/"
				+ playlistId + "/tracks/" + trackId;
		deleteData(url, eTag);
	}

	/**
	 * The new playlist is read from a 201 reply; a 200 reply for this type matches no branch in
	 * processResponse.
	 */
	public void createNewPlaylist(String title, String userId) {
		mRequestType = TidalRequestType.REQUEST_TIDAL_CREATE_NEW_PLAYLIST;
		mDataKeyValue.clear();
		mDataKeyValue.put("title", title);

		String url = "https://api.tidalhifi.com/v1/users/" + userId
				+ "/playlists";
		postData(url);
	}

	/**
	 * The uuid is used both as a body field and in the URL path.
	 */
	public void deleteUserPlaylist(String uuid) {
		mRequestType = TidalRequestType.REQUEST_TIDAL_DELETE_USER_PLAYLIST;
		mDataKeyValue.clear();
		mDataKeyValue.put("uuid", uuid);

		String url = "https://api.tidalhifi.com/v1/playlists/"
				+ uuid;
		deleteData(url);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mShowProgressDialog) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.layout_progress_dialog);
		}
	}

	@Override
	protected String postRequestWithJsonString() {
		return null;
	}
}
