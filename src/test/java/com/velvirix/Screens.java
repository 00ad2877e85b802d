/*
 * Helpers shared by the Robolectric tests to drive activities as a user does. startApp builds
 * MainActivity. tap clicks a row, and the activity only records the start it asks for. follow
 * reads that request from the activity's shadow and builds the requested activity itself, since
 * Robolectric does not start it. menu and choose build and fire the options menu, while dialog,
 * answer and message work on the dialog shown last.
 */
package com.velvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.auto.liker.free.fbuk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Drives the screens as a user does: starts, taps rows, menu items and buttons. */
final class Screens {
    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity startApp() {
        // The launcher intent of the package is used, as a home screen would. setup() runs create,
        // start, post-create and resume.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Starts the app and opens the screen of the main list's row at position. */
    static <T extends Activity> T openFromMain(int position) throws ClassNotFoundException {
        MainActivity main = startApp();
        return tapAndFollow(main, (ListView) main.findViewById(R.id.list), position);
    }

    /** Starts the activity that the screen asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The unchecked cast is only checked at the caller, so a wrong T fails there with
        // ClassCastException. If the screen asked for no start, next is null and this throws.
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come from each adapter item's toString rather than from the drawn views, so
            // they follow whatever filter the adapter applies.
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    static void tap(ListView list, int position) {
        // getView is called with no convertView, so the click listener receives a real row view.
        // The row id passed is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static <T extends Activity> T tapAndFollow(Activity from, ListView list, int position) throws ClassNotFoundException {
        tap(list, position);
        return follow(from);
    }

    static MenuBuilder menu(Activity activity) {
        // Every call builds a fresh MenuBuilder and fills it through onCreateOptionsMenu, so items
        // should be found in a menu of the same activity.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static void choose(Activity activity, MenuBuilder menu, int itemId) {
        MenuItem item = menu.findItem(itemId);
        // The handler is called directly, bypassing the action bar, and its boolean is ignored.
        activity.onOptionsItemSelected(item);
    }

    static void press(Activity activity, String buttonText) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, buttonText, View.FIND_VIEWS_WITH_TEXT);
        // This clicks the first view in the window whose text matches buttonText, and throws if
        // none matches.
        found.get(0).performClick();
    }

    static AlertDialog dialog() {
        // The cast expects a support AlertDialog. The change log is a framework dialog, and
        // changeLogDialog reads it instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; its listener runs from the main looper. */
    static void answer(int which) {
        dialog().getButton(which).performClick();
        // Idling the main looper runs the work the click posted, so its effects are visible before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The change log dialog shown last: the library's, a framework AlertDialog. */
    static android.app.AlertDialog changeLogDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses OK on the change log dialog, which marks its version as seen. */
    static void acceptChangeLog() {
        changeLogDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The HTML that the change log dialog shows in its web view. */
    static String changeLog() {
        // The dialog's view is a WebView, and its shadow keeps the data last given to
        // loadDataWithBaseURL.
        return shadowOf((WebView) shadowOf(changeLogDialog()).getView()).getLastLoadDataWithBaseURL().data;
    }
}
