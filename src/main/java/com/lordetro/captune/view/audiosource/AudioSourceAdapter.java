package com.lordetro.captune.view.audiosource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.IAudioSource;
import com.lordetro.captune.model.bo.playlist.Playlist;
import com.lordetro.captune.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class which is responsible for Audio Sources List view.
 * It handles the list item content view as per MusicCategoryType (Audio source; Album, Genres, Artist,
 * Playlist, Radio station)
 */
class AudioSourceAdapter extends BaseAdapter implements SectionIndexer  {

    // List of all the List Item.
    private List<Playlist> mListItemPL = new ArrayList<Playlist>();
    private LayoutInflater mInflater;

    // Reference of Context
    private Context mContext;
    private MusicCategoryType mCategory;

    // Reference of interface to give callback to Fragment.
    private IAudioSource mAudioSourceListener;
    private boolean mIsPlaylistEditMode;
    private AlertMenu mMenu = null;
    private boolean isWithContextMenu;

    private ImageLoader mImageLoader = new ImageLoader();

    private static final int TYPE_LIST_ITEM = 0;
    private static final int TYPE_LIST_ITEM_WITH_CONTEXT_MENU = 1;
    private AlphabetSectionIndex sectionIndex = new AlphabetSectionIndex();


    /**
     * AudioSourceAdapter constructor
     * @param paramContext application context
     * @param paramCategory {@link MusicCategoryType}
     * @param paramListener {@link IAudioSource}
     * @param paramIsPlaylistEditMode Boolean true when change in playlist
     * @param paramListItemPL List of track
     * @param paramIsWithContextMenu boolean true when need to accept context menu
     */
    AudioSourceAdapter(Context paramContext, MusicCategoryType paramCategory, IAudioSource paramListener,
                              boolean paramIsPlaylistEditMode, List<Playlist> paramListItemPL, boolean paramIsWithContextMenu)
    {
        // Copy reference of parameter
        mContext = paramContext;
        // Inflater is fetched once here and reused for every row inflated in getView.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCategory = paramCategory;

        mAudioSourceListener = paramListener;
        mIsPlaylistEditMode = paramIsPlaylistEditMode;
        isWithContextMenu = paramIsWithContextMenu;
        // Copies the element references into the adapter's own list, so later adds or removes on
        // the caller's list do not change what this adapter shows.
        mListItemPL.addAll(paramListItemPL);

        // The section index is built once from the names in list order, so it reflects the items
        // present at construction only.
        for (int i = 0; i < mListItemPL.size(); i++) {
            sectionIndex.addSection(mListItemPL.get(i).getName(), i);
        }

        // Must run after every addSection call, since the sections are derived from all names
        // added so far.
        sectionIndex.createSections();
    }

    /**
     * Every row gets the same type, fixed by isWithContextMenu at construction, so one adapter
     * never mixes the two layouts.
     */
    @Override
    public int getItemViewType(int position) {
        // Check for view type of list when context menu is enable return 1
        // for view without context menu view type is 0
        if (isWithContextMenu)
            return TYPE_LIST_ITEM_WITH_CONTEXT_MENU;
        else
            return TYPE_LIST_ITEM;
    }

    /**
     * To get an item count of List of track.
     */
    @Override
    public int getCount()
    {
        // Return list item count
        return mListItemPL.size();
    }

    /**
     * To get an item of List by position.
     */
    @Override
    public Object getItem(int paramPosition)
    {
        // Return item on the perticular position
        return mListItemPL.get(paramPosition);
    }

    /**
     * Method to get list row view
     */
    @Override
    public View getView(final int index, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        int type = getItemViewType(index);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_LIST_ITEM_WITH_CONTEXT_MENU:
                    convertView = mInflater.inflate(R.layout.audio_source_item_with_menu, null);
                    holder.textViewSourceName = (TextView) convertView.findViewById(R.id.txt_srctext);
                    // The Integer tag records which layout this holder belongs to; the bind step
                    // below checks it on recycled views.
                    holder.textViewSourceName.setTag(TYPE_LIST_ITEM_WITH_CONTEXT_MENU);
                    holder.imgViewMore = (ImageView) convertView.findViewById(R.id.img_audiosource_edit);
                    // In playlist edit mode the more icon stays in the layout but is hidden and
                    // not enlarged, so rows keep their width.
                    if (mIsPlaylistEditMode) {
                        holder.imgViewMore.setVisibility(View.INVISIBLE);
                    } else {
                        AppUtils.increaseHitAreaForContextMenu(holder.imgViewMore, mContext);
                    }
                    holder.imgViewCover = (ImageView) convertView.findViewById(R.id.img_audiosource_cover);
                    holder.textViewSourceDetails = (TextView) convertView.findViewById(R.id.txt_srcinfo);
                    holder.textViewSourceDetails.setText(mListItemPL.get(index).getInfo());
                    break;
                case TYPE_LIST_ITEM:
                    convertView = mInflater.inflate(R.layout.audio_source_library_row, null);
                    holder.textViewSourceName = (TextView) convertView.findViewById(R.id.txt_entry_item);
                    holder.imgViewMore = (ImageView) convertView.findViewById(R.id.img_audiosource_edit);
                    // In the plain library-row layout only artist and genre lists show the more
                    // icon; every other category hides it.
                    if (mCategory == MusicCategoryType.TYPE_ARTIST ||
                            mCategory == MusicCategoryType.TYPE_GENRE) {
                        if (mIsPlaylistEditMode) {
                            holder.imgViewMore.setVisibility(View.INVISIBLE);
                        } else {
                            holder.imgViewMore.setVisibility(View.VISIBLE);
                            AppUtils.increaseHitAreaForContextMenu(holder.imgViewMore, mContext);
                        }
                    } else {
                        holder.imgViewMore.setVisibility(View.INVISIBLE);
                    }
                    holder.textViewSourceName.setTag(TYPE_LIST_ITEM);
                    break;
            }
            // Both layouts reach here with imgViewMore looked up from the same view id.
            AppUtils.setInactiveFilter(holder.imgViewMore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is a boxed Integer, so equals compares values. Only the context-menu layout sets
        // textViewSourceDetails; in the plain layout it stays null.
        if (!holder.textViewSourceName.getTag().equals(TYPE_LIST_ITEM) && holder.textViewSourceDetails != null) {
            holder.textViewSourceDetails.setText(mListItemPL.get(index).getInfo());
        }
        holder.textViewSourceName.setText(mListItemPL.get(index).getName());
        if (type == TYPE_LIST_ITEM) {
            // Shows the divider only under the row whose name matches the genres label,
            // ignoring case.
            if (mListItemPL.get(index).getName().equalsIgnoreCase(mContext.getResources().getString(R.string.local_lib_genres)))
                convertView.findViewById(R.id.horizontal_divider).setVisibility(View.VISIBLE);
            else
                convertView.findViewById(R.id.horizontal_divider).setVisibility(View.GONE);
        }

        // Covers load only for album categories. Genre entries and the "all songs" row are
        // requested with key 0L instead of their own key.
        if(mCategory == MusicCategoryType.TYPE_ALBUM || mCategory == MusicCategoryType.TYPE_ALBUM_ALL_SONGS ) {
            if (mListItemPL.get(index).isGenre() || mListItemPL.get(index).getName().equals(mContext.getString(R.string.all_songs))) {
                mImageLoader.download(0L, holder.imgViewCover, mContext);
            } else {
                mImageLoader.download(mListItemPL.get(index).getKey(), holder.imgViewCover, mContext);
            }
        }
        // Rows without a more icon get no click listener.
        if (holder.imgViewMore == null) {
            return convertView;
        }
        // The listener is replaced on every bind so the captured index is the row now shown, not
        // the row this view was first built for.
        holder.imgViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContextMenu(index, v);
            }
        });
        return convertView;
    }

    /**
     * Method to display the context menu at the perticular position.
     * @param index Position
     * @param view  View which is clicked.
     */
    private void showContextMenu(final int index, View view) {
        // Keeps at most one menu open; a second tap closes the earlier menu before a new one is
        // built.
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.dismiss();
        }
        mMenu = new AlertMenu(mContext, view);
        // Menu entries depend on the rights of the tapped item.
        ContextMenuHelper.createContextMenu(mContext, mMenu, mListItemPL.get(index).getRights());
        mMenu.show();
        mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
            @Override
            public boolean OnMenuClick(TextView textView) {
                // Uses the item's own category when set and falls back to the adapter's category
                // when it is null.
                MusicCategoryType paramMusicCategoryType = mListItemPL.get(index).getMusicCategoryType();
                if(paramMusicCategoryType == null) paramMusicCategoryType = mCategory;
                ContextMenuHelper.handleContextMenu(mContext, mAudioSourceListener, paramMusicCategoryType,
                        textView, (Playlist) mListItemPL.get(index), AudioSourceAdapter.this);
                // Closes the menu and clears mMenu after any handled choice.
                dismissDialog();
                return true;
            }
        });
    }

    /**
     * Method to dismiss context menu
     */
    public void dismissDialog() {
        // mMenu is cleared only when the menu is still showing; an already dismissed menu keeps
        // its reference until the next showContextMenu.
        if (mMenu != null && mMenu.isShowing()){
            mMenu.dismiss();
            mMenu = null;
        }
    }

    /**
     * On Theme changed we should clear cached tracks bitmap in ImageLoader.
     */
    public void setThemeChanged() {
        // Cached bitmaps are dropped so covers are loaded again under the new theme.
        mImageLoader.clearCache();
    }

    public static class ViewHolder {
        TextView textViewSourceName;
        public ImageView imgViewMore;
        ImageView imgViewCover;
        TextView textViewSourceDetails;
    }


    @Override
    public long getItemId(int paramInt)
    {
        // The position doubles as the id, so ids are not stable across list changes.
        return paramInt;
    }

    //getViewTypeCount()
    //The number of types of Views that will be returned by this adapter.

    @Override
    public int getViewTypeCount() {
        // Must be larger than any value getItemViewType returns, which is at most 1 here.
        return 3;
    }

    @Override
    public Object[] getSections() {
        return sectionIndex.getSections();
    }

    @Override
    public int getPositionForSection(int i) {
        return sectionIndex.getPositionForSection(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        // Items with a null name map to section 0; others are looked up by name.
        Playlist track = (Playlist)getItem(i);
        if (track == null || track.getName() == null)
            return 0;
        else
            return sectionIndex.getSectionForItem(track.getName());
    }
}
