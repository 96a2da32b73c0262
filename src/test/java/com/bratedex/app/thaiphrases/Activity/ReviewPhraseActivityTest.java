/*
 * Checks the review list screen under Robolectric. It covers the title and rows for a group, and
 * the phrase popup with its clip when a row is tapped. It also covers the display, audio and flag
 * toggles together with the preferences they save, the flagged-phrases variant, and filtering by
 * display mode. Screens opens each screen by tapping start-screen rows, so the intent is the one
 * the app builds. Clip playback is counted through a ShadowMediaPlayer create listener.
 */
package com.bratedex.app.thaiphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bratedex.app.thaiphrases.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewPhraseActivityTest {

    /**
     * Clicks a row with its position as both position and id, then drains the main looper so
     * posted work such as showing the popup finishes before the asserts.
     */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupListPopupAndToggles() {
        final int[] played = {0};
        // Row GROUP_1 + 1 is group 2, whose title covers phrases 11 to 20.
        ActivityController<ReviewPhraseActivity> controller = Screens.start(ReviewPhraseActivity.class, Screens.GROUP_1 + 1, Screens.REVIEW);
        // The listener is set after the screen opens, so only clips created by row taps are
        // counted; played is an array so the lambda can change it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0]++);
        ReviewPhraseActivity review = controller.get();
        assertEquals("Phrases (11 -> 20)", Screens.text(review, R.id.reviewTitleText));
        ListView list = review.findViewById(R.id.listview);
        assertEquals(10, list.getCount());
        assertEquals("ห้องน้ำอยู่ที่ไหน", ((TextView) list.getChildAt(0).findViewById(R.id.phraseText)).getText().toString());

        tapRow(list, 0);
        assertTrue(review.phraseDisplay.isShowing());
        assertEquals("Where is the toilet?", Screens.windowText(R.id.popupText));
        assertEquals("hong nam yoo tee nai", Screens.windowText(R.id.popupTranscript));
        assertEquals(1, played[0]);
        // A second tap while the popup is showing leaves its text and the play count unchanged.
        tapRow(list, 1);
        assertEquals("Where is the toilet?", Screens.windowText(R.id.popupText));
        assertEquals(1, played[0]);

        // Pausing dismisses the popup; resuming lets later taps open it again.
        controller.pause();
        assertFalse(review.phraseDisplay.isShowing());
        controller.resume();

        // The display toggle swaps the Thai icon for the English flag and saves false; the audio
        // toggle mutes and saves false under its own key.
        assertEquals(R.drawable.ic_th, Screens.image(review, R.id.buttonToggleDisplay));
        review.findViewById(R.id.buttonToggleDisplay).performClick();
        assertEquals(R.drawable.en_flag, Screens.image(review, R.id.buttonToggleDisplay));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(review).getBoolean("pref_PREF_DISPLAY_IN_REVIEWTH", true));
        assertEquals(R.drawable.ic_play, Screens.image(review, R.id.buttonToggleAudio));
        review.findViewById(R.id.buttonToggleAudio).performClick();
        assertEquals(R.drawable.ic_mute, Screens.image(review, R.id.buttonToggleAudio));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(review).getBoolean("PREF_AUDIO_ENABLE_IN_REVIEW", true));
        // With both toggles switched, tapping row 1 shows its Thai text and creates no player, so
        // the count stays 1.
        tapRow(list, 1);
        assertEquals("ราคาเท่าไหร่", Screens.windowText(R.id.popupText));
        assertEquals(1, played[0]);

        assertEquals(R.drawable.ic_flag_unmark, Screens.image(review, R.id.buttonToggleFlag));
        // Flagging turns the icon to remembered, and the first AppDatabase log line names value 1
        // and group 2.
        review.findViewById(R.id.buttonToggleFlag).performClick();
        assertEquals(R.drawable.ic_flag_remember, Screens.image(review, R.id.buttonToggleFlag));
        assertEquals("Review: value 1, group 2", ShadowLog.getLogsForTag("AppDatabase").get(0).msg);
    }

    @Test
    public void flaggedListHidesFlagAndMenu() {
        // The flagged list has its own title, hides the flag button and the mode menu, and holds
        // five rows.
        ReviewPhraseActivity review = Screens.open(ReviewPhraseActivity.class, Screens.FLAGGED, Screens.REVIEW);
        assertEquals("Flagged phrases", Screens.text(review, R.id.reviewTitleText));
        assertEquals(View.GONE, review.findViewById(R.id.buttonToggleFlag).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.buttonMenu).getVisibility());
        assertEquals(5, ((ListView) review.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void menuModesFilterOnRemembered() {
        ReviewPhraseActivity review = Screens.open(ReviewPhraseActivity.class, Screens.GROUP_1, Screens.REVIEW);
        ListView list = review.findViewById(R.id.listview);
        // Each entry is a menu title, the toast it shows and the expected row count. The entry's
        // index is the value saved under pref_display_typeTH, and the empty view's text takes the
        // title, e.g. mode 1 gives 7 rows.
        String[][] modes = {{"Remembered phrases", "Showing remembered phrases", "3"},
                {"Phrases to learn", "Showing phrases to learn", "7"}, {"All phrases", "Showing all phrases", "10"}};
        for (int mode = 0; mode < modes.length; mode++) {
            review.findViewById(R.id.buttonMenu).performClick();
            Screens.clickPopupItem(modes[mode][0]);
            assertEquals(modes[mode][1], ShadowToast.getTextOfLatestToast());
            assertEquals(mode, PreferenceManager.getDefaultSharedPreferences(review).getInt("pref_display_typeTH", -1));
            assertEquals(modes[mode][0], Screens.text(review, R.id.emptyReviewListText));
            assertEquals(Integer.parseInt(modes[mode][2]), list.getCount());
        }

        // Group 3 has no remembered phrase: the empty view shows.
        PreferenceManager.getDefaultSharedPreferences(review).edit().putInt("pref_display_typeTH", 0).apply();
        // Mode 0 was saved before opening group 3, which has no remembered phrase, so the list is
        // empty and the empty view is visible.
        ReviewPhraseActivity empty = Screens.open(ReviewPhraseActivity.class, Screens.GROUP_1 + 2, Screens.REVIEW);
        assertEquals(0, ((ListView) empty.findViewById(R.id.listview)).getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyReviewListText).getVisibility());
    }
}
