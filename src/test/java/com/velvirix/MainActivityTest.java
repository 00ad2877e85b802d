/*
 * Robolectric tests of the main screen. Its list is expected to hold the fixed rows Custom, All
 * and Popular, followed by one row for each category. The tests also cover the change log shown on
 * first start, search, the email request for a new category and the change log menu item.
 */
package com.velvirix;

import static com.velvirix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.auto.liker.free.fbuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startListsFixedEntriesThenEachCategoryOnceAndOpensTheTappedOne() throws Exception {
        MainActivity main = startApp();
        ListView list = main.findViewById(R.id.list);
        assertEquals(Arrays.asList("Custom", "All", "Popular", "Food", "Travel", "Sport", "Nature"), rows(list));
        // The expected action bar title starts with two spaces.
        assertEquals("  Hashtags", main.getSupportActionBar().getTitle());

        assertTrue(tapAndFollow(main, list, 0) instanceof Custom);
        // Tapping row 3 only records a start request, and the test checks its class and its
        // "category" extra without building the activity.
        tap(list, 3);
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(Category.class.getName(), category.getComponent().getClassName());
        assertEquals("Food", category.getStringExtra("category"));
    }

    @Test
    public void firstStartShowsTheNewChangesOnce() {
        startApp();
        assertTrue(changeLogDialog().isShowing());
        // The first start is expected to show only the newest changes, which include Version 1.2.
        assertTrue(changeLog().contains("Version 1.2"));
        acceptChangeLog();

        startApp();
        // getShownDialogs counts every dialog shown during the test, so a count of 1 means that
        // the second start showed no change log once its version was accepted.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void searchFiltersCategoriesAndAnEmptyQueryBringsThemBack() throws Exception {
        MainActivity main = startApp();
        MenuBuilder menu = menu(main);
        // Search is chosen as a user would open it before typing.
        choose(main, menu, R.id.search);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        ListView list = main.findViewById(R.id.list);

        search.setQuery("oo", false);
        // Only Food contains "oo". Football is a tag, not a category.
        assertEquals(Arrays.asList("Food"), rows(list));
        Category food = tapAndFollow(main, list, 0);
        assertEquals("Food", food.getTitle());

        search.setQuery("", false);
        // 7 rows are the 3 fixed entries plus the 4 categories.
        assertEquals(7, rows(list).size());
    }

    @Test
    public void requestCategorySendsAnEmailToSupport() {
        MainActivity main = startApp();
        choose(main, menu(main), R.id.request_category);
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(main.getString(R.string.support_email), email.getDataString());
        assertEquals("Request category", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void changelogMenuShowsTheFullLog() {
        MainActivity main = startApp();
        // OK is pressed on the first-start log first, so that the dialog checked afterwards is the
        // full log opened from the menu.
        acceptChangeLog();
        choose(main, menu(main), R.id.changelog);
        assertTrue(changeLogDialog().isShowing());
        assertTrue(changeLog().contains("Version 1.0"));
    }
}
