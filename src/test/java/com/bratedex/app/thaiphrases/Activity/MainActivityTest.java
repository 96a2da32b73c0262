/*
 * Checks the start list against the seeded database: five fixed rows and then one row per practice
 * row. Each fixed row must start its screen. Group rows, through the Review or Practice choice,
 * must pass the group and flag extras, and Screens.tap returns the intent that was started.
 */
package com.bratedex.app.thaiphrases.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.bratedex.app.thaiphrases.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import helper.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsEveryScreenAndGroupAndOpensThem() {
        MainActivity main = Screens.launcher();
        ListView list = main.findViewById(R.id.main_list);
        String[] rows = {"Bookmarks", "Record files", "Info", "Learn English", "Flagged phrases",
                "Group (1 -> 10)", "Group (11 -> 20)", "Group (21 -> 30)"};
        assertEquals(rows.length, list.getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], list.getItemAtPosition(i));
        }
        Class<?>[] screens = {YourBookmarkActivity.class, YourRecordFilesActivity.class, InfoActivity.class, AdsLearnEnglishActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), Screens.tap(main, i, 0).getComponent().getClassName());
        }

        // In the seeded table group 1 has flag 1.
        Intent review = Screens.tap(main, Screens.GROUP_1, Screens.REVIEW);
        assertEquals(ReviewPhraseActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(1, review.getIntExtra("group", -1));
        assertEquals(1, review.getIntExtra("flag", -1));
        // The flagged row is group 0, and no practice row matches it, so its flag is 0.
        Intent practice = Screens.tap(main, Screens.FLAGGED, Screens.PRACTICE);
        assertEquals(PracticeWithReview.class.getName(), practice.getComponent().getClassName());
        assertEquals(0, practice.getIntExtra("group", -1));
        assertEquals(0, practice.getIntExtra("flag", -1));

        // The flag is read from table practice when the row is tapped.
        AppDatabase.getInstance().updateFlag("practice", 1, 2);
        // GROUP_1 + 1 is group 2, whose flag was set just above.
        assertEquals(1, Screens.tap(main, Screens.GROUP_1 + 1, Screens.PRACTICE).getIntExtra("flag", -1));
    }
}
