/*
 * Themes itself by reading the saved theme straight from shared preferences, then wires two
 * buttons that end the screen in different ways.
 */
package com.pridavel.scrollread.sbga_activitiesonoff;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavel.scrollread.R;

/**
 * Asks whether to exit. Yes closes every screen of the app; no returns to the main screen, which
 * stays open beneath.
 */
public class SBGA_ExitActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbga_activity_exit);

        // A missing theme defaults to "ThemeWhite", so the layout's own light colours stay unless
        // a different theme was saved.
        String theme = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE).getString("LAST_SELECTED_APP_THEME", "ThemeWhite");
        if (!theme.equalsIgnoreCase("ThemeWhite")) {
            // Only the root and the two texts are recoloured; the buttons keep their layout
            // colours in either theme.
            findViewById(R.id.exit_main_layout).setBackgroundColor(getResources().getColor(R.color.main_bg_black));
            ((TextView) findViewById(R.id.txt_exit_title)).setTextColor(getResources().getColor(R.color.colorWhite));
            ((TextView) findViewById(R.id.txt_exit_text)).setTextColor(getResources().getColor(R.color.colorWhite));
        }

        findViewById(R.id.btn_exit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this activity and every activity below it in the task that shares its
                // affinity.
                finishAffinity();
            }
        });
        findViewById(R.id.btn_exit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends only this screen, uncovering whatever activity started it.
                finish();
            }
        });
    }
}
