/*
 * Shows Tidal playlists as list rows with a title, a cover image, a creator line and a track count
 * with total duration, and gives each row a context menu opened from its "more" icon. getView
 * inflates a row or reuses a recycled one through a ViewHolder, binds the current model, and
 * attaches the menu click handler. When neither Wi-Fi nor mobile data is connected, that handler
 * shows a network alert instead of the menu. Favorite add and remove choices go to
 * ContextMenuHelper together with the registered listener. Other choices start a track fetch with
 * this adapter as the callback, and onTaskCompletion then reads the menu item recorded at
 * selection time. getItem and getCount read mPlaylist, which updateList replaces.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.tidal.TidalPlaylistModel;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.view.audiosource.AlertMenu;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;

import java.util.List;

public class TidalPlayListAdapter extends ArrayAdapter<TidalPlaylistModel> implements TidalsAsyncTask.IOnTidalAsyncComplete {
    /**
     * Menu currently opened from a row icon; dismissDialog closes it and clears it only while it
     * is showing.
     */
    public AlertMenu mMenu = null;
    private CustomAlertDialog mCustomAlertDialog;
    private List<TidalPlaylistModel> mPlaylist;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private String mCreatedBy;
    /**
     * Menu entry chosen most recently; onTaskCompletion reads its id, so it must be set before any
     * fetch started from the menu completes.
     */
    private TextView mTxtMenuItem;
    /**
     * Stays null until setListenerForRemoveFromTidalFavorite is called, and is passed on to
     * ContextMenuHelper as it is.
     */
    private ContextMenuHelper.IOnRemovalFromTidalFavorites mListener;
    /**
     * In edit mode the per-row "more" icon is hidden instead of styled as a menu target.
     */
    private boolean mIsPlaylistEditMode = false;
    private ImageHttpLoader mImageHttpLoader;

    public TidalPlayListAdapter(Context context,
                                int textViewResourceId, List<TidalPlaylistModel> playList, boolean playlisteditmode, TidalRequestType roleType) {
        // The superclass gets the same list, but the overridden getItem and getCount read
        // mPlaylist, so updateList changes what the adapter reports.
        super(context, textViewResourceId, playList);
        mContext = context;
        mImageHttpLoader = new ImageHttpLoader(mContext);
        // Prefix string that is joined directly to each playlist's creator in getView.
        mCreatedBy = mContext.getString(R.string.tidal_playlist_created_by_user);
        mLayoutInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsPlaylistEditMode = playlisteditmode;
        mPlaylist = playList;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TidalPlaylistModel tidalPlaylistModel = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the views are inflated and looked
        // up once and then cached in the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_row_tidal_playlists, parent, false);

            // Get TextView
            viewHolder = new ViewHolder();
            viewHolder.txtTittle = (TextView) convertView.findViewById(R.id.txt_tittle);
            viewHolder.imgSource = (ImageView) convertView.findViewById(R.id.img_audiosource_cover);
            viewHolder.txtCreator = (TextView) convertView.findViewById(R.id.txt_creator);
            viewHolder.txtNumberOfTracks = (TextView) convertView.findViewById(R.id.txt_tracks_number);
            viewHolder.imgViewMore = (ImageView) convertView.findViewById(R.id.img_audiosource_edit);

            if (mIsPlaylistEditMode) {
                viewHolder.imgViewMore.setVisibility(View.INVISIBLE);
            } else {
                AppUtils.setInactiveFilter(viewHolder.imgViewMore);
                AppUtils.increaseHitAreaForContextMenu(viewHolder.imgViewMore, mContext);
            }

            // Storing the holder lets later calls with a recycled view skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);

            if (null != viewHolder.imgViewMore && !mIsPlaylistEditMode) {
                AppUtils.setInactiveFilter(viewHolder.imgViewMore);
            }
        } else {
            // Recycled rows keep the holder from their first inflation and its icon styling; only
            // the data and listeners below are bound again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set the results into TextViews
        viewHolder.txtTittle.setText(tidalPlaylistModel.getTitle());
        mImageHttpLoader.displayImage(tidalPlaylistModel.getImageUrl(), viewHolder.imgSource, false);
        viewHolder.txtCreator.setText(mCreatedBy + tidalPlaylistModel.getCreatedBy());
        // The formatted track count is followed by the converted duration in parentheses, with a
        // space before the closing bracket, so the text ends in "(<time> )".
        viewHolder.txtNumberOfTracks.setText(String.format(mContext.getString(R.string.tracks_amount_of), tidalPlaylistModel.getNumberOfTrack()) + " (" + AppUtils.convertTimeToString(tidalPlaylistModel.getDuration()) + " )");
        // A new listener is set on every bind, so a recycled row always acts on the playlist now
        // at this position and never on the one it showed before.
        viewHolder.imgViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing any open menu or alert first keeps at most one of them on screen.
                dismissDialog();
                // With no Wi-Fi and no mobile connection, a network alert replaces the menu and
                // the method returns early.
                if (!AppUtils.IsWifiEnabled(mContext) && !AppUtils.isConnectedMobile(mContext)) {
                    if (null != mCustomAlertDialog && mCustomAlertDialog.isShowing()) {
                        mCustomAlertDialog.dismiss();
                    }
                    mCustomAlertDialog = TidalUtils.createTidalNetworkAlertDialog(mContext);
                    mCustomAlertDialog.show();
                    return;
                }
                // The menu is anchored to the clicked icon, and its entries depend on the
                // playlist's category type.
                mMenu = new AlertMenu(mContext, v);
                ContextMenuHelper.createTidalContextMenu(mMenu, tidalPlaylistModel.getCategoryType(), null);
                mMenu.show();
                mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {

                    @Override
                    public boolean OnMenuClick(TextView txtSelectedMenu) {
                        // Recorded before handling so that onTaskCompletion can tell
                        // ContextMenuHelper which action the fetched tracks serve.
                        mTxtMenuItem = txtSelectedMenu;
                        // Favorite add and remove entries go through the listener-based handler,
                        // keyed by playlist id and title; every other entry starts a
                        // playlist-track request whose result returns to this adapter.
                        if (txtSelectedMenu.getId() == R.id.remove_tidal_playlist || txtSelectedMenu.getId() == R.id.add_tidal_favorite) {
                            ContextMenuHelper.handleTidalContextMenu(mContext, mListener, txtSelectedMenu.getId(),
                                    tidalPlaylistModel.getId(), tidalPlaylistModel.getTitle());
                        } else {
                            ContextMenuHelper.handleTidalContextMenu(mContext, TidalRequestType.REQUEST_PLAYLIST_TRACK, tidalPlaylistModel.getId(),
                                    txtSelectedMenu, TidalPlayListAdapter.this);
                            // After a favorite removal through the request path, the listener is
                            // also told directly, if one is set.
                            if (null != mListener && txtSelectedMenu.getId() == R.id.remove_tidal_favorite) {
                                mListener.onRemoveFromTidalFavorite();
                            }
                        }
                        mMenu.dismiss();
                        // Returning true marks the click as consumed once the menu is dismissed.
                        return true;
                    }
                });
            }
        });
        // The title color reflects connectivity at bind time and changes only when the row is
        // bound again, for example after notifyDataSetChanged.
        if (!AppUtils.IsWifiEnabled(mContext)
                && !AppUtils.isConnectedMobile(mContext)) {
            viewHolder.txtTittle.setTextColor(Color
                    .parseColor(AppThemeUtils.smThemeImgInactiveColor));

        } else {
            viewHolder.txtTittle.setTextColor(Color
                    .parseColor(AppThemeUtils.smContractColor));
        }
        return convertView;
    }

    /**
     * Each dialog is closed and released only if it is showing; a reference to one that is not
     * showing is kept.
     */
    public void dismissDialog() {
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.dismiss();
            mMenu = null;
        }
        if (null != mCustomAlertDialog && mCustomAlertDialog.isShowing()) {
            mCustomAlertDialog.dismiss();
            mCustomAlertDialog = null;
        }
    }

    @Override
    public void onTaskCompletion(TidalResponse response) {
        // Passes the fetch result on together with the id of the menu entry that started it.
        ContextMenuHelper.onFetchingTracks(mContext, response, mTxtMenuItem.getId());
    }

    public void setListenerForRemoveFromTidalFavorite(ContextMenuHelper.IOnRemovalFromTidalFavorites listener) {
        this.mListener = listener;
    }

    @Override
    public TidalPlaylistModel getItem(int i) {
        return mPlaylist.get(i);
    }

    @Override
    public int getCount() {
        return mPlaylist.size();
    }

    /**
     * Per-row cache of child views, kept in the row's tag so recycled rows avoid repeated lookups.
     */
    private static class ViewHolder {
        private TextView txtTittle;
        private ImageView imgSource;
        private TextView txtCreator;
        private TextView txtNumberOfTracks;
        private ImageView imgViewMore;
    }

    public void setThemeChanged() {
        mImageHttpLoader.updateDrawableOnThemeChange();
    }

    /**
     * The given list replaces the current one by reference, and notifyDataSetChanged makes the
     * list view call getView again with the new contents.
     */
    public void updateList(List<TidalPlaylistModel> playlist) {
        mPlaylist = playlist;
        notifyDataSetChanged();
    }
}
