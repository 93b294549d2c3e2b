/*
 * Shows and saves the app's look: a dark-mode switch, plus background and icon colors picked from
 * a color-wheel dialog. onCreate loads an adaptive banner after layout, looks up views in
 * findById, then attaches the switch listener and restores the saved theme in viewListners. Each
 * change is written right away to the same preferences file the splash screen opens, and a picked
 * color is also broadcast for a receiver to apply. Leaving through the toolbar arrow or the back
 * key always starts the main activity.
 */
package com.pridavel.scrollread.sbga_activitiesonoff;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pridavel.scrollread.R;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SBGA_SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * Default background color. The same literal is the fallback when nothing is saved, and
     * findById overwrites this field from preferences before any dialog can read it.
     */
    private int backgroundColor = -1617455209;
    /**
     * Default icon color, replaced in findById by the saved value, which is also black when none
     * is saved.
     */
    private int iconColor = Color.BLACK;

    private LinearLayout linearBackgroundColor, linearIconColor, linearMainLayout;
    private Switch switch_dark_mode;
    private ImageView imgBackgroundColor, imgIconColor, imgBgColorPicker, imgIconColorPicker;
    private TextView txtAppTheme, txtBackgroundColor, txtIconColor;

    private SharedPreferences sharedPreferences;
    /**
     * One editor is kept for the activity's whole life and reused for every write, and each write
     * is followed by apply(), which saves without blocking.
     */
    private SharedPreferences.Editor editor;

    /**
     * Created only inside the runnable posted in onCreate, so it is null until that runs, which is
     * why every lifecycle method checks it first.
     */
    private AdView adView;
    private FrameLayout adContainerView;

    @Override
    public void onPause() {
        // Pauses the banner before the activity pauses, so it does not refresh while hidden.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // The container's width in pixels is 0 before layout, which is why onCreate calls this
        // from a posted runnable and the fallback below exists.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to density-independent units for the ad SDK: 1080 px at density 2.75 is
        // 392.7, which the cast truncates to 392.
        int adWidth = (int) (adWidthPixels / density);

        // Requests an anchored adaptive banner whose height suits that width in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbga_activity_settings);
        // Initialize Ads
        adContainerView = findViewById(R.id.ad_view_container);

        // Posting delays ad creation until after the first layout pass, so getAdSize can read the
        // container's real width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                adView = new AdView(SBGA_SettingsActivity.this);
                adView.setAdUnitId(SBGA_SettingsActivity.this.getString(R.string.banner_id));
                // Clears any earlier child, so the container holds only the new banner.
                adContainerView.removeAllViews();
                adContainerView.addView(adView);
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        });

        // This file name matches the one the splash screen opens, and the theme, color and per-app
        // keys all live in it.
        sharedPreferences = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // findById must run first, because viewListners uses the switch, toolbar and text views it
        // looks up.
        findById();
        viewListners();

        // Sets the status bar style for the saved theme. Any value other than ThemeWhite, compared
        // case-insensitively, is treated as dark.
        String selectedTheme = sharedPreferences.getString("LAST_SELECTED_APP_THEME", "ThemeWhite");
        if (selectedTheme.equalsIgnoreCase("ThemeWhite")) {
            SBGA_AppUtil.setLightStatusBar(null, SBGA_SettingsActivity.this);
        } else {
            SBGA_AppUtil.clearLightStatusBar(SBGA_SettingsActivity.this);
        }
    }

    private void viewListners() {
        // The listener is attached before the saved state is restored below, so restoring a dark
        // theme flips the switch and this callback applies the dark colors.
        switch_dark_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linearMainLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_black));
                    txtAppTheme.setTextColor(getResources().getColor(R.color.colorWhite));
                    txtBackgroundColor.setTextColor(getResources().getColor(R.color.colorWhite));
                    txtIconColor.setTextColor(getResources().getColor(R.color.colorWhite));

                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                    toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
                    SBGA_AppUtil.clearLightStatusBar(SBGA_SettingsActivity.this);
                    // Each toggle rewrites the theme key with ThemeBlack or ThemeWhite, so the
                    // choice survives a restart.
                    editor.putString("LAST_SELECTED_APP_THEME", "ThemeBlack");
                } else {
                    linearMainLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_2));
                    txtAppTheme.setTextColor(getResources().getColor(R.color.colorBlack));
                    txtBackgroundColor.setTextColor(getResources().getColor(R.color.colorBlack));
                    txtIconColor.setTextColor(getResources().getColor(R.color.colorBlack));

                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
                    SBGA_AppUtil.setLightStatusBar(buttonView, SBGA_SettingsActivity.this);
                    editor.putString("LAST_SELECTED_APP_THEME", "ThemeWhite");
                }
                editor.apply();
            }
        });

        String selectedTheme = sharedPreferences.getString("LAST_SELECTED_APP_THEME", "ThemeWhite");

        // Android calls the listener only when the checked state actually changes, so if the
        // switch is already in the target state no callback runs and the views keep their layout
        // colors.
        if (selectedTheme.equalsIgnoreCase("ThemeWhite")) {
            switch_dark_mode.setChecked(false);
        } else {
            switch_dark_mode.setChecked(true);
        }
    }

    private void findById() {
        toolbar = findViewById(R.id.settings_toolbar);
        toolbar.setTitle(getResources().getString(R.string.settings));
        toolbar.setTitleTextAppearance(this, R.style.BitterTextAppearance);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The back arrow is wrapped and tinted white, matching the white title text that both
        // themes set.
        Drawable backArrowDrawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_black_24dp, null));
        DrawableCompat.setTint(backArrowDrawable, getResources().getColor(R.color.colorWhite));
        toolbar.setNavigationIcon(backArrowDrawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the arrow through onBackPressed, so both ways out start the main activity.
                onBackPressed();
            }
        });

        linearBackgroundColor = findViewById(R.id.linear_bg_color);
        imgBackgroundColor = findViewById(R.id.img_bg_color);

        linearIconColor = findViewById(R.id.linear_icon_color);
        imgIconColor = findViewById(R.id.img_icon_color);

        imgBgColorPicker = findViewById(R.id.img_bg_color_picker);
        imgIconColorPicker = findViewById(R.id.img_icon_color_picker);

        switch_dark_mode = findViewById(R.id.switch_dark_mode);
        linearMainLayout = findViewById(R.id.main_linear_layout);
        txtAppTheme = findViewById(R.id.txt_app_theme);
        txtBackgroundColor = findViewById(R.id.txt_background_color);
        txtIconColor = findViewById(R.id.txt_icon_color);

        // The activity itself handles clicks on both rows, and onClick tells them apart by view
        // id.
        linearBackgroundColor.setOnClickListener(this);
        linearIconColor.setOnClickListener(this);

        backgroundColor = sharedPreferences.getInt("LAST_SELECTED_BACKGROUND_COLOR", -1617455209);
        // The cast requires the image's background to be a GradientDrawable. That same drawable is
        // changed in place and then set back.
        GradientDrawable gradientDrawable = (GradientDrawable) imgBackgroundColor.getBackground();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(backgroundColor);
        imgBackgroundColor.setBackground(gradientDrawable);
        // Colors at or below this signed int get a white picker icon, and all others get a black
        // one. For example, Color.BLACK (-16777216) gives white, and Color.WHITE (-1) gives black.
        if (backgroundColor <= -10000000) {
            imgBgColorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            imgBgColorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        }

        // Repeats the restore and tint steps for the icon color. No stroke is drawn at start-up,
        // unlike after a pick in the dialog.
        iconColor = sharedPreferences.getInt("LAST_SELECTED_ICON_COLOR", Color.BLACK);
        GradientDrawable iconGradientDrawable = (GradientDrawable) imgIconColor.getBackground();
        iconGradientDrawable.setShape(GradientDrawable.OVAL);
        iconGradientDrawable.setColor(iconColor);
        imgIconColor.setBackground(iconGradientDrawable);
        if (iconColor <= -10000000) {
            imgIconColorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            imgIconColorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onBackPressed() {
        // Always opens the main activity with FROM set to Settings, then finishes this one,
        // instead of returning to whatever screen was below.
        Intent intent = new Intent(SBGA_SettingsActivity.this, SBGA_MainActivity.class);
        intent.putExtra("FROM", "Settings");
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        // Only the two color rows have this listener, so any other id matches no case and nothing
        // happens.
        switch (v.getId()) {
            case R.id.linear_bg_color:
                colorDialog("Background");
                break;
            case R.id.linear_icon_color:
                colorDialog("Icon");
                break;
        }
    }

    /**
     * target chooses which color is edited: "Background", compared case-insensitively, means the
     * background color, and anything else means the icon color.
     */
    private void colorDialog(String target) {
        int color;
        if (target.equalsIgnoreCase("Background")) {
            color = backgroundColor;
        } else {
            color = iconColor;
        }

        // The dialog opens on the color currently stored in the field, and only the OK button
        // changes any state.
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(color)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setColorEditTextColor(getResources().getColor(R.color.colorPrimary))
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setOnColorChangedListener(new OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                        // Commits in this order: field, preferences, swatch, picker tint, then
                        // broadcast, so the broadcast always carries the value just saved.
                        if (target.equalsIgnoreCase("Background")) {
                            backgroundColor = selectedColor;
                            editor.putInt("LAST_SELECTED_BACKGROUND_COLOR", backgroundColor);
                            editor.apply();

                            GradientDrawable gradientDrawable = (GradientDrawable) imgBackgroundColor.getBackground();
                            gradientDrawable.setShape(GradientDrawable.OVAL);
                            gradientDrawable.setColor(selectedColor);
                            // Adds a 3-pixel ring in the primary color around the swatch once a
                            // color has been picked.
                            gradientDrawable.setStroke(3, getResources().getColor(R.color.colorPrimary));
                            imgBackgroundColor.setBackground(gradientDrawable);

                            if (backgroundColor <= -10000000) {
                                imgBgColorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                            } else {
                                imgBgColorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                            }
                            // Passes the target string on unchanged, so the receiver gets
                            // "Background" or "Icon" exactly as onClick supplied it.
                            sendToAccessibilityService(backgroundColor, target);
                        } else {
                            iconColor = selectedColor;
                            editor.putInt("LAST_SELECTED_ICON_COLOR", iconColor);
                            editor.apply();

                            GradientDrawable iconGradientDrawable = (GradientDrawable) imgIconColor.getBackground();
                            iconGradientDrawable.setShape(GradientDrawable.OVAL);
                            iconGradientDrawable.setColor(selectedColor);
                            iconGradientDrawable.setStroke(3, getResources().getColor(R.color.colorPrimary));

                            imgIconColor.setBackground(iconGradientDrawable);
                            if (iconColor <= -10000000) {
                                imgIconColorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                            } else {
                                imgIconColorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                            }
                            sendToAccessibilityService(iconColor, target);
                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Sends an implicit broadcast with a fixed action. The extras carry this class's name as the
     * sender, whether the color is for the background or the icon, and the color as an int.
     */
    public void sendToAccessibilityService(int selectedColor, String from) {
        Intent intent = new Intent("com.pridavel.forreader.UPDATE_FLOATING_VIEW");
        intent.putExtra("COME_FROM_WITCH_ACTIVITY", SBGA_SettingsActivity.class.getName());
        intent.putExtra("COLOR_FROM_BG_OR_ICON", from);
        intent.putExtra("SELECTED_COLOR_CODE", selectedColor);
        sendBroadcast(intent);
    }
}
