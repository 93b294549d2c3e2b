/*
 * Builds one list screen for two uses, chosen by the CanSelect extra. With it, the adapter gets
 * the shared list of launchable apps and can toggle them; without it, the adapter gets the stored
 * selection, read-only. The theme returned by setUpScreen is passed to the adapter so the rows
 * match the screen.
 */
package com.pridavel.scrollread.sbga_activitiesonoff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pridavel.scrollread.R;
import com.pridavel.scrollread.models.SBGA_DeviceApplicationsModel;
import com.pridavel.scrollread.sbga_adpters.SBGA_DeviceAppListAdapter;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;
import com.pridavel.scrollread.sbga_util.SBGA_StorageUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * With "CanSelect", lists every launchable app that the splash found, and a tap toggles it;
 * without, lists the selected apps with their switches hidden. Back returns to the main screen.
 */
public class SBGA_AppsListActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbga_activity_apps_list);

        boolean canSelect = getIntent().getBooleanExtra("CanSelect", false);
        String theme = SBGA_AppUtil.setUpScreen(this, R.id.apps_list_main_layout, R.id.apps_list_toolbar, canSelect ? R.string.apps_list_title : R.string.selected_apps_title);

        // The selectable list is the static list itself, not a copy. The stored list, as the
        // storage test shows, leaves out apps no longer installed.
        ArrayList<SBGA_DeviceApplicationsModel> apps = canSelect ? SBGA_AppUtil.commonAppsList : SBGA_StorageUtils.getInstance().getAllApps();
        FastScrollRecyclerView recyclerView = findViewById(R.id.recycler_all_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SBGA_DeviceAppListAdapter(this, apps, theme, canSelect));
        // The empty-state text is set once here and is not updated while the list changes.
        findViewById(R.id.txt_no_apps).setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SBGA_AppsListActivity.this, SBGA_MainActivity.class);
        intent.putExtra("FROM", "AppsList");
        // Starts a new main screen instead of returning to one below, then finishes this one.
        startActivity(intent);
        finish();
    }
}
