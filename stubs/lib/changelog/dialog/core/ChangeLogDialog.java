/*
 * Replacement for the change log library that the screens call, written for this app: not that
 * library. It reads the app's change log from res/raw/changelog, one change a line as
 * "versionCode versionName change", and keeps the newest version code that the user has seen in
 * the app's SharedPreferences.
 */
package lib.changelog.dialog.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import java.util.Scanner;

public class ChangeLogDialog {
    private static final String LAST_SEEN = "lastSeenVersionCode";

    private final Context context;
    private final SharedPreferences prefs;
    private int newestVersionCode;

    public ChangeLogDialog(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ChangeLog", Context.MODE_PRIVATE);
    }

    public boolean hasUnseenChanges() {
        return changesSince(prefs.getInt(LAST_SEEN, 0)).length() > 0;
    }

    /** The changes newer than the last seen version; they count as seen from now on. */
    public AlertDialog getNewChangesDialog() {
        String changes = changesSince(prefs.getInt(LAST_SEEN, 0));
        prefs.edit().putInt(LAST_SEEN, newestVersionCode).apply();
        return dialog("What's new", changes);
    }

    public AlertDialog getFullChangesDialog() {
        return dialog("Change log", changesSince(0));
    }

    private String changesSince(int versionCode) {
        int id = context.getResources().getIdentifier("changelog", "raw", context.getPackageName());
        Scanner in = new Scanner(context.getResources().openRawResource(id), "UTF-8");
        StringBuilder text = new StringBuilder();
        String version = null;
        while (in.hasNextInt()) {
            int code = in.nextInt();
            String name = in.next();
            String change = in.nextLine().trim();
            newestVersionCode = Math.max(newestVersionCode, code);
            if (code <= versionCode) {
                continue;
            }
            if (!name.equals(version)) {
                text.append(version == null ? "" : "\n").append("Version ").append(name).append('\n');
                version = name;
            }
            text.append("\u2022 ").append(change).append('\n');
        }
        in.close();
        return text.toString();
    }

    private AlertDialog dialog(String title, String changes) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(changes)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
