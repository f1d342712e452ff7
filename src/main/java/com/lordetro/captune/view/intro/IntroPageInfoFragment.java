/*
 * Shows one intro page: an image, a title and a vertical stack of description lines rendered from
 * HTML. newInstance packs the three values into the fragment's argument bundle, onCreate copies
 * them into fields, and onCreateView builds the layout from those fields, so onCreate must run
 * before onCreateView. Keeping the values in arguments rather than constructor parameters lets the
 * system rebuild the fragment with the same data after recreation.
 */
package com.lordetro.captune.view.intro;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;

import java.util.ArrayList;

/**
 * Fragment with information for intro page
 */
public class IntroPageInfoFragment extends Fragment {
    private static final String ARG_IMAGE_RES = "imageRes";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTIONS = "descriptions";
    /**
     * Holds a drawable resource id; -1 stands for no image, matching the default used when the
     * argument is absent.
     */
    private int mIntroImage = -1;
    private String mIntroTitle;
    private ArrayList<String> mDescriptions;

    public IntroPageInfoFragment() {
    }

    public static IntroPageInfoFragment newInstance(int imageIntro, String title, ArrayList<String> descriptions) {
        IntroPageInfoFragment fragment = new IntroPageInfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_RES, imageIntro);
        args.putString(ARG_TITLE, title);
        args.putStringArrayList(ARG_DESCRIPTIONS, descriptions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt falls back to -1 when the bundle has no image key.
        mIntroImage = getArguments().getInt(ARG_IMAGE_RES, -1);
        mIntroTitle = getArguments().getString(ARG_TITLE);
        mDescriptions = getArguments().getStringArrayList(ARG_DESCRIPTIONS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.intro_page_item, container, false);
        ImageView introImage = (ImageView) rootView.findViewById(R.id.img_intro);
        introImage.setImageResource(mIntroImage);
        TextView introTitle = (TextView) rootView.findViewById(R.id.txt_intro_title);
        introTitle.setText(mIntroTitle);
        ViewGroup descContainer = (ViewGroup) rootView.findViewById(R.id.view_description_container);
        // Each string becomes its own TextView, appended in list order; an empty list leaves only
        // the image and title.
        for (String description: mDescriptions) {
            // Inflating with the container but attachToRoot false gives the row the container's
            // layout params while addView below does the attaching.
            TextView descText = (TextView) inflater.inflate(R.layout.intro_page_item_description_text, descContainer, false);
            // Html.fromHtml(String) is deprecated from API 24, so newer devices use the flagged
            // overload with legacy mode to keep the same output.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                descText.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
            else
                descText.setText(Html.fromHtml(description));
            descContainer.addView(descText);
        }
        return rootView;
    }

}
