/*
 * Shows the themes the connected device supports as a list and applies the one the user taps.
 * onCreateView finds the views and runs the base setup. initThemeView then fills ThemeListAdapter
 * from the current SupportedDevice held by DeviceObserver and sends row clicks to changeTheme.
 * changeTheme compares the tapped theme's id with the activated id from AppThemeUtils; only when
 * they differ does it log analytics, store the id for the current device and apply the theme.
 * While binding rows, the adapter reads that same activated id to highlight the active theme.
 */
package com.lordetro.captune.view.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends DeviceSettingBaseFragment {

  private ImageView mImgThemeHeadingIcon;
  private ListView mListTheme;
  private ThemeListAdapter mThemeAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mFragmentView= inflater.inflate(R.layout.fragment_theme, container, false);
    mBtnClose= (ImageView) mFragmentView.findViewById(R.id.img_theme_close);
    AppUtils.setActiveFilter(mBtnClose);
    mImgThemeHeadingIcon= (ImageView) mFragmentView.findViewById(R.id.img_theme_heading);
    AppUtils.setActiveFilter(mImgThemeHeadingIcon);
    mListTheme= (ListView) mFragmentView.findViewById(R.id.themeListView);
    // mFragmentView and mBtnClose are assigned before this call, which receives the saved state
    // and runs before the theme list is built.
    initFragmentView(savedInstanceState);
    initThemeView();

    // The view event is sent only on a fresh creation, so recreating the fragment, for example
    // after a rotation, does not log it again.
    if(savedInstanceState == null) {
      analyticsWrapper.sendEventThemeSelectionView();
    }
    return mFragmentView;
  }

  /**
   * Function which loads data to the view
   */
  private void initThemeView() {
    // The rows come from whichever device DeviceObserver holds when the view is built.
    mThemeAdapter=new ThemeListAdapter(getActivity(), DeviceObserver.getInstance().getSupportedDevice().getSupportedThemes(mActivityContext));
    mListTheme.setAdapter(mThemeAdapter);
    mListTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        changeTheme(position);
      }
    });
  }



  /**
   * Function to change theme
   * @param position selected theme position
   */
  private void changeTheme(int position) {
    // getItem returns Object, so the cast is needed to reach themeId. Tapping the theme that is
    // already active returns before the profile check, analytics or persistence.
    int selectedThemeID= ((SupportedDevice.Theme) mThemeAdapter.getItem(position)).themeId;
    if(AppThemeUtils.getActivatedThemeId(mActivityContext)== selectedThemeID) {
      return;
    }
    SoundProfilesHelper.checkForActiveProfile(getActivity());
    analyticsWrapper.sendEventThemeSelected(mThemeAdapter.getItem(position).toString());
    analyticsWrapper.sendEventThemeSelectedUnlock(!AppThemeUtils.isCurrentThemesFromDefaults(mActivityContext));

    DeviceHelper.updateCurrentDeviceTheme(mActivityContext, selectedThemeID);
    AppThemeUtils.changeTheme(mActivityContext, selectedThemeID);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the list, its adapter and the heading icon so the destroyed fragment keeps no
    // references to them.
    mThemeAdapter=null;
    mListTheme=null;
    mImgThemeHeadingIcon=null;
  }

  public class ThemeListAdapter extends BaseAdapter {

    Context mContext;
    List<SupportedDevice.Theme> mThemes= new ArrayList<SupportedDevice.Theme>();

    ThemeListAdapter(Context context,
            List<SupportedDevice.Theme> list) {
      mContext= context;
      // The passed list replaces the empty ArrayList from the field initializer, and the adapter
      // makes no copy of it.
      mThemes= list;
    }

    @Override
    public int getCount() {
      return mThemes.size();
    }

    @Override
    public Object getItem(int position) {
      return mThemes.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0, so the id handed to the click listener carries nothing;
      // changeTheme works from the position instead.
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final ViewHolder holder;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_row_theme, null);

        holder = new ViewHolder();
        holder.themeName = (TextView) convertView.findViewById(R.id.txt_themeName);
        holder.themeImage= (View) convertView.findViewById(R.id.img_color);
        // Text color is set only when a row is first inflated, so a recycled row keeps the
        // contrast color that was read at that moment.
        holder.themeName.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
        convertView.setTag(holder);
      } else {
        // view already defined, retrieve view holder
        holder = (ViewHolder) convertView.getTag();
      }

      GradientDrawable gradientDrawable= new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.OVAL);

      gradientDrawable.setColor(mThemes.get(position).themeIconColor);
      holder.themeImage.setBackground(gradientDrawable);
      // highlight the row of the currently active theme
      if (AppThemeUtils.getActivatedThemeId(mContext)== mThemes.get(position).themeId) {
        convertView.setBackground(AppUtils.highlightColorChange(mContext));
      } else {
        // Clearing the background is needed because a recycled row may still carry the highlight
        // from the theme it showed before.
        convertView.setBackgroundResource(0);
      }
      holder.themeName.setText(mThemes.get(position).themeName);

      return convertView;
    }

    private class ViewHolder {
      TextView themeName;
      View themeImage;
    }

  }
}
