package com.lordetro.captune.view.device;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;

/**
 * Custom Adapter to get Voice Prompt language list
 */
public class EverestVoicePromptsListAdapter extends BaseAdapter {

    /**
     * Lists the voice prompt languages and highlights the row whose position equals
     * mCurrentVpLanguage.
     */
    Context mContext;
    /**
     * The constructor replaces this array, so the row count comes from the array passed in, not
     * from this size of 8.
     */
    String[] mName = new String[8];
    public short mCurrentVpLanguage;

    /**
     * Constructor for the layout to be inflated and filled and initialized
     * @param context
     * @param stringARrayName
     * @param vpLanguage
     */
    public EverestVoicePromptsListAdapter(Context context, String[] stringARrayName,
            short vpLanguage) {
        this.mContext = context;
        this.mName = stringARrayName;
        this.mCurrentVpLanguage = vpLanguage;
    }
    
    /**
     *  sets the selected language
     */
    public void setSelectedVPLan(short mVpLanguage) {
        // Redraws all rows so the highlight moves. A value outside 0 to count-1 leaves no row
        // highlighted.
        this.mCurrentVpLanguage = mVpLanguage;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mName.length;
    }

    @Override
    public Object getItem(int i) {
        return mName[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers must go by position.
        return 0;
    }

    /**
     *  ViewHolder
     */
    private static class ViewHolder {
        public TextView vpLanguageName;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Rows are recycled. A row is inflated only when convertView is null; otherwise its holder
        // is taken from the tag set here.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_voice_prompt_language, null);
            holder = new ViewHolder();

            holder.vpLanguageName = (TextView) convertView
                    .findViewById(R.id.txt_languageName);
            convertView.setTag(holder);

        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        //Checking the Position value
        if (position == mCurrentVpLanguage) {
            // Both branches set the background and the text colour, because a recycled row may
            // still carry another position's highlight.
            convertView.setBackground(AppUtils.highlightColorChange(mContext));
            // This field is for text colour
            holder.vpLanguageName.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
        } else {
            //Changing the color of drawable
            convertView.setBackgroundResource(0);
            holder.vpLanguageName.setTextColor
            (Color.parseColor(AppThemeUtils.smThemeImgInactiveColor));
        }

        holder.vpLanguageName.setText(mName[position]);
        return convertView;
    }

}
