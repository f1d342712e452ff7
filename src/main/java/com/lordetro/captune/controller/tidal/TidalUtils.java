/*
 * Static helpers for the Tidal integration. The URL builders take a TidalRequestType plus an id
 * and return the matching playlist, track, album or favorites endpoint, or null for a type that
 * builder does not handle. Other helpers map between stream-quality indexes, their labels and
 * resource strings, and turn service error codes into message resources. The playlist-edit helpers
 * convert TidalCategoryDetailModel rows into Track objects so they can be matched against the
 * playlist held by PlaylistEditModeActivity. Request tasks such as TidalWhatsNewAsync call the URL
 * builders before fetching.
 */
package com.lordetro.captune.controller.tidal;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.model.bo.track.TidalTrack;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.view.audiosource.MusicCategoryType;
import com.lordetro.captune.view.audiosource.PlaylistEditModeActivity;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TidalUtils {
	/*===========Search Constants ===========*/

	public static final int ARTIST_SEARCH_LIMIT = 300;

	/**
	 * Search type values; the ALL value joins the four single types with commas, playlists first.
	 */
	public static final String TIDAL_SEARCH_TYPE_TRACKS = "TRACKS";
	public static final String TIDAL_SEARCH_TYPE_ALBUMS = "ALBUMS";
	public static final String TIDAL_SEARCH_TYPE_ARTISTS = "ARTISTS";
	public static final String TIDAL_SEARCH_TYPE_PLAYLIST = "PLAYLISTS";
	public static final String TIDAL_SEARCH_TYPE_ALL = "PLAYLISTS,ALBUMS,ARTISTS,TRACKS";

	/*==========Network Errors==========*/
	public static final String RESULT_SUCCESS = "success";

	/*==============Tidal Custom Errors=================*/
	public static final int UNKNOWN_ERROR = 999;

	/*==============Login Errors================== */
	public static final int INVALID_LOGIN = 401;
	/**
	 * Service error codes; getErrorMesssage turns each into a string resource. INVALID_LOGIN has
	 * no case of its own there, so it gets the unknown-error message.
	 */
	public static final int WRONG_USERNAME_PWD = 3001;
	public static final int USR_NAME_NOT_FOUND = 3002;
	public static final int ACCNT_SUSPENDED = 3006;

	/*================== Streaming Errors =================*/
	public static final int NO_PLAY_TIME = 4001;
	public static final int PREMIUIM_TRACK = 4002;
	public static final int INVALID_TRACK = 4005;
	public static final int INSUFFICIENT_PRIVILIGE = 4006;

	/*================Subcription errors ================ */
	public static final int INVALID_SUBSCRIPTION_CLIENT = 5001;
	public static final int INVALID_SUBSCRIPTION = 5002;
	public static final int INVALID_SUBSCRIPTION_SOUND_QUALITY = 5003;
	
	/*==================Logout==================*/
	public static final int USR_LOGGED_OUT = 6001;
	public static final int INVALID_PERMISSION = 6002;
	
	public static final int INVALID_PLAYLIST_OWNER = 7001;
	
	public static final int REACHED_MAX_CLIENT = 8001;
	
	/*================Http Status ================*/
	public static final int HTTP_SUCCESS = 200;
	public static final int HTTP_CREATED = 201;
	public static final int HTTP_FULFILLED = 204;
	
	/*=============Tidal search layout ============*/
	public static final int TIDAL_SEARCH_LAYOUT_TYPE_COUNT = 5;
	
	/*============Tidal Playlist Limit Pagination============*/
	public static final int LIMIT_PAGINTION = 20;
	public static final int ALL_SONGS_LIMIT = 9999;
	public static final int SEARCH_LIMIT = 100;
	/**
	 * To get playlist request url based on request type
	 * @param tidalRequestType
	 * @param typeId
	 * @return the url, or null for an unsupported request type
	 */
	public static String getPlayListUrl(TidalRequestType tidalRequestType,String typeId) {
		String url = null;
		// Only the five playlist request types are handled; any other type leaves url null. typeId
		// is the featured, genre or mood id, or the user id for the two My Music cases.
		switch (tidalRequestType) {
		case REQUEST_WHATS_NEW_PLAYLIST:
			url = "https://api.tidalhifi.com/v1/featured/" + typeId
					+ "/playlists";
			break;

		case REQUEST_GENRE_PLAYLIST:
			url = "https://api.tidalhifi.com/v1/genres/" + typeId
					+ "/playlists";
			break;
			
		case	REQUEST_MOODS_PLAYLIST:
			url = "https://api.tidalhifi.com/v1/moods/" + typeId + "/playlists";
			break;
			
		case REQUEST_MY_MUSIC_PLAYLIST:
			url = "https://api.tidalhifi.com/v1/users/" + typeId
			+ "/playlists";
			break;

		case REQUEST_MY_MUSIC_PLAYLIST_FAVORITE:
			url = "https://api.tidalhifi.com/v1/users/" + typeId
			+ "/favorites/playlists";
			break;

		}
		return url;
	}

	/**
	 * To get track request url based on request type
	 * @param tidalRequestType
	 * @param typeId
	 * @return the url, or null for an unsupported request type
	 */
	public static String getTrackUrl(TidalRequestType tidalRequestType,String typeId) {
		String url = null;
		// REQUEST_TRACKS and REQUEST_PLAYLIST_TRACK build the same playlist-tracks path. The
		// rising case ignores typeId and uses a different host from the other cases. The artist
		// case treats typeId as an artist id and asks for top tracks.
		switch (tidalRequestType) {
		case REQUEST_RISING_TRACK:
			url = "https://api.tidal.com/v1/rising/new/tracks";
			break;
		case REQUEST_GENRE_TRACK:
			url = "https://api.tidalhifi.com/v1/genres/" + typeId + "/tracks";
			break;
			
		case REQUEST_WHATS_NEW_TRACK:
			url = "https://api.tidalhifi.com/v1/featured/"
					+ typeId + "/tracks";
			break;
			
		case REQUEST_TRACKS:
			url = "https://api.tidalhifi.com/v1/playlists/" + typeId + "/tracks";
			break;
			
		case REQUEST_PLAYLIST_TRACK:
			url = "https://api.tidalhifi.com/v1/playlists/" + typeId + "/tracks";
			break;
			
		case REQUEST_MY_MUSIC_TRACKS:
			url = "https://api.tidalhifi.com/v1/users/" + typeId
			+ "/favorites/tracks";
			break;

		case REQUEST_MY_MUSIC_ARTISTS_TRACKS:
			url = "https://api.tidalhifi.com/v1/artists/" + typeId
			+ "/toptracks";
			break;
			
		case REQUEST_ALBUM_TRACKS:
			url = "https://api.tidalhifi.com/v1/albums/" + typeId + "/tracks";
			break;
		}
		return url;
	}
	public static String getAlbumUrl(TidalRequestType tidalRequestType,String typeId) {
		String url = null;
		// The three artist cases share one albums path for the artist id, so the URL alone does
		// not tell them apart. The rising case ignores typeId. Unlisted types return null.
		switch (tidalRequestType) {
		case REQUEST_RISING_ALBUM:
			url = "https://api.tidal.com/v1/rising/new/albums";
			break;
		case REQUEST_GENRE_ALBUM:
			url = "https://api.tidalhifi.com/v1/genres/" + typeId + "/albums";
			break;
			
		case REQUEST_WHATS_NEW_ALBUM:
			url = "https://api.tidalhifi.com/v1/featured/"
					+ typeId + "/albums";
			break;
			
		case REQUEST_MY_MUSIC_ALBUMS:
			url = "https://api.tidalhifi.com/v1/users/" + typeId
			+ "/favorites/albums";
			break;
			
		case REQUEST_MY_MUSIC_ARTISTS_ALBUM:
			 url = "https://api.tidalhifi.com/v1/artists/" + typeId + "/albums";
			break;
			
		case REQUEST_MY_MUSIC_ARTISTS_APPEARS_ON:
			 url = "https://api.tidalhifi.com/v1/artists/" + typeId + "/albums";
			break;
			
		case REQUEST_MY_MUSIC_ARTISTS_EPS_AND_SINGLES:
			 url = "https://api.tidalhifi.com/v1/artists/" + typeId + "/albums";
			break;
		}
		return url;
	}
	
	
	/**
	 * To get the url for adding an item to tidal favorites based on request type
	 * @param tidalRequestType
	 * @param loginId
	 * @return the url, or null for an unsupported request type
	 */
	public static String getAddToTidalFavoriteUrl(TidalRequestType tidalRequestType,String loginId) {
		String url = null;
		// loginId is the user id placed in the path; the item being added is not part of the URL.
		switch (tidalRequestType) 
		{
			case REQUEST_ADD_FAVORITE_TRACK:
			
				url = "https://api.tidalhifi.com/v1/users/" + loginId
						+ "/favorites/tracks";

				break;
			case REQUEST_ADD_FAVORITE_PLAYLIST:
			
				url = "https://api.tidalhifi.com/v1/users/" + loginId
						+ "/favorites/playlists";

				break;
			case REQUEST_ADD_FAVORITE_ALBUM:
			
				url = "https://api.tidalhifi.com/v1/users/" + loginId
						+ "/favorites/albums";

				break;
			case REQUEST_ADD_FAVORITE_ARTIST:
			
				url = "https://api.tidalhifi.com/v1/users/" + loginId
						+ "/favorites/artists";

				break;
		}
		return url;
	}


	/*
	 * To delte From Favortie based on url type
	 */
	public static String delteFromTidalFavoriteUrl(TidalRequestType tidalRequestType,String loginId,String id) {
		String url = null;
		// Uses the same user favorites paths as the add builder, with the item id appended as the
		// last path segment; an unhandled type returns null.
		switch (tidalRequestType) {
		case REQUEST_DELETE_FAVORITE_TRACK:
			
			url = "https://api.tidalhifi.com/v1/users/" + loginId
			+ "/favorites/tracks/" + id;

			break;
		case REQUEST_DELETE_FAVORITE_AlBUMS:
			
			url = "https://api.tidalhifi.com/v1/users/" + loginId
			+ "/favorites/albums/" + id;

			break;
		case REQUEST_DELETE_FAVORITE_PLAYLIST:

			url = "https://api.tidalhifi.com/v1/users/" + loginId
			+ "/favorites/playlists/" + id;

			break;
		case REQUEST_DELETE_FAVORITE_ARTISTS:

			url = "https://api.tidalhifi.com/v1/users/" + loginId
			+ "/favorites/artists/" + id;

			break;
		}
		return url;
	}

	public static String getLocaleCountryName(Context context) {
		String countryName = TidalUserPreference.getTidalCountryCode(context);
		// The stored code is the Locale's country. getDisplayName renders the country's name in the
		// device's default locale.
		Locale locale = new Locale("", countryName);
		return locale.getDisplayName();
	}
	/**
	 * Index to label: 0 gives LOSSLESS, 1 gives HIGH and 2 gives LOW. Any other value gives an
	 * empty string.
	 */
	public static String getStreamQualityString(int streamFormat){
		String streamString ="";

		if(streamFormat == 0){
			streamString ="LOSSLESS";
		}else if(streamFormat == 1){
			streamString ="HIGH";
		}else if(streamFormat == 2){
			streamString ="LOW";
		}
        return streamString;
	}
	public static int getStreamQualityConstant(Context context,String qualityString){
		// Starts at 2, so a label that matches none of the three resource strings (compared
		// ignoring case) is treated as the lowest quality. For example, the hifi label gives 0,
		// which getStreamQualityString turns into LOSSLESS.
		int quality = 2;

		if (context.getString(R.string.tidal_streaming_quality_array_hifi).equalsIgnoreCase(qualityString)){
			quality = 0; 
			
		}else if(context.getString(R.string.tidal_streaming_quality_array_high).equalsIgnoreCase(qualityString)){
			quality = 1;
			
		}else if(context.getString(R.string.tidal_streaming_quality_array_normal).equalsIgnoreCase(qualityString)){
			quality = 2;
		}
		return quality;
	}
	/**
	 * To check streaming allowed based on network and user preference
	 * @param context
	 * @return true if streaming is allowed
	 */
	public static boolean isTidalStreamingAllowed(Context context) {
		boolean isAllowed = false;

		// Wi-Fi alone is enough. Mobile data counts only when the user preference allows cellular
		// use and the device is on a mobile connection.
		if (AppUtils.IsWifiEnabled(context)
				|| (TidalUserPreference.getTidalUseCellularData(context) && AppUtils
						.isConnectedMobile(context))) {
			isAllowed = true;
		}
		return isAllowed;
	}
	
	
	/**
	 * Builds a TidalTrack from a list row so it can be compared with playlist tracks. The row's
	 * creator becomes the artist, and its image URL becomes the preview path.
	 */
	public static Track getTrackFromCategoryModel(TidalCategoryDetailModel tidalCategoryDetailModel) {
		Track track = new TidalTrack();
		track.setTitle(tidalCategoryDetailModel.getTitle());
		track.setArtist(tidalCategoryDetailModel.getCreatedBy());
		track.setSongDuration(tidalCategoryDetailModel.getDuration());
		track.setPreviewPath(tidalCategoryDetailModel.getImageUrl());
		track.setCategoryType(tidalCategoryDetailModel.getCategoryType());
		track.setAudioSourceType(AudioSourceType.TIDAL);
		// Non-numeric ids map to -1, so such rows can still be built. For example, "123" gives
		// 123, but an id containing letters gives -1.
		try {
			track.setId(Long.parseLong(tidalCategoryDetailModel.getId()));
		} catch (Exception e) {
			track.setId(-1L);
		}
		return track;
	}
	
	/**
	 * Marks each tidal-track row selected exactly when an equal Track is already in the activity's
	 * playlist, and clears the mark otherwise; rows of other category types are left as they are.
	 * context must be a PlaylistEditModeActivity or the cast fails. If either list is null, no row
	 * changes.
	 */
	public static void highlightPlaylistTracks(ListView listView,
			ArrayList<TidalCategoryDetailModel> tidalModelList, Context context,
			List<Track> trackList) {
		// Multiple choice lets several rows show as checked at once.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		List<Track> playlistTrackList = ((PlaylistEditModeActivity) context).mPlaylist;

		if (playlistTrackList != null && trackList != null) {
			for (int i = 0; i < tidalModelList.size(); i++) {
				if (tidalModelList.get(i).getCategoryType() == MusicCategoryType.TYPE_TIDAL_TRACK) {
					// A new Track is built for each row, so the match depends on Track's equals
					// rather than on object identity.
					if (playlistTrackList.contains(getTrackFromCategoryModel(tidalModelList.get(i)))) {
						tidalModelList.get(i).setSelected(true);
					} else {
						tidalModelList.get(i).setSelected(false);
					}
				}
			}
		}
	}
	
	/**
	 * Toggles one row in playlist edit mode, mirrors the change in the activity's playlist, then
	 * redraws the list through the adapter.
	 */
	public static void handleOnClickInPlaylistMode(int position, 
			ArrayList<TidalCategoryDetailModel> tidalModelList,
			Context context, List<Track> trackList,
			ArrayAdapter<?> adapter) {
		
		boolean isSelected = tidalModelList.get(position).isSelected();
		// The size check below runs only when adding, so tracks can still be removed at 999. At
		// the limit, the previous toast is cleared and a new one is shown, and the row is not
		// changed.
		List<Track> playlistTrackList = ((PlaylistEditModeActivity) context).mPlaylist;
		
		// A playlist holds at most 999 tracks
		if (playlistTrackList != null && !isSelected
				&& playlistTrackList.size() == 999) {
			AppUtils.clearToastMessage();
			AppUtils.sToastMessage = Toast.makeText(context,
					R.string.playlists_max_tracks_msg,
					Toast.LENGTH_SHORT);
			AppUtils.sToastMessage.show();
			return;
		}
		// The flag flips before the playlist update. isSelected still holds the old state, so
		// false means the track is being added.
		tidalModelList.get(position).setSelected(!isSelected);
		// Finds the equal Track in trackList and adds or removes that instance, so the playlist
		// holds objects from trackList rather than the temporary copy built here.
		int id = trackList.indexOf(getTrackFromCategoryModel(tidalModelList.get(position)));

		if (!isSelected) {
			playlistTrackList.add(trackList.get(id));
		} else {
			playlistTrackList.remove(trackList.get(id));
		}
		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Builds a one-button dialog whose positive button only dismisses it and reports the click as
	 * handled; the negative handler does nothing.
	 */
	public static CustomAlertDialog createTidalNetworkAlertDialog(Context context){
		return new CustomAlertDialog(R.string.netowrk_dialog_title_msg,
				R.string.network_dialog_error_msg, context,
				R.string.popup_ok,0,false,null, null) {
			@Override
			public boolean alertPositiveBtnClickListener() {
				dismiss();
				return true;
			}

			@Override
			public void alertNegativeBtnClickListener() {

			}
		};
	}
	
	/**
	 * To get message based on error code
	 * @param errorCode
	 */
	public static  int getErrorMesssage(int errorCode){
		int errorMessage;
		// Maps a service error code to a string resource id; for example, 4002 gives the
		// premium-track message. UNKNOWN_ERROR, and any code without a case such as 401, get the
		// unknown-error message.
		switch(errorCode)
		{
		case WRONG_USERNAME_PWD:
			errorMessage = R.string.tidal_login_failed;
			break;
		case USR_NAME_NOT_FOUND:
			errorMessage = R.string.tidal_error_usr_not_found;
			break;
		case ACCNT_SUSPENDED:
			errorMessage = R.string.tidal_error_acc_suspended;
			break;
		case NO_PLAY_TIME:
			errorMessage = R.string.tidal_error_no_play_time;
			break;
		case PREMIUIM_TRACK:	
			errorMessage = R.string.tidal_error_premium_track;
			break;
		case INVALID_TRACK:		
			errorMessage = R.string.tidal_error_non_streamable;
			break;
		case INSUFFICIENT_PRIVILIGE:		
			errorMessage = R.string.tidal_error_privilige;
			break;
		case INVALID_SUBSCRIPTION_CLIENT:
			errorMessage = R.string.tidal_error_sunscription_client;
			break;
		case INVALID_SUBSCRIPTION:	
			errorMessage = R.string.tidal_error_subscription;
			break;
		case INVALID_SUBSCRIPTION_SOUND_QUALITY:	
			errorMessage = R.string.tidal_error_subs_sound_quality;
			break;

		case INVALID_PERMISSION:	
			errorMessage = R.string.tidal_error_no_permission;
			break;

		case USR_LOGGED_OUT:	
			errorMessage = R.string.tidal_error_logged_out;
			break;

		case INVALID_PLAYLIST_OWNER:	
			errorMessage = R.string.tidal_error_playlist_owner;
			break;

		case REACHED_MAX_CLIENT:	
			errorMessage = R.string.tidal_error_max_client;
			break;
		case UNKNOWN_ERROR:
		default:
			errorMessage = R.string.tidal_error_unknown;
			break;
		}
		return errorMessage;
	}
	
	
}
