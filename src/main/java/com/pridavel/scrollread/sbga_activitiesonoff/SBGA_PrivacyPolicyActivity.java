package com.pridavel.scrollread.sbga_activitiesonoff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pridavel.scrollread.R;

/**
 * Shows the app's privacy policy. Back returns to the main screen with FROM "PrivacyPolicy".
 */
public class SBGA_PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbga_activity_privacy_policy);

        Toolbar toolbar = findViewById(R.id.privacy_policy_toolbar);
        toolbar.setTitle(getResources().getString(R.string.privacy_policy_title));
        toolbar.setTitleTextAppearance(this, R.style.BitterTextAppearance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String theme = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE).getString("LAST_SELECTED_APP_THEME", "ThemeWhite");
        if (!theme.equalsIgnoreCase("ThemeWhite")) {
            findViewById(R.id.privacy_main_layout).setBackgroundColor(getColor(R.color.main_bg_black));
            toolbar.setBackgroundColor(getColor(R.color.colorBlack));
            ((TextView) findViewById(R.id.txt_privacy_policy)).setTextColor(getColor(R.color.colorWhite));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SBGA_PrivacyPolicyActivity.this, SBGA_MainActivity.class);
        intent.putExtra("FROM", "PrivacyPolicy");
        startActivity(intent);
        finish();
    }
}
