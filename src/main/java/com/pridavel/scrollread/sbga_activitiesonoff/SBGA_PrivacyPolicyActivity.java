/*
 * Sets up the toolbar and the theme through setUpScreen, then recolours the policy text itself,
 * because setUpScreen only knows the root and the toolbar.
 */
package com.pridavel.scrollread.sbga_activitiesonoff;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavel.scrollread.R;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;

/**
 * Shows the app's privacy policy. Back returns to the main screen with FROM "PrivacyPolicy".
 */
public class SBGA_PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbga_activity_privacy_policy);

        String theme = SBGA_AppUtil.setUpScreen(this, R.id.privacy_main_layout, R.id.privacy_policy_toolbar, R.string.privacy_policy_title);
        // Only non-white themes change the text; the light theme keeps the layout's colour.
        if (!theme.equalsIgnoreCase("ThemeWhite")) {
            ((TextView) findViewById(R.id.txt_privacy_policy)).setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SBGA_PrivacyPolicyActivity.this, SBGA_MainActivity.class);
        intent.putExtra("FROM", "PrivacyPolicy");
        startActivity(intent);
        // Finishing after starting a new main screen means back never returns to this screen.
        finish();
    }
}
