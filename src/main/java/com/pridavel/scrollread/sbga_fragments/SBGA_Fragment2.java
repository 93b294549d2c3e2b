/*
 * Shows the second info page and swaps its illustration for the white-theme or dark-theme variant.
 * onCreateView inflates the layout, and onViewCreated reads "LAST_SELECTED_APP_THEME" from the
 * shared preferences file, defaulting to "ThemeWhite". It then sets the matching drawable on
 * image_info_2, treating any value other than "ThemeWhite", ignoring case, as dark.
 */
package com.pridavel.scrollread.sbga_fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pridavel.scrollread.R;

public class SBGA_Fragment2 extends Fragment {

    View view;
    private SharedPreferences sharedPreferences;

    public SBGA_Fragment2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.sbga_info_fragment_2, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        // Opened on each view creation, so a theme changed elsewhere is picked up the next time
        // this page's view is built.
        sharedPreferences = context.getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);

        // Case-insensitive match, so "themewhite" also selects the white image.
        String theme = sharedPreferences.getString("LAST_SELECTED_APP_THEME", "ThemeWhite");
        if (theme.equalsIgnoreCase("ThemeWhite")) {
            ImageView imageView = view.findViewById(R.id.image_info_2);
            imageView.setImageResource(R.drawable.info_2_bar_theme_white);
        } else {
            ImageView imageView = view.findViewById(R.id.image_info_2);
            imageView.setImageResource(R.drawable.info_2_bar_theme_black);
        }
    }
}
