/*
 * Plain data holder for one installed app, whose identity is its package name alone.
 */
package com.pridavel.scrollread.models;

/**
 * An installed app as the lists show and store it. Two models of one package are equal, so the
 * stored list finds an app by its package name.
 */
public class SBGA_DeviceApplicationsModel {
    private String appName;
    private String appPackageName;
    private int appIcon;
    private boolean checked;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        // Only the package name counts; name, icon and checked state are ignored, so a checked and
        // an unchecked copy of one app are equal.
        return o instanceof SBGA_DeviceApplicationsModel
                && String.valueOf(appPackageName).equals(((SBGA_DeviceApplicationsModel) o).appPackageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so equal models always share a hash and the
        // model works as a hash key.
        return String.valueOf(appPackageName).hashCode();
    }
}
