/*
 * Keeps a list of app models as one Gson JSON string in private SharedPreferences. init must run
 * before getInstance. Every read parses the whole string, and every write replaces it.
 * storeApplication(model) toggles a model in or out of the list. getAllApps also removes apps that
 * are no longer installed and writes the shorter list back.
 */
package com.pridavel.scrollread.sbga_util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pridavel.scrollread.models.SBGA_DeviceApplicationsModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SBGA_StorageUtils {
    private static SBGA_StorageUtils instance = null;
    private Context context;
    private SharedPreferences preferences;
    private static PackageManager packageManager = null;

    private SBGA_StorageUtils() {
    }

    /**
     * Each call builds a new instance and replaces the previous one. It also sets the static
     * PackageManager that getAllApps uses.
     */
    public static void init(Context context) {
        instance = new SBGA_StorageUtils();
        instance.context = context;
        instance.preferences = context.getSharedPreferences(SBGA_Constant.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        packageManager = context.getPackageManager();
    }

    /**
     * Throws if init has never run.
     */
    public static SBGA_StorageUtils getInstance() {
        if (instance == null)
            throw new RuntimeException("Please initialize SBGA_StorageUtils first");
        return instance;
    }

    /**
     * Works as a toggle. If the model is already present according to equals, removeApp deletes
     * it. Otherwise it is appended and the list is saved. Example: stored [A]; a call with A
     * leaves []; a second call leaves [A].
     */
    public void storeApplication(SBGA_DeviceApplicationsModel favModel) {
        ArrayList<SBGA_DeviceApplicationsModel> favAppArray;
        favAppArray = getApps();
        Log.e("songs", favAppArray.size() + "");
        if (favAppArray.size() <= 0) {
            favAppArray.add(favModel);
            storeApplication(favAppArray, true);
        } else {
            if (favAppArray.contains(favModel)) {
                removeApp(favModel);

            } else {
                favAppArray.add(favModel);
                storeApplication(favAppArray, true);
            }
        }
    }

    /**
     * The append flag is not read. The JSON of favModels always overwrites the whole stored value.
     */
    private void storeApplication(ArrayList<SBGA_DeviceApplicationsModel> favModels, boolean append) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(favModels);
        editor.putString(SBGA_Constant.KEY_SELECTED_APPLICATIONS, json);

        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // following getApps already sees it.
        editor.apply();
    }

    /**
     * Rebuilds the list without any entry whose package name equals the given one, so duplicates
     * go too. If nothing matches, it saves the same list again.
     */
    public void removeApp(SBGA_DeviceApplicationsModel favAppModel) {
        ArrayList<SBGA_DeviceApplicationsModel> favAppArray = getApps();
        ArrayList<SBGA_DeviceApplicationsModel> list = new ArrayList<>();
        Log.e("listSize", favAppArray.size() + "");
        for (int i = 0; i < favAppArray.size(); i++) {
            if (favAppArray.get(i).getAppPackageName().equals(favAppModel.getAppPackageName())) {
                Log.e("here123", "hey");
            } else {

                list.add(favAppArray.get(i));
            }
        }
        storeApplication(list, true);
    }

    /**
     * Returns an empty list when nothing is stored. If any element parses as null, it returns an
     * empty list rather than a partial one.
     */
    public ArrayList<SBGA_DeviceApplicationsModel> getApps() {
        ArrayList<SBGA_DeviceApplicationsModel> apps;

        Gson gson = new Gson();
        String json = preferences.getString(SBGA_Constant.KEY_SELECTED_APPLICATIONS, null);

        if (json == null)
            return new ArrayList<>();

        Type type = new TypeToken<ArrayList<SBGA_DeviceApplicationsModel>>() {
        }.getType();

        apps = gson.fromJson(json, type);

        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i) == null)
                return new ArrayList<>();
        }
        return apps;
    }

    /**
     * Parses like getApps but keeps only entries that SBGA_AppUtil.isPackageInstalled reports as
     * installed. Example: stored [A, B] with B uninstalled saves and returns [A].
     */
    public ArrayList<SBGA_DeviceApplicationsModel> getAllApps() {
        ArrayList<SBGA_DeviceApplicationsModel> apps;
        Gson gson = new Gson();
        String json = preferences.getString(SBGA_Constant.KEY_SELECTED_APPLICATIONS, null);

        if (json == null)
            return new ArrayList<>();

        Type type = new TypeToken<ArrayList<SBGA_DeviceApplicationsModel>>() {
        }.getType();

        apps = gson.fromJson(json, type);

        ArrayList<SBGA_DeviceApplicationsModel> installedAppsGson = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i) == null)
                return new ArrayList<>();
            if (SBGA_AppUtil.isPackageInstalled(apps.get(i).getAppPackageName(), packageManager)) {
                installedAppsGson.add(apps.get(i));
            }
        }

        // The filtered list is saved only when it is non-empty. If no stored app is installed, the
        // stored JSON stays as it was and an empty list is returned.
        if (installedAppsGson.size() > 0) {
            storeApplication(installedAppsGson, true);
        }
        return installedAppsGson;
    }

    /**
     * Reads the stored list under KEY_SELECTED_APPLICATIONS and tests membership with the model's
     * equals.
     */
    public boolean isApp(SBGA_DeviceApplicationsModel favModel) {
        Log.e("fav", "0");
        ArrayList<SBGA_DeviceApplicationsModel> favAppArray;
        Gson gson = new Gson();
        String json = preferences.getString(SBGA_Constant.KEY_SELECTED_APPLICATIONS, null);
        if (json == null) {
            Log.e("fav", "1");
            return false;
        }
        Type type = new TypeToken<ArrayList<SBGA_DeviceApplicationsModel>>() {
        }.getType();

        favAppArray = gson.fromJson(json, type);
        // Unlike getApps, this does not reject null elements; contains simply compares against
        // them.
        if (favAppArray == null) {
            Log.e("fav", "3");
            return false;
        } else if (favAppArray.contains(favModel)) {
            return true;
        } else {
            return false;
        }
    }
}
