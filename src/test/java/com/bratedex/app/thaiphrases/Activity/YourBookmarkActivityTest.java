/*
 * Exercises the bookmarks screen under Robolectric. It checks which phrases the screen lists and
 * in which language, and clearing every bookmark behind a confirm dialog. It also checks the
 * bottom options and back buttons, and a round trip to the phrase pager, where the flag is turned
 * off and on. Each test opens the screen from start-screen row 0 through Screens and drains the
 * main looper before reading list rows after a change. Clearing is also checked in the flagged
 * review list, and flag changes made on the pager appear in the bookmark list after a pause and
 * resume.
 */
package com.bratedex.app.thaiphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bratedex.app.thaiphrases.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YourBookmarkActivityTest {

    /**
     * getChildAt indexes visible child views, so this matches a list position only while the first
     * row sits at the top.
     */
    static String row(YourBookmarkActivity bookmarks, int position) {
        ListView list = bookmarks.findViewById(R.id.listView2);
        return ((TextView) list.getChildAt(position).findViewById(R.id.phraseText)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsFlaggedPhrasesAsTheOptionsSay() {
        YourBookmarkActivity bookmarks = Screens.open(YourBookmarkActivity.class, Screens.BOOKMARKS, 0);
        assertEquals("Bookmarks", ((TextView) bookmarks.findViewById(R.id.titleTextView)).getText().toString());
        // The five bookmarked phrases in list order, shown in Thai by default.
        String[] thai = {"ขอบคุณ", "ไม่ใช่", "ราคาเท่าไหร่", "ฉันไม่เข้าใจ", "ไปสนามบิน"};
        assertEquals(thai.length, bookmarks.cursorAdapter.getCount());
        for (int i = 0; i < thai.length; i++) {
            assertEquals(thai[i], row(bookmarks, i));
        }

        // Each entry is a menu title, the toast it shows and the expected text of row 0; the
        // entry's index is the value saved under pref_display_lang.
        String[][] options = {{"Display transcript", "Display transcript", "khop khun"},
                {"Display English", "Display English", "Thank you"}, {"Display Thai", "Display Thai", "ขอบคุณ"}};
        for (int mode = 0; mode < options.length; mode++) {
            bookmarks.findViewById(R.id.optionsButton3).performClick();
            // The item chosen in the previous round must still be checked: (mode + 2) % 3 gives 2,
            // 0, 1, so at mode 0 the default "Display Thai" is the checked one.
            assertTrue(Screens.popupItem(options[(mode + 2) % 3][0]).isChecked());
            Screens.clickPopupItem(options[mode][0]);
            assertEquals(options[mode][1], ShadowToast.getTextOfLatestToast());
            assertEquals(mode, PreferenceManager.getDefaultSharedPreferences(bookmarks).getInt("pref_display_lang", -1));
            // Drains the looper so the rows show the new language before row 0 is read.
            idle();
            assertEquals(options[mode][2], row(bookmarks, 0));
        }
    }

    @Test
    public void deleteAllAsksThenClearsEveryBookmark() {
        YourBookmarkActivity bookmarks = Screens.open(YourBookmarkActivity.class, Screens.BOOKMARKS, 0);
        bookmarks.findViewById(R.id.deleteAllButton).performClick();
        // The negative button cancels, so all five bookmarks remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(5, bookmarks.cursorAdapter.getCount());

        bookmarks.findViewById(R.id.deleteAllButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to clear every bookmark?", shadowOf(dialog).getMessage().toString());
        // Confirming clears every bookmark and shows the empty view; the flagged review list
        // opened afterwards hides its list, so both screens read the same flags.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, bookmarks.cursorAdapter.getCount());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.emptytTextView).getVisibility());
        assertEquals(View.GONE, Screens.open(ReviewPhraseActivity.class, Screens.FLAGGED, Screens.REVIEW)
                .findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void bottomMenuHidesBannerScrollsAndBackReturnsOk() {
        YourBookmarkActivity bookmarks = Screens.open(YourBookmarkActivity.class, Screens.BOOKMARKS, 0);
        View banner = bookmarks.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The options button hides the banner while its popup is open; picking an item shows a
        // toast and brings the banner back.
        bookmarks.findViewById(R.id.bottom_options).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        Screens.clickPopupItem("Scroll to last position");
        assertEquals("Scroll to last", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Back sets RESULT_OK and finishes the screen.
        bookmarks.findViewById(R.id.bottom_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bookmarks).getResultCode());
        assertTrue(bookmarks.isFinishing());
    }

    @Test
    public void phraseScreenSetsAndClearsTheBookmark() {
        ActivityController<YourBookmarkActivity> controller = Screens.start(YourBookmarkActivity.class, Screens.BOOKMARKS, 0);
        YourBookmarkActivity bookmarks = controller.get();
        ListView list = bookmarks.findViewById(R.id.listView2);
        // Tapping row 1 starts the pager for result with request code 100. The intent carries
        // VERB_ID 5, REQUEST_FROM 1 and LISTPOSITION 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(bookmarks).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        Intent intent = started.intent;
        assertEquals(5, intent.getIntExtra("VERB_ID", 0));
        assertEquals(1, intent.getIntExtra("REQUEST_FROM", 0));
        assertEquals(1, intent.getIntExtra("LISTPOSITION", 0));

        // The pager is built from that same intent, so it shows the tapped phrase with its flag
        // set.
        ShowPhraseActivityViewpager phrase = Robolectric.buildActivity(ShowPhraseActivityViewpager.class, intent).setup().get();
        assertEquals("ไม่ใช่", ((TextView) phrase.findViewById(R.id.phraseThai)).getText().toString());
        assertEquals("No", ((TextView) phrase.findViewById(R.id.phraseOther)).getText().toString());
        assertEquals("mai chai", ((TextView) phrase.findViewById(R.id.phraseTranscript)).getText().toString());
        ImageButton flag = phrase.findViewById(R.id.buttonToggleFlag);
        assertEquals(R.drawable.ic_flag_remember, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // Unflagging removes the phrase from the list once the bookmarks screen pauses and
        // resumes: four rows remain, and the next phrase moves up to row 1.
        flag.performClick();
        assertEquals(R.drawable.ic_flag_unmark, shadowOf(flag.getDrawable()).getCreatedFromResId());
        controller.pause().resume();
        idle();
        assertEquals(4, bookmarks.cursorAdapter.getCount());
        assertEquals("ราคาเท่าไหร่", row(bookmarks, 1));

        // Flagging again puts the phrase back at row 1 after the next pause and resume.
        flag.performClick();
        controller.pause().resume();
        idle();
        assertEquals("ไม่ใช่", row(bookmarks, 1));
        // The pager's back button finishes only the pager, leaving the bookmarks screen running.
        phrase.findViewById(R.id.backbutton).performClick();
        assertTrue(phrase.isFinishing());
        assertFalse(bookmarks.isFinishing());
    }
}
