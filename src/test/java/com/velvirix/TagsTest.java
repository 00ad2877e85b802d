/*
 * Robolectric tests of the Tags screen, which shows the hashtags of a single tag. openLove reaches
 * Love as row 0 of Popular. The tests cover copying the hashtags to the clipboard and the rating
 * prompt that counts copies. They also cover the buttons that open social apps and the restoring
 * of the text on resume.
 */
package com.velvirix;

import static com.velvirix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.auto.liker.free.fbuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {
    private Tags openLove() throws Exception {
        Category popular = openFromMain(2);
        return tapAndFollow(popular, (ListView) popular.findViewById(android.R.id.list), 0);
    }

    /**
     * Presses Copy and returns the number of dialogs shown so far in the test, including the
     * first-start change log, so callers compare it against a baseline.
     */
    private static int dialogsAfterCopy(Tags tags) {
        press(tags, "Copy");
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void copyPutsTheHashtagsOnTheClipboardAndTheThirdCopyAsksForARating() throws Exception {
        Tags love = openLove();
        int before = ShadowDialog.getShownDialogs().size();
        assertEquals(before, dialogsAfterCopy(love));
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals("#love #instagood #photooftheday #happy #cute", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("Hashtags copied", ShadowToast.getTextOfLatestToast());
        assertEquals(before, dialogsAfterCopy(love));

        // Only the third copy is expected to show the rating dialog. Its positive button opens the
        // store page, and after that a fourth copy is expected to ask nothing.
        assertEquals(before + 1, dialogsAfterCopy(love));
        assertEquals(love.getString(R.string.rating), message(dialog()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.velvirix", shadowOf(love).getNextStartedActivity().getDataString());
        assertEquals(before + 1, dialogsAfterCopy(love));
    }

    @Test
    public void laterAsksAgainAfterTwoMoreCopiesAndNoThanksStopsAsking() throws Exception {
        Tags love = openLove();
        int before = ShadowDialog.getShownDialogs().size();
        dialogsAfterCopy(love);
        dialogsAfterCopy(love);
        assertEquals(before + 1, dialogsAfterCopy(love));
        // After the neutral answer, copies 4 and 5 show nothing and copy 6 asks again. After the
        // negative answer at copy 6, copy 7 is expected to show nothing.
        answer(DialogInterface.BUTTON_NEUTRAL);

        assertEquals(before + 1, dialogsAfterCopy(love));
        assertEquals(before + 1, dialogsAfterCopy(love));
        assertEquals(before + 2, dialogsAfterCopy(love));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before + 2, dialogsAfterCopy(love));
    }

    @Test
    public void aSocialAppOpensWhenInstalledElseAToastSaysItIsMissing() throws Exception {
        Tags love = openLove();
        press(love, "Facebook");
        assertEquals(love.getString(R.string.application_not_installed), ShadowToast.getTextOfLatestToast());
        // Robolectric's package manager has no Facebook package here, so the expected toast
        // appears and no activity is started.
        assertNull(shadowOf(love).getNextStartedActivity());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        // Registering the package makes Instagram count as installed. The started intent then
        // names a fixed activity class inside it.
        shadowOf(app().getPackageManager()).installPackage(instagram);
        press(love, "Instagram");
        Intent started = shadowOf(love).getNextStartedActivity();
        assertEquals("com.instagram.android.activity.MainTabActivity", started.getComponent().getClassName());
    }

    @Test
    public void lostHashtagsComeBackOnResume() throws Exception {
        ActivityController<Tags> controller = Robolectric.buildActivity(Tags.class,
                new Intent(app(), Tags.class).putExtra("subCategory", "Yoga")).setup();
        Tags yoga = controller.get();
        TextView hashtags = yoga.findViewById(android.R.id.list);
        controller.pause();
        hashtags.setText("");
        // Resuming is expected to put the hashtags back into a text view that was emptied while
        // paused.
        controller.resume();
        assertEquals("#yoga #meditation #namaste #yogi #wellness", hashtags.getText().toString());
    }
}
