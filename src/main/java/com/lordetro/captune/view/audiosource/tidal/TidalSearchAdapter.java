/*
 * Renders mixed Tidal search results, where each item's category type selects one of five row
 * layouts: section header, playlist, album, track or artist. getView inflates a new row on every
 * call, fills it through a second switch on the category type, and chooses the request type that
 * the row's "more" menu will use. Section headers get a click handler that opens the full result
 * list for that section through mCallBackActivity. The inflater, image loader, request type and
 * the inflate, fill and menu helpers come from TidalBaseSearchAdapter.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalCategoryDetailModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.util.List;

/**
 * Adapter class for Tidal search results
 */

public class TidalSearchAdapter extends TidalBaseSearchAdapter {
    private static final String TAG = "TidalSearchAdapter";
    /**
     * These view-type values must stay between 0 and getViewTypeCount() minus 1, as ListView
     * requires, so the count passed to the constructor has to be at least 5.
     */
    private static final int LAYOUT_TYPE_ROW_HEADER = 0;
    private static final int LAYOUT_TYPE_ROW_ITEM_PLAYLIST = 1;
    private static final int LAYOUT_TYPE_ROW_ITEM_ALBUM = 2;
    private static final int LAYOUT_TYPE_ROW_ITEM_TRACK = 3;
    private static final int LAYOUT_TYPE_ROW_ITEM_ARTIST = 4;
    private int mViewTypeCount;
    /**
     * Always true for this adapter; it is passed along when a section header is clicked.
     */
    private boolean mInSearchMode;

    public TidalSearchAdapter(Context context,
                              int textViewResourceId,
                              List<TidalCategoryDetailModel> tracksList,
                              ITidalCategoryClickListener callBackActivity,
                              String categoryName,
                              int viewTypeCount, boolean playlisteditmode) {
        super(context,
                textViewResourceId, tracksList, callBackActivity, categoryName, playlisteditmode);
        mViewTypeCount = viewTypeCount;
        mInSearchMode = true;

    }

    @Override
    public View getView(int position,
                        View convertView, ViewGroup parent) {
        int itemView = getItemViewType(position);
        TidalCategoryDetailModel item = getItem(position);
        // A new holder is built on every call and never stored in a tag, because every branch
        // below inflates a fresh row and ignores convertView.
        ViewHolder holder = new ViewHolder();
        holder.position = position;
        switch (itemView) {
            case LAYOUT_TYPE_ROW_ITEM_PLAYLIST:
                // Playlist results reuse the same row layout as the playlist list screen.
                convertView = mInflater.inflate(R.layout.list_row_tidal_playlists, parent, false);
                inflatePlaylistView(holder, convertView);
                showContextIcon(holder.imgViewMore);
                break;

            case LAYOUT_TYPE_ROW_ITEM_ALBUM:
                convertView = mInflater.inflate(R.layout.list_row_tidal_albums, parent, false);
                inflateAlbumView(holder, convertView);
                showContextIcon(holder.imgViewMore);
                break;

            case LAYOUT_TYPE_ROW_ITEM_TRACK:
                convertView = mInflater.inflate(R.layout.list_row_track, parent, false);
                inflateTrackView(holder, convertView);
                showContextIcon(holder.imgViewMore);
                break;
            case LAYOUT_TYPE_ROW_ITEM_ARTIST:
                // Artists borrow the album layout, with the secondary info line hidden.
                convertView = mInflater.inflate(R.layout.list_row_tidal_albums, parent, false);
                holder.imgSource = (ImageView) convertView
                        .findViewById(R.id.img_audiosource_cover);
                holder.txtTittle = (TextView) convertView
                        .findViewById(R.id.txt_album_name);
                holder.txtCreator = (TextView) convertView
                        .findViewById(R.id.txt_album_info);
                holder.imgViewMore = (ImageView) convertView.findViewById(R.id.img_audiosource_edit);
                holder.txtCreator.setVisibility(View.GONE);
                showContextIcon(holder.imgViewMore);
                break;
            case LAYOUT_TYPE_ROW_HEADER:
                convertView = mInflater.inflate(R.layout.list_row_tidal_header, parent, false);
                holder.txtHeaderTitle = (TextView) convertView.
                        findViewById(R.id.txt_category_header);
                holder.txtHeaderOptions = (TextView) convertView.
                        findViewById(R.id.txt_more_options);
                // The listener captures this row's position so that the click reads this header's
                // model.
                holder.txtHeaderOptions.setOnClickListener(new OnHeaderItemClickListener(holder.position));
                break;
        }
        TidalRequestType requestType = null;
        holder.position = position;
        // Theme colors are applied before the fill step, so the fill step can still override them,
        // as the artist branch does with the title color.
        applyThemeChange(holder);
        // This second switch fills the row's data and picks the request type used by the "more"
        // menu; header types leave that request type null.
        switch (item.getCategoryType()) {
            case TYPE_TIDAL_ALBUM:
                fillAlbumView(holder, item);
                requestType = TidalRequestType.REQUEST_ALBUM_TRACKS;
                break;
            case TYPE_TIDAL_ARTIST:
                if (null != item) {
                    holder.txtTittle.setText(item.getName());
                    mImageHttpLoader.displayImage(item.getImageUrl(),
                            holder.imgSource, false);
                    // With neither Wi-Fi nor mobile data connected, the artist name uses the
                    // inactive theme color.
                    if (!AppUtils.IsWifiEnabled(mContext) && !AppUtils.isConnectedMobile(mContext)) {
                        holder.txtTittle.setTextColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor));
                    } else
                        holder.txtTittle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
                }
                requestType = TidalRequestType.REQUEST_MY_MUSIC_ARTISTS;
                break;
            case TYPE_TIDAL_TRACK:
                fillTrackView(holder, item, convertView);
                Logger.i(TAG, "Type Track  check->" + item.getTitle() + " Duration: " + item.getDuration() + " TYPE: " + item.getCategoryType().name());
                // Track rows in search results use the genre-track request type for their menu.
                requestType = TidalRequestType.REQUEST_GENRE_TRACK;
                break;

            case TYPE_TIDAL_PLAYLIST:
                fillPlaylistView(holder, item, convertView);
                requestType = TidalRequestType.REQUEST_PLAYLIST_TRACK;
                break;
            // Header rows only show the section title and the "more options" link.
            case TYPE_TIDAL_ALBUM_HEADER:
            case TYPE_TIDAL_PLAYLIST_HEADER:
            case TYPE_TIDAL_ARTIST_HEADER:
            case TYPE_TIDAL_GENRE_TRACK_HEADER:
            case TYPE_TIDAL_RISING_TRACK_HEADER:
                fillHeaderView(holder, item, convertView);
                break;
            default:
                break;
        }
        // Header rows never set imgViewMore, so no menu listener is attached to them.
        if (holder.imgViewMore != null) {
            setMoreClickListener(holder.imgViewMore, requestType, position, this);
        }
        holder.position = position;
        return convertView;
    }

    /**
     * In edit mode the icon is hidden, otherwise its touch area is enlarged; the inactive filter
     * is applied in both cases.
     */
    private void showContextIcon(ImageView imgViewMore) {
        if (mIsPlaylistEditMode) {
            imgViewMore.setVisibility(View.INVISIBLE);
        } else {
            AppUtils.increaseHitAreaForContextMenu(imgViewMore, mContext);
        }
        AppUtils.setInactiveFilter(imgViewMore);
    }

    /**
     * Maps the category type to a layout constant. For example, TYPE_TIDAL_ALBUM maps to 2, while
     * every header type and any unlisted type falls through to 0, the header layout.
     */
    @Override
    public int getItemViewType(int position) {
        int listRowType = 0;
        TidalCategoryDetailModel item = getItem(position);
        switch (item.getCategoryType()) {
            case TYPE_TIDAL_PLAYLIST:
                listRowType = LAYOUT_TYPE_ROW_ITEM_PLAYLIST;
                break;

            case TYPE_TIDAL_ALBUM:
                listRowType = LAYOUT_TYPE_ROW_ITEM_ALBUM;
                break;

            case TYPE_TIDAL_TRACK:
                listRowType = LAYOUT_TYPE_ROW_ITEM_TRACK;
                break;
            case TYPE_TIDAL_ARTIST:
                listRowType = LAYOUT_TYPE_ROW_ITEM_ARTIST;
                break;

            default:
                break;

        }
        return listRowType;
    }

    @Override
    public int getViewTypeCount() {
        // Taken as given from the constructor; this adapter does not check it against the five
        // layout constants.
        return mViewTypeCount;
    }


    /**
     * Returns the inherited request type field that setCategoryType assigns.
     */
    public TidalRequestType getCategoryType() {
        return mRequestType;
    }

    public void setCategoryType(TidalRequestType requestType) {
        this.mRequestType = requestType;
    }

    /**
     * Opens the full result list for the section whose header was clicked, using the position
     * captured when the row was built.
     */
    private class OnHeaderItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnHeaderItemClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkConnected(mContext)) {
                TidalCategoryDetailModel model = getItem(mPosition);
                String title = model.getTitle();
                MusicCategoryType categoryType = null;
                // A new model is built to describe the request. Its id is set to mCategoryName,
                // its title is the header's title, and its type is TYPE_TIDAL_SEARCH, while the
                // section's content type is passed separately.
                TidalCategoryDetailModel tidalCategoryDetailModel = new TidalCategoryDetailModel();
                // Maps the header type to the item type of its section; for example, a playlist
                // header gives TYPE_TIDAL_PLAYLIST, and a header type not listed leaves
                // categoryType null.
                if (model.getCategoryType() == MusicCategoryType.TYPE_TIDAL_PLAYLIST_HEADER) {
                    categoryType = MusicCategoryType.TYPE_TIDAL_PLAYLIST;
                } else if (model.getCategoryType() == MusicCategoryType.TYPE_TIDAL_ALBUM_HEADER) {
                    categoryType = MusicCategoryType.TYPE_TIDAL_ALBUM;
                } else if (model.getCategoryType() == MusicCategoryType.TYPE_TIDAL_GENRE_TRACK_HEADER
                        || model.getCategoryType() == MusicCategoryType.TYPE_TIDAL_RISING_TRACK_HEADER) {
                    categoryType = MusicCategoryType.TYPE_TIDAL_TRACK;
                } else if (model.getCategoryType() == MusicCategoryType.TYPE_TIDAL_ARTIST_HEADER) {
                    categoryType = MusicCategoryType.TYPE_TIDAL_ARTIST;
                }
                tidalCategoryDetailModel.setId(mCategoryName);
                tidalCategoryDetailModel.setTitle(title);
                tidalCategoryDetailModel.setCategoryType(MusicCategoryType.TYPE_TIDAL_SEARCH);
                // The true flag and mInSearchMode are passed together with the section type and
                // the built model.
                mCallBackActivity.onTidalDetailCategoryClick(categoryType, true, tidalCategoryDetailModel, mInSearchMode);
            } else {
                AppUtils.showAlert(R.string.netowrk_dialog_title_msg,
                        R.string.network_dialog_error_msg,
                        R.string.fw_dialog_ok_btn, mContext);

            }
        }
    }
}
