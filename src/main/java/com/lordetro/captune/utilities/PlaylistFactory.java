/*
 * An eagerly created singleton that builds a fresh, empty Playlist object of the subclass that
 * matches a music category type.
 */
package com.lordetro.captune.utilities;

import com.lordetro.captune.model.bo.playlist.FavoritesPlaylist;
import com.lordetro.captune.model.bo.playlist.MostPlayedPlaylist;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.playlist.RecentlyPlayedPlaylist;
import com.lordetro.captune.model.bo.playlist.UserGeneratedPlaylist;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

public class PlaylistFactory {
	
	private PlaylistFactory() {};	

	private static PlaylistFactory ourInstance = new PlaylistFactory();

	public static PlaylistFactory getInstance() {
		return ourInstance;
	}
	
	/**
	 * Each call returns a new instance. Favourites, most played and recently played each get their
	 * own subclass, while user-generated, default and any other value all get
	 * UserGeneratedPlaylist. A null type throws NullPointerException at the switch.
	 */
	public Playlist getPlaylist(MusicCategoryType playlistType) {
		
		Playlist playlist = null;
		switch (playlistType) {
			case TYPE_FAVORITES: 
				playlist = new FavoritesPlaylist();
				break;
			case TYPE_MOST_PLAYED: 
				playlist = new MostPlayedPlaylist();
				break;
			case TYPE_RECENTLY_PLAYED: 
				playlist = new RecentlyPlayedPlaylist();
				break;
			case TYPE_USER_GENERATED: 
				playlist = new UserGeneratedPlaylist();
				break;
			case TYPE_DEFAULT: 
				playlist = new UserGeneratedPlaylist();
				break;
			default: 
				playlist = new UserGeneratedPlaylist();
				break;
		}
		
		return playlist;
	}
	 
}
