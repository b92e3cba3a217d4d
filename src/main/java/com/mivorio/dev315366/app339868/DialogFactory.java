package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Builds the dialog the screens' onCreateDialog gives id 0: the About box, with the application's
 * name and version.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static Dialog create(Activity activity) {
        String version = "";

        try {
            String name = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
            if (name != null) {
                version = name;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // The running package is always installed; an empty version is shown otherwise.
        }

        return new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
