/*
 * Binds a list of installed-app models to rows that show each app's icon, name and an on/off
 * switch image, colored for the "ThemeWhite" theme or otherwise for the dark one. It also gives
 * the fast-scroll bar a one-letter section label per row. When selection is enabled, tapping a row
 * flips the model's checked flag and redraws the switch. It then writes the new flag to shared
 * preferences under the app's package name and hands the model to a background task that passes it
 * to SBGA_StorageUtils.storeApplication. The search screen can swap the whole backing list through
 * searchOperation.
 */
package com.pridavel.scrollread.sbga_adpters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridavel.scrollread.R;
import com.pridavel.scrollread.models.SBGA_DeviceApplicationsModel;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_AppsListActivity;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_MainActivity;
import com.pridavel.scrollread.sbga_util.SBGA_StorageUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Implementing SectionedAdapter lets FastScrollRecyclerView ask getSectionName for the label shown
 * beside the scroll thumb.
 */
public class SBGA_DeviceAppListAdapter extends RecyclerView.Adapter<SBGA_DeviceAppListAdapter.MyViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    /**
     * Held by reference and replaced outright by searchOperation; every bind, click and count
     * reads whichever list is current.
     */
    private ArrayList<SBGA_DeviceApplicationsModel> appList;
    /**
     * Fixed in the constructor; when true the switch image is hidden on every row.
     */
    private boolean isFromMainScreen;
    /**
     * Compared case-insensitively with "ThemeWhite"; any other value, including an unknown one,
     * gets the dark colors.
     */
    private String theme;

    /**
     * Decides whether rows get a click listener at all; it never changes after construction.
     */
    private boolean canSelect = false;
    private SharedPreferences sharedPreference;
    private SharedPreferences.Editor editor;

    /**
     * Returns the first character of the app name as a one-letter string, for example "Maps" gives
     * "M"; case is kept, so "maps" gives "m" and falls into a separate section.
     */
    @Override
    public String getSectionName(int i) {
        StringBuilder sb = new StringBuilder(appList.get(i).getAppName());
        return String.valueOf(sb.charAt(0));
    }

    /**
     * Builds a one-based label, so index 0 gives "Item 1".
     */
    private String getNameForItem(int i) {
        return String.format("Item %d", i + 1);
    }

    public SBGA_DeviceAppListAdapter(Context context, ArrayList<SBGA_DeviceApplicationsModel> appList, String theme, boolean canSelect) {
        this.appList = appList;
        this.context = context;
        this.theme = theme;
        this.canSelect = canSelect;

        // Same preferences file that the service and info fragments in this document open, so the
        // per-package flags written here share a file with the theme and first-run keys.
        sharedPreference = context.getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);
        editor = sharedPreference.edit();

        // True inside SBGA_MainActivity, or inside SBGA_AppsListActivity when selection is off;
        // for example SBGA_AppsListActivity with canSelect true gives false, so the switch shows.
        // Any other context also gives false.
        isFromMainScreen = context instanceof SBGA_MainActivity ||
                (context instanceof SBGA_AppsListActivity && !canSelect);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbga_selected_app_list_items, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgAppIcon, imgSelector;
        public LinearLayout linearMain, linearParent;
        public TextView txtAppName;
        public CardView cardView;
        /**
         * The field initializer runs after super(view) has set itemView, so the lookup sees the
         * inflated row.
         */
        private View list_divider = itemView.findViewById(R.id.list_divider);

        public MyViewHolder(View view) {
            super(view);
            imgAppIcon = view.findViewById(R.id.img_app_icon);
            txtAppName = view.findViewById(R.id.txt_app_name);
            imgSelector = view.findViewById(R.id.img_selector);
            linearMain = view.findViewById(R.id.linear_main);
            linearParent = view.findViewById(R.id.linear_main_item_layout);
            cardView = view.findViewById(R.id.card_view);

        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {

        // Every colour is set again on each bind because recycled holders still carry the colours
        // of the row they last showed.
        if (theme.equalsIgnoreCase("ThemeWhite")) {
            myViewHolder.linearParent.setBackgroundColor(context.getResources().getColor(R.color.main_bg_white));
            myViewHolder.txtAppName.setTextColor(context.getResources().getColor(R.color.colorBlack));
            myViewHolder.cardView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_white));
            // Context.getColor exists only from API 23, so on older devices the divider keeps the
            // colour from its layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                myViewHolder.list_divider.setBackgroundColor(context.getColor(R.color.divider_white));
            }

            // The switch image reflects the model's checked flag; in both themes the "on" state
            // uses white_switch_on.
            myViewHolder.imgSelector.setImageResource(!appList.get(position).isChecked() ? R.drawable.white_switch_off : R.drawable.white_switch_on);

        } else {
            myViewHolder.linearParent.setBackgroundColor(context.getResources().getColor(R.color.main_bg_black));
            myViewHolder.txtAppName.setTextColor(context.getResources().getColor(R.color.colorWhite));
            myViewHolder.cardView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_black));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                myViewHolder.list_divider.setBackgroundColor(context.getColor(R.color.divider_black));
            }

            myViewHolder.imgSelector.setImageResource(!appList.get(position).isChecked() ? R.drawable.switch_off_for_black : R.drawable.white_switch_on);
        }

        myViewHolder.imgSelector.setVisibility(isFromMainScreen ? View.GONE : View.VISIBLE);

        Drawable appIcon = null;
        // If the package can no longer be found the icon stays null, which clears the ImageView
        // instead of leaving a recycled row's icon.
        try {
            appIcon = context.getPackageManager().getApplicationIcon(appList.get(position).getAppPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        myViewHolder.imgAppIcon.setImageDrawable(appIcon);
        myViewHolder.txtAppName.setText(appList.get(position).getAppName());

        if (canSelect) {
            myViewHolder.linearMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener uses the position captured at bind time, not the holder's
                    // current adapter position.
                    appList.get(position).setChecked(!appList.get(position).isChecked());
                    if (appList.get(position).isChecked()) {
                        myViewHolder.imgSelector.setImageResource(R.drawable.white_switch_on);
                        // The preference key is the package name itself and the value is the new
                        // checked state.
                        editor.putBoolean(appList.get(position).getAppPackageName(), true);

                    } else {

                        if (theme.equalsIgnoreCase("ThemeWhite")) {
                            myViewHolder.imgSelector.setImageResource(R.drawable.white_switch_off);
                        } else {
                            myViewHolder.imgSelector.setImageResource(R.drawable.switch_off_for_black);
                        }
                        editor.putBoolean(appList.get(position).getAppPackageName(), false);
                    }

                    // apply queues the write to disk asynchronously, so the click does not wait on
                    // storage.
                    editor.apply();

                    // The thread-pool executor runs the store off the main thread and alongside
                    // other AsyncTasks instead of in the default serial queue.
                    new AddApps().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appList.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public void searchOperation(ArrayList<SBGA_DeviceApplicationsModel> filteredList) {
        // No copy is made; the adapter then reads the caller's list, and notifyDataSetChanged
        // rebinds every visible row.
        appList = filteredList;
        notifyDataSetChanged();
    }

    /**
     * Only doInBackground does work: it stores the first model passed in; the pre- and
     * post-execute hooks just call super.
     */
    private class AddApps extends AsyncTask<SBGA_DeviceApplicationsModel, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(SBGA_DeviceApplicationsModel... datas) {

            SBGA_StorageUtils.getInstance().storeApplication(datas[0]);

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever filtering moves it.
        return position;
    }
}
