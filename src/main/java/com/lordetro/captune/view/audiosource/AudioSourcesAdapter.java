package com.lordetro.captune.view.audiosource;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.model.AudioSourceModel;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;

import java.util.List;

/**
 * Adapter class used to display the all Audio source of Player and used to select the
 * audio source.
 */

public class AudioSourcesAdapter extends ArrayAdapter<AudioSourceModel> {

	private Context mContext;
    /**
     * Starts at 1 but the fragment sets it to -1 right after construction, meaning no row
     * highlighted.
     */
    private int mSelectedItem = 1;

    private List<Integer> mInactiveList;

	/**
	 * Constructor for Audio source adapter.
	 * @param context : reference of context
	 * @param resource : resource of Layout
	 * @param objects : List of Audio sources of items. 
	 */
	public AudioSourcesAdapter(Context context, int resource,
							   List<AudioSourceModel> objects) {
		super(context, resource, objects);
		mContext = context;
	}

    /**
     * Method to set currently selected audio source
     * @param position position
     */
    public void setItemSelected(int position) {
        mSelectedItem = position;
        notifyDataSetChanged();
    }



    /**
     * Method to set the list of inactive positions
     * @param inactiveList list
     */
    public void setItemsInactive(List<Integer> inactiveList) {
        // Must be called before the first getView, which calls contains on this list.
        mInactiveList = inactiveList;
    }

	/**
	 * VIewHolder to hold the view of List Item which is display at the View All screen.
	 */
	public static class ViewHolder {
		public TextView textViewSourceName;
		public ImageView imgSource;
		public ImageView imgPromo;
		public TextView textViewSourceDetails;
	}

	/**
	 * 
	 * Method to get the view of List Item depend on position.
	 * Return View  of List Item at perticular position.
	 */
	@NonNull
	@Override
	public View getView(final int position, View convertView, @NonNull ViewGroup parent)
	{
        // This fresh holder is only used when a new row is inflated; recycled rows replace it with
        // the stored holder.
        ViewHolder holder = new ViewHolder();
		if (convertView == null) {			
			// if it's not recycled, initialize some attributes
            LayoutInflater layoutInflater = (LayoutInflater)
                    mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.audio_source_item_with_icon, null);
            holder.imgPromo = (ImageView) convertView.findViewById(R.id.img_promo);
			holder.textViewSourceName = (TextView) convertView.findViewById(R.id.txt_srctext);
			holder.imgSource = (ImageView) convertView
					.findViewById(R.id.img_audiosource_cover);
			holder.textViewSourceDetails = (TextView) convertView
					.findViewById(R.id.txt_srcinfo);
			// Hide the edit icon.
            convertView.findViewById(R.id.img_audiosource_edit).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AudioSourceModel model = getItem(position);
        holder.textViewSourceName.setText(model.getName());
        holder.textViewSourceDetails.setText(model.getInfo());
        holder.imgSource.setImageResource(model.getIcon());
        boolean isTidal = (model.getAudioSourceType() == AudioSourceType.TIDAL);
        // The promo badge is set only for a Tidal entry flagged as promo.
        if (isTidal && model.isPromo()) {
            holder.imgPromo.setVisibility(View.VISIBLE);
            holder.imgPromo.setImageResource(R.drawable.tidal_promo);
        } else {
            holder.imgPromo.setVisibility(View.GONE);
        }
        holder.textViewSourceName.setEnabled(model.isActive());
        holder.textViewSourceDetails.setEnabled(model.isActive());
        if (model.isActive()) {
            // Tidal icons are tinted with the theme colour by MULTIPLY; other icons use the shared
            // active and inactive filters.
            if (isTidal) {
                holder.imgSource.setColorFilter(Color.parseColor(AppThemeUtils.smImgSrcLibColor),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                AppUtils.setActiveFilter(holder.imgSource);
            }
        } else {
            if (isTidal) {
                holder.imgSource.setColorFilter(Color.parseColor(AppThemeUtils.smImgSrcLibColorDisabled),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                AppUtils.setInactiveFilter(holder.imgSource);
            }
        }
        // A clickable row view consumes the tap itself, so ListView's item click does not fire for
        // positions in this list.
        convertView.setClickable(mInactiveList.contains(position));

        // Background is reset on every bind because rows are recycled; only the selected position
        // gets the highlight.
        if (mSelectedItem == position) {
            convertView.setBackground(AppUtils.highlightColorChange(mContext));
        } else {
            convertView.setBackgroundResource(0);
        }
		return convertView;
	}
}
