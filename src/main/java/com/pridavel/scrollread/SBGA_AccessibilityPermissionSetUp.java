/*
 * Walks the user through two grants before the main screen: drawing over other apps, then this
 * app's accessibility service. A button click checks the overlay grant first and opens its
 * settings page with request 103. Returning from there leads to the accessibility dialog, which
 * opens accessibility settings with request 105. onResume checks the service each time the
 * activity comes to the front and, once it is on, starts SBGA_MainActivity and finishes. Both
 * dialog methods store their dialog in the shared alert field, which onActivityResult dismisses.
 * On API levels below 23 the button does nothing.
 */
package com.pridavel.scrollread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pridavel.scrollread.notification.SBGA_NotificationAccessibilityService;
import com.pridavel.scrollread.sbga_activitiesonoff.SBGA_MainActivity;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;
import com.pridavel.scrollread.sbga_util.SBGA_OnSingleClickListener;

public class SBGA_AccessibilityPermissionSetUp extends AppCompatActivity
{
    TextView accessibilityServiceBtn;
    /**
     * Holds whichever dialog was built last. Each dialog method overwrites it, so dismissal only
     * reaches the most recent one.
     */
    private AlertDialog alert;
    Context mContext;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sbga_activity_accessiblity_permssion_set_up);

        editor = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE).edit();
        initialization();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This also runs when the user comes back from a settings screen, so turning the service
        // on there is what moves the flow to the main screen without any callback.
        if (SBGA_AppUtil.isAccessibilityServiceEnabled(this, SBGA_NotificationAccessibilityService.class))
        {
            Intent i = new Intent(this, SBGA_MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("FROM", "SplashScreen");
            startActivity(i);
            // Removing this activity means Back from the main screen does not return to the setup
            // page.
            finish();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Only "go to settings" leads anywhere,
     * and cancel just closes it.
     */
    private void accessibilityPermissionDialog()
    {

        // ************** Show Accessibility Permission Dialog *****************
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.accessibility_permission));

        builder.setMessage(getResources().getString(R.string.perm_msg_enableAccessibility))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.perm_dialog_go_to_settings), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The application context is only used for package lookups and the toast.
                        // startActivityForResult still runs on this activity, so the result comes
                        // back to onActivityResult.
                        accessibilityRedirect(getApplicationContext());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.perm_dialog_cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int i)
                    {
                        dialog.cancel();
                    }
                });

        alert = builder.create();
        // Dialog buttons only exist once the dialog is shown, so recolouring them has to wait for
        // the show callback.
        alert.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.material_deep_teal_500));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.material_deep_teal_500));
            }
        });
        alert.show();
    }

    /**
     * Same pattern as the accessibility dialog. The positive button opens the overlay-permission
     * settings page instead, and its result comes back under request code 103.
     */
    private void overlayPermissionDialog()
    {

        // ************** Show Overlay Permission Dialog *****************
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.overlay_permission));

        builder.setMessage(getResources().getString(R.string.perm_msg_enableOverlayLegacyPermission))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.perm_dialog_go_to_settings), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The "package:" URI limits the settings page to this app's own overlay
                        // entry.
                        Intent mIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                        startActivityForResult(mIntent, 103);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.perm_dialog_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int i)
                    {
                        dialog.cancel();
                    }
                });

        alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.material_deep_teal_500));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.material_deep_teal_500));
            }
        });
        alert.show();
    }

    /**
     * Builds one settings intent and launches it with request code 105. A vendor-specific action
     * is tried first, then the standard accessibility settings action. If neither resolves to an
     * activity, a toast is shown and nothing is launched.
     */
    public void accessibilityRedirect(Context context)
    {
        Intent gotoServiceSettingsIntent;

        // Prefer Samsung's installed-service screen, fall back to the generic accessibility settings
        gotoServiceSettingsIntent = new Intent("com.samsung.accessibility.installed_service");
        if (gotoServiceSettingsIntent.resolveActivity(context.getPackageManager()) == null)
        {
            gotoServiceSettingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);

            if (gotoServiceSettingsIntent.resolveActivity(context.getPackageManager()) == null)
            {
                Toast.makeText(context, "Missing Accessibility Service", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Flattened component name "package/class", e.g.
        // "com.pridavel.scrollread/com.pridavel.scrollread.notification.SBGA_NotificationAccessibilityService".
        String serviceName = context.getPackageName() + "/" + SBGA_NotificationAccessibilityService.class.getName();

        // The same component name goes in both as a top-level extra and inside a nested Bundle
        // under the show-fragment-args key.
        Bundle bundle = new Bundle();
        bundle.putString(":settings:fragment_args_key", serviceName);

        gotoServiceSettingsIntent.putExtra(":settings:fragment_args_key", serviceName);
        gotoServiceSettingsIntent.putExtra(":settings:show_fragment_args", bundle);
        startActivityForResult(gotoServiceSettingsIntent, 105);
    }

    /**
     * Request 103 with RESULT_OK closes the dialog and chains straight to the accessibility
     * dialog. Request 105 with RESULT_OK only closes the dialog. Every other combination, such as
     * 103 with a non-OK result, falls to the last branch. Only that branch forwards to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK && requestCode == 103)
        {
            if (alert != null)
                alert.dismiss();
            accessibilityPermissionDialog();
        }
        else if (resultCode == RESULT_OK && requestCode == 105)
        {
            if (alert != null)
                alert.dismiss();
        }
        else
        {
            // Any other return, e.g. back from overlay settings: if overlay is now granted, go on
            // to the accessibility step without another button press, unless that is on already.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // For example, if the user grants overlay but backs out without an OK result, the
                // accessibility dialog still appears. If the service is already on, nothing is
                // shown here and onResume handles the move on.
                if (SBGA_AppUtil.isOverlayPermissionEnabled(this)
                        && !SBGA_AppUtil.isAccessibilityServiceEnabled(this, SBGA_NotificationAccessibilityService.class))
                    accessibilityPermissionDialog();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends a broadcast on a fixed action string. The extras carry the main activity's class name
     * as the sender and the given hide/show value unchanged, so receivers of that action decide
     * what the value means.
     */
    public void sendToAccessibilityService(String floating_view_hide_or_show)
    {
        Intent intent = new Intent("com.pridavel.forreader.UPDATE_FLOATING_VIEW");
        intent.putExtra("COME_FROM_WITCH_ACTIVITY", SBGA_MainActivity.class.getName());
        intent.putExtra("FLOATING_VIEW_HIDE_OR_SHOW", floating_view_hide_or_show);
        sendBroadcast(intent);
    }

    /**
     * Has to run after setContentView in onCreate, because findViewById needs the inflated layout.
     */
    private void initialization()
    {
        mContext = this;

        accessibilityServiceBtn = findViewById(R.id.accessibility_service_btn);
        clickListeners();
    }

    private void clickListeners()
    {
        accessibilityServiceBtn.setOnClickListener(btnAccessibilityService());
    }

    // *************** Accessibility service setUp Button Click ********************
    private View.OnClickListener btnAccessibilityService()
    {
        return new SBGA_OnSingleClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                // Overlay is checked first, so the accessibility dialog is only offered once
                // overlay is granted. If both are granted, the click does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (!SBGA_AppUtil.isOverlayPermissionEnabled(SBGA_AccessibilityPermissionSetUp.this))
                    {
                        overlayPermissionDialog();
                    }
                    else
                    {
                        if (!SBGA_AppUtil.isAccessibilityServiceEnabled(SBGA_AccessibilityPermissionSetUp.this, SBGA_NotificationAccessibilityService.class))
                        {
                            accessibilityPermissionDialog();
                        }
                    }
                }
            }
        };
    }
}
