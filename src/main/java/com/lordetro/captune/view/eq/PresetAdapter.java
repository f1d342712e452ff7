/*
 * Backs a list of preset names in which each row is one of three kinds: a plain entry, an entry
 * with an edit icon that opens a context menu, or a category header. The kind is recorded by index
 * when an item is appended, so items must be added in display order. getView inflates one layout
 * per kind and reuses holders, then colours the row matching the selected preset. Menu choices are
 * passed back to the owning EQDetailFragment together with the row position.
 */
package com.lordetro.captune.view.eq;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.persistence.PresetHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.AlertMenu;

import java.util.ArrayList;

public class PresetAdapter extends BaseAdapter {

	private ArrayList<String> mListItem = new ArrayList<String>();
	/**
	 * Indices into mListItem of rows that get the edit menu, taken as list size minus one at add
	 * time; removing items from mListItem would leave these indices pointing at other rows.
	 */
	private ArrayList<Integer> mListItemWithMenu = new ArrayList<Integer>();
	/**
	 * Indices of header rows, recorded the same way as mListItemWithMenu.
	 */
	private ArrayList<Integer> mListCategory = new ArrayList<Integer>();
	private EQDetailFragment mContext =null;
	
	/**
	 * Compared with the resolved display string of each row, not with the raw stored item.
	 */
	private String mSelectedPreset ="";
	private AlertMenu mMenu=null;
	private LayoutInflater mInflater;
	
	public final static int TYPE_LIST_ITEM=0;
	public final static int TYPE_LIST_ITEM_WITH_CONTEXT_MENU=1;
	public final static int TYPE_LIST_CATEGORY=2;
	
	public static class ViewHolder{
		public TextView textView;
	}
	
	//Constructor
	public PresetAdapter(EQDetailFragment context,String selectedPreset){
		this.mContext = context;
		mSelectedPreset= selectedPreset;
		mInflater = (LayoutInflater)mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	public void addListItem(String item){
		mListItem.add(item);
		notifyDataSetChanged();
	}
	public void addListItemWithMenu(String item){
		mListItem.add(item);
		// For example, after two plain items, adding one with a menu stores index 2.
		mListItemWithMenu.add(mListItem.size()-1);
		notifyDataSetChanged();
		
	}
	public void addCategoryItem(String item) {
		mListItem.add(item);
		mListCategory.add(mListItem.size()-1);
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		// The category check runs first, so an index present in both lists renders as a category.
		if(mListCategory.contains(position))
			return TYPE_LIST_CATEGORY;
		else if(mListItemWithMenu.contains(position))
				return TYPE_LIST_ITEM_WITH_CONTEXT_MENU;
		else 
			return TYPE_LIST_ITEM;
	}
	
	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void changePresetName(int position, String preset){
		// Removing and re-adding at the same index keeps every other row's index unchanged, so the
		// kind lists stay valid.
		mListItem.remove(position);
		mListItem.add(position, preset);
		notifyDataSetChanged(); 
	}
	protected void setSelectedItem(String selected){
		mSelectedPreset = selected;
	}
	@Override
	public View getView( final int position,  View convertView,ViewGroup parent) {
		final ViewHolder holder;
		int type = getItemViewType(position);
		
		if(convertView == null){
			holder = new ViewHolder();
			switch (type) {
			case TYPE_LIST_ITEM:
				convertView = mInflater.inflate(R.layout.layout_list_entry_item,null);
		        holder.textView = (TextView)convertView.findViewById(R.id.txt_entry_item);
		        holder.textView.setTag(type);
		        break;
			case TYPE_LIST_ITEM_WITH_CONTEXT_MENU:
		        convertView = mInflater.inflate(R.layout.layout_list_entry_item_with_menu,null);
		        holder.textView = (TextView)convertView.findViewById(R.id.txt_entry_item);
		        holder.textView.setTag(type);
		        ImageView editIcon = (ImageView)convertView.findViewById(R.id.img_edit_item);
		        AppUtils.setInactiveFilter(editIcon);
		        AppUtils.increaseHitAreaForContextMenu(editIcon,mContext.getActivity());
		        editIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag is rewritten on each getView call, so a recycled row reports
							// the position it currently shows.
							final int clickedPosition = (Integer) v.getTag();
							// Only one menu is kept open at a time; an earlier one is dismissed
							// before a new one replaces it.
							if(mMenu != null && mMenu.isShowing()){
								mMenu.dismiss();
							}
							mMenu = new AlertMenu(mContext.getActivity(), v);
							// Overwriting is offered only for the changed custom preset
							if (SoundSettingsController.getCurrentPreset().equals("Custom")) {
								// The overwrite entry appears only while the current preset is
								// Custom and its gains differ from the stored manual values.
								if(PresetHelper.isGainValuesChangedForManual(mContext.getActivity()))
									mMenu.addMenuItem(R.string.context_overwrite_preset, R.id.overwrite_preset);
							}
							mMenu.addMenuItem(R.string.preset_rename_title, R.id.rename_preset);	
							mMenu.addMenuItem(R.string.context_delete_preset,R.id.delete_preset);	
							mMenu.show();
							mMenu.setOnMenuClickListener(new AlertMenu.MenuItemClickListener() {
										@Override
										public boolean OnMenuClick(TextView view) {
											// Each choice is forwarded with the position captured
											// at click time, then the menu closes.
											if(view.getId() == R.id.delete_preset){
												mContext.deletePreset(clickedPosition);
											}else if(view.getId() == R.id.rename_preset){
												mContext.renamePreset(clickedPosition);
											}else if (view.getId() == R.id.overwrite_preset) {
												mContext.overWritePreset(clickedPosition);
											}
											mMenu.dismiss();
											return true;
										}
									});
						}
					});
		        break;
			case TYPE_LIST_CATEGORY:
		        convertView = mInflater.inflate(R.layout.layout_list_entry_category,null);
		        convertView.setOnClickListener(null);
		        holder.textView = (TextView)convertView.findViewById(R.id.txt_entry_item);
		        holder.textView.setTag(type);
		        break;

			default:
				break;
			}
			convertView.setTag(holder);
		}else
			holder =(ViewHolder) convertView.getTag();
		
		// Refreshes the icon's position tag for both new and recycled views.
		if(type==TYPE_LIST_ITEM_WITH_CONTEXT_MENU)
			convertView.findViewById(R.id.img_edit_item).setTag(position);
		holder.textView.setText(PresetHelper.getStringForGivenPresetResourcID(mContext.getActivity(), mListItem.get(position)));
		// Header rows keep their layout's text colour; other rows are highlighted when their
		// display string equals mSelectedPreset.
		if(type!=TYPE_LIST_CATEGORY)
			if(mSelectedPreset.equals(PresetHelper.getStringForGivenPresetResourcID(mContext.getActivity(), mListItem.get(position))))
				holder.textView.setTextColor(Color.parseColor(AppThemeUtils.smHighlightColor));
			else
				holder.textView.setTextColor(Color.parseColor(AppThemeUtils.smAnthracite70Color));
				
		return convertView;
	}
	
	public void dismissDialog(){
		// Dismiss the context menu if it is showing
		if(mMenu!=null&& mMenu.isShowing()){
			mMenu.dismiss();
			// Clearing the reference here lets a later dismissDialog call skip the menu it already
			// closed.
			mMenu=null;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the three TYPE_ constants, which take values 0 to 2 as the framework requires
		// for view types.
		return 3;
	}
}
