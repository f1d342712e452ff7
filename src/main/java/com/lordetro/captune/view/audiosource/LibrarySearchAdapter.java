/*
 * Turns a list of Track items into list rows, choosing a layout for each row from its category
 * type: header, album, artist, genre, song or footer. Album and song rows load cover art through
 * ImageLoader, keyed by album ID. The "more" icon opens an AlertMenu whose items ContextMenuHelper
 * builds from the track's rights. Clicks go back to ContextMenuHelper, either with the
 * IAudioSource listener and a playlist describing the category, or with this adapter for song
 * rows. mMenu holds the most recently created menu, which dismissDialog closes along with mDialog.
 */
package com.lordetro.captune.view.audiosource;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.model.bo.playlist.LocalCategoryPlaylists;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseActivity;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LibrarySearchAdapter extends ArrayAdapter<Track> {

    private Context mContext;
    private IAudioSource mAudioSourceListener;
    /**
     * Public so other code can hand a dialog to the adapter; within this class it is only
     * dismissed and cleared by dismissDialog.
     */
    public Dialog mDialog = null;
    /**
     * Each adapter gets its own ImageLoader, so the hard bitmap cache is per adapter, while that
     * loader's soft cache and purge handler are static and shared.
     */
    private ImageLoader mImageLoader = new ImageLoader();
    /**
     * Taken from the constructor's isPlaylist flag; when true, every row hides its "more" icon and
     * song rows are highlighted by selection instead of by the playing track.
     */
    private boolean mIsPlaylistEditMode = false;
    /**
     * Reassigned each time a row's menu is opened, so only the latest menu can be dismissed later.
     */
    private AlertMenu mMenu = null;

    public LibrarySearchAdapter(Context context, int resource, List<Track> objects,
                                IAudioSource listener, boolean isPlaylist) {
        super(context, resource, objects);
        this.mContext = context;
        this.mAudioSourceListener = listener;
        this.mIsPlaylistEditMode = isPlaylist;
    }

    /**
     * Returns a human-readable duration string from the milliseconds input
     */
    public static String getDurationBreakdown(long millis) {
        // Zero is accepted and formats as "00:00"; only negative input throws.
        if (millis < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }
        // The "00" pattern pads to at least two digits but does not cap them, so minutes above 99
        // print in full.
        DecimalFormat formatter = new DecimalFormat("00");
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        // Removing the whole minutes first leaves seconds in the range 0 to 59; for example 125000
        // ms gives 2 minutes, then 5000 ms remains, so the result is "02:05", while 3725000 ms
        // gives "62:05" because hours are not split out.
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);
        sb.append(formatter.format(minutes));
        sb.append(":");
        sb.append(formatter.format(seconds));

        return (sb.toString());
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final Track track = getItem(position);

        LayoutInflater inflator = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The holder is filled only as a local helper for the lookups below; it is not attached to
        // the row view.
        ViewHolder viewHolder = new ViewHolder();

        // Any category not handled here returns convertView exactly as passed in, which may be
        // null.
        switch (track.getCategoryType()) {
            case TYPE_INVALID:
                convertView = inflator.inflate(R.layout.audiosource_header, null);
                viewHolder.textViewTrackName = (TextView) convertView.findViewById(R.id.txt_category);
                viewHolder.textViewTrackName.setText(track.getTitle());
                // Header rows take no clicks or long clicks, so they act purely as section labels.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                break;
            case TYPE_ALBUM:
                convertView = inflator.inflate(R.layout.audio_source_item_with_menu, null);
                // Album, artist, genre and song rows share the same minimum height taken from the
                // resources.
                convertView.setMinimumHeight((int) mContext.getResources().getDimension(
                        R.dimen.deviceselection_add_button_height));

                viewHolder.imgViewAlbum = (ImageView) convertView
                        .findViewById(R.id.img_audiosource_cover);
                viewHolder.textViewTrackName = (TextView) convertView
                        .findViewById(R.id.txt_srctext);
                viewHolder.textViewTrackInfo = (TextView) convertView
                        .findViewById(R.id.txt_srcinfo);
                viewHolder.imgViewMore = (ImageView) convertView
                        .findViewById(R.id.img_audiosource_edit);

                AppUtils.setInactiveFilter(viewHolder.imgViewMore);
                AppUtils.increaseHitAreaForContextMenu(viewHolder.imgViewMore, mContext);

                // The album row shows the album name with the artist below it, then asks the image
                // loader for the cover, which appears at once from cache or later from a
                // background task.
                viewHolder.textViewTrackName.setText(track.getAlbum());
                viewHolder.textViewTrackInfo.setText(track.getArtist());
                // For album art cover
                mImageLoader.download(track.getAlbumID(), viewHolder.imgViewAlbum, mContext);

                // Outside edit mode the icon opens the category menu; inside it the icon is
                // hidden.
                if (!mIsPlaylistEditMode) {
                    viewHolder.imgViewMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showContextMenu(position, v, track);
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the text layout is the
                    // same in both modes.
                    viewHolder.imgViewMore.setVisibility(View.INVISIBLE);
                }
                break;
            case TYPE_ARTIST:
                convertView = inflator.inflate(R.layout.audio_source_library_row, null);
                convertView.setMinimumHeight((int) mContext.getResources().getDimension(
                        R.dimen.deviceselection_add_button_height));
                viewHolder.textViewTrackName = (TextView) convertView.findViewById(R.id.txt_entry_item);
                viewHolder.imgViewMore = (ImageView) convertView.findViewById(R.id.img_audiosource_edit);
                viewHolder.imgViewMore.setVisibility(View.VISIBLE);

                AppUtils.setInactiveFilter(viewHolder.imgViewMore);
                AppUtils.increaseHitAreaForContextMenu(viewHolder.imgViewMore, mContext);

                viewHolder.textViewTrackName.setText(track.getArtist());

                if (!mIsPlaylistEditMode) {
                    viewHolder.imgViewMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showContextMenu(position, v, track);
                        }
                    });
                } else {
                    viewHolder.imgViewMore.setVisibility(View.INVISIBLE);
                }
                break;
            case TYPE_GENRE:
                convertView = inflator.inflate(R.layout.audio_source_library_row, null);
                convertView.setMinimumHeight((int) mContext.getResources().getDimension(
                        R.dimen.deviceselection_add_button_height));
                viewHolder.textViewTrackName = (TextView) convertView.findViewById(R.id.txt_entry_item);
                viewHolder.imgViewMore = (ImageView) convertView.findViewById(R.id.img_audiosource_edit);
                viewHolder.imgViewMore.setVisibility(View.VISIBLE);
                // Genre rows show only the genre name, with no cover art.
                viewHolder.textViewTrackName.setText(track.getGenre());

                if (!mIsPlaylistEditMode) {
                    viewHolder.imgViewMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showContextMenu(position, v, track);
                        }
                    });
                } else {
                    viewHolder.imgViewMore.setVisibility(View.INVISIBLE);
                }

                AppUtils.setInactiveFilter(viewHolder.imgViewMore);
                AppUtils.increaseHitAreaForContextMenu(viewHolder.imgViewMore, mContext);
                break;
            // Song rows show title, artist, a duration formatted as mm:ss, and cover art.
            case TYPE_ALL_SONG:
                convertView = inflator.inflate(R.layout.list_row_track, null);
                convertView.setMinimumHeight((int) mContext.getResources().getDimension(
                        R.dimen.deviceselection_add_button_height));

                viewHolder.imgViewAlbum = (ImageView) convertView
                        .findViewById(R.id.img_audiosource_cover);
                viewHolder.textViewTrackName = (TextView) convertView
                        .findViewById(R.id.txt_trackname);
                viewHolder.textViewTrackInfo = (TextView) convertView
                        .findViewById(R.id.txt_trackinfo);
                viewHolder.textViewDuration = (TextView) convertView
                        .findViewById(R.id.txt_track_duration);
                viewHolder.imgViewMore = (ImageView) convertView
                        .findViewById(R.id.img_audiosource_edit);

                AppUtils.setInactiveFilter(viewHolder.imgViewMore);
                AppUtils.increaseHitAreaForContextMenu(viewHolder.imgViewMore, mContext);

                viewHolder.textViewTrackName.setText(track.getTitle());
                viewHolder.textViewTrackInfo.setText(track.getArtist());
                viewHolder.textViewDuration.setText(getDurationBreakdown(track.getSongDuration()));
                // For album art cover

                mImageLoader.download(track.getAlbumID(), viewHolder.imgViewAlbum, mContext);
                if (!mIsPlaylistEditMode) {
                    viewHolder.imgViewMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike showContextMenu, this path does not dismiss an already open
                            // menu before creating the new one, and it passes the adapter itself
                            // to the handler rather than the IAudioSource listener.
                            mMenu = new AlertMenu(mContext, v);
                            ContextMenuHelper.createContextMenu(mContext, mMenu, track.getRights());
                            mMenu.show();
                            mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
                                @Override
                                public boolean OnMenuClick(TextView view) {
                                    ContextMenuHelper.handleContextMenu(mContext, view, track, null, null, LibrarySearchAdapter.this);
                                    mMenu.dismiss();
                                    return true;
                                }
                            });
                        }
                    });

                    // Requires mContext to be a BaseActivity; the row is highlighted when its ID
                    // matches the track the player service reports as playing.
                    Track currentTrack = ((BaseActivity) mContext).getPlayerService().getPlayingTrack();
                    if (currentTrack != null && (currentTrack.getId() == track.getId())) {
                        convertView.setBackground(AppUtils.highlightColorChange(mContext));
                    } else {
                        // Resource 0 removes any background, so a row that was previously
                        // highlighted is cleared.
                        convertView.setBackgroundResource(0);
                    }

                } else {
                    viewHolder.imgViewMore.setVisibility(View.INVISIBLE);

                    // In edit mode the highlight follows the track's selection flag rather than
                    // playback.
                    if (track.IsSelected()) {
                        convertView.setBackground(AppUtils.highlightColorChange(mContext));
                    } else {
                        convertView.setBackgroundResource(0);
                    }
                }
                break;
            case TYPE_FOOTER:
                // The footer shows the track's title text, for example a "show all" entry, and
                // gets no click handlers here.
                convertView = inflator.inflate(R.layout.audiosource_footer, null);
                viewHolder.textViewTrackName = (TextView) convertView.findViewById(R.id.txt_showall);
                viewHolder.textViewTrackName.setText(track.getTitle());
                break;
        }

        // A new view is inflated on every call, so the returned view never reuses the recycled
        // one.
        return convertView;
    }

    /* To show the context related menu */
    private void showContextMenu(int position, View v, final Track track) {
        // Closes any menu still showing before replacing mMenu, so two category menus are never
        // open from this path.
        if (null != mMenu && mMenu.isShowing()) {
            mMenu.dismiss();
        }

        mMenu = new AlertMenu(mContext, v);
        ContextMenuHelper.createContextMenu(mContext, mMenu, track.getRights());
        mMenu.show();

        // The key and name describe the category the menu acts on; for categories other than the
        // ones below they are left at the playlist's defaults.
        final Playlist audioData = new LocalCategoryPlaylists();
        // Album rows and album-all-songs rows both use the album ID as the key; the long ID is
        // narrowed to int.
        if (track.getCategoryType() == MusicCategoryType.TYPE_ALBUM || track.getCategoryType() == MusicCategoryType.TYPE_ALBUM_ALL_SONGS) {
            // song for playlist item selection
            audioData.setKey((int) track.getAlbumID());
            audioData.setName(track.getAlbum());
        } else if (track.getCategoryType() == MusicCategoryType.TYPE_ARTIST) {
            // song for playlist item selection
            audioData.setKey((int) track.getArtistID());
            audioData.setName(track.getArtist());
        } else if (track.getCategoryType() == MusicCategoryType.TYPE_GENRE) {
            // song for playlist item selection
            audioData.setKey((int) track.getGenreID());
            audioData.setName(track.getGenre());
        }

        // The listener captures audioData and the category type, so the handler acts on the
        // category the menu was opened for.
        mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
            @Override
            public boolean OnMenuClick(TextView view) {
                ContextMenuHelper.handleContextMenu(mContext, mAudioSourceListener,
                        track.getCategoryType(), view, audioData, null);
                mMenu.dismiss();
                return true;
            }
        });
    }

    /**
     * Both references are set to null after dismissal, so a second call does nothing; a menu or
     * dialog already closed is left as it is.
     */
    public void dismissDialog() {
        if (null != mMenu && mMenu.isShowing()) {
            mMenu.dismiss();
            mMenu = null;
        }
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Groups the views that getView looks up for a row; a row type fills only the fields its
     * layout has.
     */
    public static class ViewHolder {
        public ImageView imgViewAlbum, imgViewMore;
        public TextView textViewTrackName, textViewTrackInfo, textViewDuration;
    }
}
