/*
 * Supplies the rows of the voice prompt mode list, one per entry of the mode name array, each
 * showing a name and its description. At most one row is highlighted: the one whose index equals
 * mCurrentVpMode. The owning screen sets that value through setCurrentVoicePromptMode, and it
 * starts at -1 so that nothing is highlighted until then.
 */
package com.lordetro.captune.view.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppUtils;

/**
 * Custom Adapter to get Voice Prompt mode list.
 */
public class EverestVoicePromptsModeAdapter extends BaseAdapter {

    Context mContext;
    String[] mVpModes = new String[3];
    String[] mVpModeDescriptions = new String[3];
    /**
     * Index of the highlighted row; -1 or any value outside the list highlights no row.
     */
    public short mCurrentVpMode = -1;

    /**
     * Constructor for the layout to be inflated and filled and initialized.
     * 
     * @param context
     * @param vpModes
     * @param vpModeDesc
     */
    public EverestVoicePromptsModeAdapter(Context context, String[] vpModes, String[] vpModeDesc) {
        this.mContext = context;
        mVpModes = vpModes;
        // The passed arrays replace the three-slot defaults. The descriptions must be at least as
        // long as the mode names, because getView reads both at the same position.
        mVpModeDescriptions = vpModeDesc;
    }

    /**
     * Set Current Voice Prompt Mode
     * 
     * @param vpMode
     */
    public void setCurrentVoicePromptMode(short vpMode) {
        this.mCurrentVpMode = vpMode;
        // notifyDataSetChanged makes the list redraw its rows, so the highlight moves at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows the mode name array only, not the descriptions.
        return mVpModes.length;
    }

    @Override
    public Object getItem(int i) {
        return mVpModes[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        public TextView vpMode;
        public TextView vpModeDescrition;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A new row is inflated and its views are cached in a ViewHolder tag only when the list
        // offers no recycled view; recycled rows reuse that tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_prompts_mode, null);
            holder = new ViewHolder();

            holder.vpMode = (TextView) convertView.findViewById(R.id.txt_prompt_mode);
            holder.vpModeDescrition = (TextView) convertView.findViewById(R.id.txt_prompt_description);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Checking the Position value
        if (position >= 0 && position == mCurrentVpMode) {
        	
        	//====================Start: Screen and item Highlighter colors changes======================================
            convertView.setBackground(AppUtils.highlightColorChange(mContext));
            AppUtils.setActiveColor(holder.vpMode);
            //====================End===========================================================================================
  
        } else {
        	//Changing the color of drawable
            convertView.setBackgroundResource(0);
            // Recycled rows may still carry an old highlight, so the background and text color are
            // reset on every row that is not selected.
            AppUtils.setInactiveColor(holder.vpMode);
        }
        holder.vpMode.setText(mVpModes[position]);
        holder.vpModeDescrition.setText(mVpModeDescriptions[position]);

        return convertView;
    }
}
