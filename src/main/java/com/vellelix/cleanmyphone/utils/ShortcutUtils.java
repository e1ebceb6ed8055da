/*
 * Builds the launcher broadcast that installs a shortcut, named from a string resource and drawn
 * with a drawable resource of this app.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Asks the launcher for a home-screen shortcut that starts the given intent.
 */
public class ShortcutUtils {
    public static void createShortcut(Context context, Intent target, int iconRes, int nameRes) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameRes));
        // A duplicate flag of false asks launchers that honour it not to add a second shortcut
        // with the same name.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconRes));
        // Sent as a broadcast, so nothing reports back whether any launcher accepted it.
        context.sendBroadcast(shortcut);
    }
}
