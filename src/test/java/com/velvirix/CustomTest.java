/*
 * Robolectric tests of the Custom screen, which keeps lists made by the user, and of its Edit
 * screen. The lists live in an app-private file named by R.string.custom_file, with one line per
 * list holding the name and then its hashtags, all separated by spaces. The helpers write this
 * file before a screen opens and read it back afterwards to check what the screens saved. Custom
 * is row 0 of the main list, and each test opens it through a fresh start of the app.
 */
package com.velvirix;

import static com.velvirix.Screens.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.auto.liker.free.fbuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomTest {
    /**
     * Replaces the whole file named by the string resource fileName with text, since mode 0 is
     * MODE_PRIVATE and does not append. getBytes uses the platform default charset.
     */
    private static void write(int fileName, String text) throws Exception {
        try (FileOutputStream out = app().openFileOutput(app().getString(fileName), 0)) {
            out.write(text.getBytes());
        }
    }

    /**
     * Reads the whole file back as one string and throws if the file does not exist.
     */
    private static String read(int fileName) throws Exception {
        return new String(Files.readAllBytes(app().getFileStreamPath(app().getString(fileName)).toPath()));
    }

    private static Custom open() throws Exception {
        return openFromMain(0);
    }

    private static ListView list(Custom custom) {
        return custom.findViewById(R.id.list);
    }

    /**
     * Opens the add dialog from the menu, types the name into the first child of the dialog's
     * R.id.custom view and confirms with the positive button, so it relies on the EditText being
     * that first child.
     */
    private static void add(Custom custom, String name) {
        choose(custom, menu(custom), R.id.add);
        ((EditText) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0)).setText(name);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aFirstStartWritesTheExampleList() throws Exception {
        // With no file present, the first start is expected to create the file with one Example
        // list.
        assertEquals(Arrays.asList("Example"), rows(list(open())));
        assertEquals("Example #love #instagood #photooftheday\n", read(R.string.custom_file));
    }

    @Test
    public void aFileInTheOldFormatIsConvertedFirst() throws Exception {
        // In the old format, a count line (here 2) is followed by a name line and a hashtag line
        // for each list. After conversion, "My list" is expected to become "My_list", each list is
        // expected to take one "name tags" line, and the old file is expected to be deleted.
        write(R.string.old_custom_file, "2\nMy list\n#a #b\nTrip\n#c\n");
        assertEquals(Arrays.asList("My_list", "Trip"), rows(list(open())));
        assertEquals("My_list #a #b\nTrip #c\n", read(R.string.custom_file));
        assertFalse(app().getFileStreamPath(app().getString(R.string.old_custom_file)).exists());
    }

    @Test
    public void addTakesANewNameAndRefusesAnEmptyOneOrOneAlreadyThere() throws Exception {
        Custom custom = open();
        // The space in the name becomes an underscore, and the new list is added after Example.
        add(custom, "Summer trip");
        assertEquals(Arrays.asList("Example", "Summer_trip"), rows(list(custom)));

        // A name of only a space counts as empty. "example" is refused as a duplicate of
        // "Example", so the check ignores case. Neither refusal changes the list.
        add(custom, " ");
        assertEquals(custom.getString(R.string.name_empty_error), ShadowToast.getTextOfLatestToast());
        add(custom, "example");
        assertEquals(custom.getString(R.string.custom_already_present), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Example", "Summer_trip"), rows(list(custom)));
    }

    @Test
    public void sortOrdersTheListsAndIsKeptForTheNextStart() throws Exception {
        write(R.string.custom_file, "Zoo #z\napple #a\nBanana #b\n");
        Custom custom = open();
        choose(custom, menu(custom), R.id.sort);
        // Position 2 of the sort dialog is expected to sort in descending order, ignoring case,
        // which turns Zoo, apple, Banana into Zoo, Banana, apple. Plain String order would put
        // "apple" after both capitalised names.
        dialog().getListView().performItemClick(null, 2, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Zoo", "Banana", "apple"), rows(list(custom)));

        // A new start reads the file again and still shows the descending order, so the sort
        // choice has to be stored. Position 1 then sorts in ascending order, ignoring case.
        custom = open();
        assertEquals(Arrays.asList("Zoo", "Banana", "apple"), rows(list(custom)));
        choose(custom, menu(custom), R.id.sort);
        dialog().getListView().performItemClick(null, 1, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("apple", "Banana", "Zoo"), rows(list(custom)));
    }

    @Test
    public void searchNarrowsTheListsAndDeleteAllEmptiesThemAfterAWarning() throws Exception {
        write(R.string.custom_file, "Zoo #z\napple #a\nBanana #b\n");
        Custom custom = open();
        SearchView search = (SearchView) menu(custom).findItem(R.id.search).getActionView();
        // "AN" matches only Banana: it is found in Banana, ignoring case, but not in Zoo or apple.
        search.setQuery("AN", false);
        assertEquals(Arrays.asList("Banana"), rows(list(custom)));
        assertEquals("Banana", tapAndFollow(custom, list(custom), 0).getTitle());
        // Adding a list while the query "AN" is still set is expected to show every list again in
        // file order, with Zoo at row 0. Clearing the query then leaves 4 rows.
        add(custom, "Cherry");
        assertEquals("Zoo", tapAndFollow(custom, list(custom), 0).getTitle());
        search.setQuery("", false);
        assertEquals(4, rows(list(custom)).size());

        choose(custom, menu(custom), R.id.delete_all);
        assertEquals(custom.getString(R.string.delete_warning), message(dialog()));
        // Here the neutral button confirms the warning, and the file is expected to be emptied
        // rather than deleted.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Collections.emptyList(), rows(list(custom)));
        assertEquals("", read(R.string.custom_file));
    }

    @Test
    public void editShowsSavesAndDeletesAListAndCustomShowsTheChange() throws Exception {
        // The list "Empty" is a name with no hashtags.
        write(R.string.custom_file, "Example #a\nEmpty\nTrip #b #c\n");
        MainActivity main = startApp();
        ListView mainList = main.findViewById(R.id.list);
        tap(mainList, 0);
        // Custom is built by hand from the started intent rather than through tapAndFollow, so
        // that its controller stays available for the pause and resume below.
        ActivityController<Custom> customScreen = Robolectric.buildActivity(Custom.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        Edit trip = tapAndFollow(customScreen.get(), list(customScreen.get()), 2);
        // Custom is paused while Edit is in front, as the system would do, so that resuming it
        // later has to reload the file.
        customScreen.pause();
        EditText field = trip.findViewById(R.id.testo);
        // Edit shows only the hashtags of the list, without its name.
        assertEquals("#b #c", field.getText().toString());

        MenuBuilder menu = menu(trip);
        // add_hashtag is expected to append " #" to the field's text.
        choose(trip, menu, R.id.add_hashtag);
        assertEquals("#b #c #", field.getText().toString());
        field.setText("#d");
        // Saving rewrites only Trip's line and keeps the other lines and their order.
        choose(trip, menu, R.id.save);
        assertEquals("Example #a\nEmpty\nTrip #d\n", read(R.string.custom_file));
        assertEquals(trip.getString(R.string.hashtags_saved), ShadowToast.getTextOfLatestToast());

        choose(trip, menu, R.id.delete);
        // The neutral button confirms the delete, which is expected to finish Edit and remove
        // Trip's line.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(trip.isFinishing());
        assertEquals("Example #a\nEmpty\n", read(R.string.custom_file));
        customScreen.resume();
        assertEquals(Arrays.asList("Example", "Empty"), rows(list(customScreen.get())));
    }

    @Test
    public void editCopiesAsksForARatingOnTheThirdCopyAndReportsAMissingApp() throws Exception {
        Custom custom = open();
        Edit example = tapAndFollow(custom, list(custom), 0);
        // This counts the dialogs already shown, such as the first-start change log, so that only
        // dialogs shown later are compared.
        int before = ShadowDialog.getShownDialogs().size();
        press(example, "Copy");
        press(example, "Copy");
        assertEquals(before, ShadowDialog.getShownDialogs().size());
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        // The clipboard holds the hashtags of Example without its name.
        assertEquals("#love #instagood #photooftheday", clipboard.getPrimaryClip().getItemAt(0).getText());
        press(example, "Copy");
        assertEquals(example.getString(R.string.rating), message(dialog()));

        press(example, "Twitter");
        // Edit uses R.string.app_not_installed, while Tags uses the separate resource
        // application_not_installed.
        assertEquals(example.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editBringsBackLostHashtagsOnResume() throws Exception {
        write(R.string.custom_file, "Trip #b #c\n");
        ActivityController<Edit> controller = Robolectric.buildActivity(Edit.class,
                new Intent(app(), Edit.class).putExtra("custom", "Trip")).setup();
        EditText field = controller.get().findViewById(R.id.testo);
        controller.pause();
        field.setText("");
        // Resuming is expected to reload the hashtags from the file when the field has been
        // emptied while paused.
        controller.resume();
        assertEquals("#b #c", field.getText().toString());
        assertEquals("Trip", controller.get().getTitle());
    }
}
