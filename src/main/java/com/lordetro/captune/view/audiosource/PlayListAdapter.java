package com.lordetro.captune.view.audiosource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the playlists screen: section headers, playlist rows with a context menu and
 * playlist rows without one. Rows are added one by one by MusicCategoryFragment.showPlaylists.
 */
class PlayListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LIST_ITEM = 1;
    private static final int TYPE_LIST_ITEM_WITH_CONTEXT_MENU = 2;

    private final List<Playlist> mListItemPL = new ArrayList<>();
    // Row type of each entry of mListItemPL, same index.
    private final List<Integer> mItemTypes = new ArrayList<>();

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final MusicCategoryType mCategory;
    private final IAudioSource mAudioSourceListener;
    // Rebuilds the list after a playlist was renamed, deleted, copied or cleared.
    private final MusicCategoryFragment mFragment;
    private AlertMenu mMenu = null;

    private final ImageLoader mImageLoader = new ImageLoader();
    private final ImageHttpLoader mImageHttpLoader;

    PlayListAdapter(Context context, MusicCategoryType category, IAudioSource listener,
                    MusicCategoryFragment fragment) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCategory = category;
        mAudioSourceListener = listener;
        mFragment = fragment;
        mImageHttpLoader = new ImageHttpLoader(context);
    }

    /**
     * Adds a section header; headers can not be clicked.
     */
    void addCategoryItem(Playlist header) {
        mListItemPL.add(header);
        mItemTypes.add(TYPE_HEADER);
    }

    /**
     * Adds a playlist row with the "more" icon.
     */
    void addListItemWithMenu(Playlist playlist) {
        mListItemPL.add(playlist);
        mItemTypes.add(TYPE_LIST_ITEM_WITH_CONTEXT_MENU);
    }

    /**
     * Adds a playlist row without the "more" icon.
     */
    void addListItem(Playlist playlist) {
        mListItemPL.add(playlist);
        mItemTypes.add(TYPE_LIST_ITEM);
    }

    @Override
    public int getCount() {
        return mListItemPL.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItemPL.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mItemTypes.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return mItemTypes.get(position) != TYPE_HEADER;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        int type = getItemViewType(index);
        Playlist playlist = mListItemPL.get(index);

        if (type == TYPE_HEADER) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.audiosource_header, null);
            }
            ((TextView) convertView.findViewById(R.id.txt_category)).setText(playlist.getName());
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.audio_source_item_with_menu, null);
            holder.textViewSourceName = (TextView) convertView.findViewById(R.id.txt_srctext);
            holder.textViewSourceDetails = (TextView) convertView.findViewById(R.id.txt_srcinfo);
            holder.imgViewCover = (ImageView) convertView.findViewById(R.id.img_audiosource_cover);
            holder.imgViewMore = (ImageView) convertView.findViewById(R.id.img_audiosource_edit);
            if (type == TYPE_LIST_ITEM_WITH_CONTEXT_MENU) {
                AppUtils.setInactiveFilter(holder.imgViewMore);
                AppUtils.increaseHitAreaForContextMenu(holder.imgViewMore, mContext);
            } else {
                holder.imgViewMore.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textViewSourceName.setText(playlist.getName());
        holder.textViewSourceDetails.setText(playlist.getInfo());
        showCover(playlist, holder.imgViewCover);

        if (type == TYPE_LIST_ITEM_WITH_CONTEXT_MENU) {
            // Replaced on every bind so the index is the row shown now.
            holder.imgViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContextMenu(index, v);
                }
            });
        }
        return convertView;
    }

    /**
     * The icon is either the generic cover resource or the album id of the first track; remote
     * playlists load the cover of their first track from its url.
     */
    private void showCover(Playlist playlist, ImageView imageView) {
        AudioSourceType sourceType = playlist.getAudioSourceType();
        // A recycled row may still wait for a remote playlist's cover.
        mImageHttpLoader.cancelDisplay(imageView);
        if (playlist.getIcon() == R.drawable.general_cover) {
            imageView.setImageBitmap(AppUtils.decodeAlbumBitmapNew(mContext, 0,
                    (int) mContext.getResources().getDimension(R.dimen.audiosource_row_album_cover_width),
                    (int) mContext.getResources().getDimension(R.dimen.audiosource_row_album_cover_width)));
        } else if (sourceType == AudioSourceType.DLNA || sourceType == AudioSourceType.TIDAL) {
            mImageHttpLoader.displayImage(playlist.getPreviewPath(), imageView, false);
        } else {
            mImageLoader.download(playlist.getIcon(), imageView, mContext);
        }
    }

    /**
     * Shows the context menu of the playlist at the position.
     */
    private void showContextMenu(final int index, View view) {
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.dismiss();
        }
        mMenu = new AlertMenu(mContext, view);
        ContextMenuHelper.createContextMenu(mContext, mMenu, mListItemPL.get(index).getRights());
        mMenu.show();
        mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
            @Override
            public boolean OnMenuClick(TextView textView) {
                // The playlist's own category wins; the adapter's category is the fallback.
                MusicCategoryType type = mListItemPL.get(index).getMusicCategoryType();
                if (type == null) {
                    type = mCategory;
                }
                ContextMenuHelper.handleContextMenu(mContext, mAudioSourceListener, type,
                        textView, mListItemPL.get(index), PlayListAdapter.this);
                dismissDialog();
                return true;
            }
        });
    }

    /**
     * Dismisses the open context menu
     */
    void dismissDialog() {
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.dismiss();
            mMenu = null;
        }
    }

    /**
     * Reloads the playlists after one of them changed; the fragment builds a new adapter.
     */
    void updateAdapterOnPlaylistChange() {
        mFragment.showPlaylists();
    }

    private static class ViewHolder {
        TextView textViewSourceName;
        TextView textViewSourceDetails;
        ImageView imgViewCover;
        ImageView imgViewMore;
    }
}
