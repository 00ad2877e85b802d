/*
 * Robolectric tests of the Category screen, which is reached from the main list, where row 1 is
 * All, row 2 is Popular, row 3 is Food and row 5 is Sport. Each test starts the app afresh through
 * Screens.openFromMain. It then reads the screen's rows, taps one and follows the Tags screen it
 * asks for, or drives the options menu.
 */
package com.velvirix;

import static com.velvirix.Screens.*;
import static org.junit.Assert.*;

import android.support.v4.app.NavUtils;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.auto.liker.free.fbuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    /**
     * Category's list uses the framework id android.R.id.list, not the app's R.id.list that
     * MainActivity and Custom use.
     */
    private static ListView list(Category category) {
        return category.findViewById(android.R.id.list);
    }

    @Test
    public void categoryListsItsTagsAndATagShowsItsHashtags() throws Exception {
        Category food = openFromMain(3);
        assertEquals("Food", food.getTitle());
        assertEquals(Arrays.asList("Pizza", "Sushi", "Coffee"), rows(list(food)));

        // Row 1 of Pizza, Sushi, Coffee is Sushi, and tapAndFollow builds the Tags activity that
        // the tap asked for.
        Tags sushi = tapAndFollow(food, list(food), 1);
        assertEquals("Sushi", sushi.getTitle());
        // In Tags, the view under android.R.id.list is a TextView that holds every hashtag of the
        // tag on one space-separated line.
        assertEquals("#sushi #japanesefood #sashimi #maki #foodporn",
                ((TextView) sushi.findViewById(android.R.id.list)).getText().toString());
    }

    @Test
    public void allSortsEveryTagAndPopularTakesThePopularLines() throws Exception {
        // All is expected in alphabetical order across every category, while Popular keeps its own
        // order, Love before Friends before Selfie.
        assertEquals(Arrays.asList("Beach", "Coffee", "Flowers", "Football", "Friends", "Love", "Mountains",
                "Pizza", "Running", "Selfie", "Sunset", "Sushi", "Yoga"), rows(list(Screens.<Category>openFromMain(1))));
        assertEquals(Arrays.asList("Love", "Friends", "Selfie"), rows(list(Screens.<Category>openFromMain(2))));
    }

    @Test
    public void searchFiltersTagsAndOpensTheOneShown() throws Exception {
        Category sport = openFromMain(5);
        MenuBuilder menu = menu(sport);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();

        // The filter must ignore case, since the query "RUN" is expected to match Running.
        search.setQuery("RUN", false);
        assertEquals(Arrays.asList("Running"), rows(list(sport)));
        // The tap goes to position 0 of the filtered adapter, which now holds only Running.
        assertEquals("Running", tapAndFollow(sport, list(sport), 0).getTitle());

        search.setQuery("", false);
        assertEquals(Arrays.asList("Football", "Running", "Yoga"), rows(list(sport)));
    }

    @Test
    public void upGoesToMainAndTheMenuShowsTheFullChangeLog() throws Exception {
        Category food = openFromMain(3);
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(food).getComponent().getClassName());
        assertTrue(food.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

        // The first-start change log is still open from openFromMain, so pressing OK on it here
        // comes before the menu opens the full log, which also has the older Version 1.0 entry.
        acceptChangeLog();
        choose(food, menu(food), R.id.changelog);
        assertTrue(changeLogDialog().isShowing());
        assertTrue(changeLog().contains("Version 1.0"));
    }
}
