/*
 * Shows the first info page and colors its sub-text to match the theme last saved in shared
 * preferences. onCreateView only inflates the layout. onViewCreated then reads
 * "LAST_SELECTED_APP_THEME", defaulting to "ThemeWhite" when nothing is saved. It picks the white
 * or dark sub-text colour, and any value other than "ThemeWhite", ignoring case, counts as dark.
 */
package com.pridavel.scrollread.sbga_fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridavel.scrollread.R;

public class SBGA_Fragment1 extends Fragment {

    View view;

    public SBGA_Fragment1() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(com.pridavel.scrollread.R.layout.sbga_info_fragment_1, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view's own context is used, so this works even before the fragment keeps any
        // reference to its activity.
        Context context = view.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);

        // With no saved theme the white colours are used.
        String theme = sharedPreferences.getString("LAST_SELECTED_APP_THEME", "ThemeWhite");
        if (theme.equalsIgnoreCase("ThemeWhite")) {
            TextView subText = view.findViewById(R.id.sub_info_txt);
            subText.setTextColor(view.getResources().getColor(R.color.sub_text_white));
        } else {
            TextView subText = view.findViewById(R.id.sub_info_txt);
            subText.setTextColor(view.getResources().getColor(R.color.sub_text_black));
        }
    }
}
