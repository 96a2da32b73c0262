/*
 * Drives the review screen's auto-play under Robolectric. Each test opens a group through Screens,
 * picks items from the screen's popup menus, and then moves the paused main looper forward by set
 * amounts of virtual time. After each step it checks which list row is checked, what the phrase
 * popup shows, and the state of the play item. The timing figures add up as follows: the default 3
 * s interval, 1.1 s from highlighting a row to playing it, and the 500 ms clip that Screens gives
 * every media source. Together these make the 4600 ms step that playNextRow advances. The tests
 * cover saved menu settings, wrap-around, the end of a plain run, stops on focus loss or pause,
 * mode changes during a run, and the minimum row count.
 */
package com.bratedex.app.thaiphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;

import com.bratedex.app.thaiphrases.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReviewAutoPlayTest {

    /**
     * Start-screen row 7, two rows below Screens.GROUP_1 at row 5.
     */
    static final int GROUP_3 = Screens.GROUP_1 + 2;
    /**
     * The popup text each row of group 3 should show, indexed by list position.
     */
    static final String[] ROWS = {"To the airport", "Turn left", "Turn right"};

    /**
     * Taps the review menu button and returns the popup's Menu, so tests can read titles and
     * checked states by item index.
     */
    static Menu openMenu(ReviewPhraseActivity review) {
        review.findViewById(R.id.reviewMenuChoice).performClick();
        return review.popupMenu.getMenu();
    }

    /**
     * Runs only tasks posted to the paused main looper within this much virtual time; nothing
     * really sleeps.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The interval (3 s by default), then the 1.1 s from highlight to play, then its 500 ms clip. */
    static void playNextRow(ReviewPhraseActivity review, int row) {
        // One full cycle, after which both the checked list position and the popup's text must
        // match the expected row; called before Start, the first assert fails.
        idle(4600);
        assertEquals(row, ((ListView) review.findViewById(R.id.listview)).getCheckedItemPosition());
        assertEquals(ROWS[row], Screens.windowText(R.id.popupText));
    }

    /**
     * Index 2 of the bottom navigation menu is the play/stop item whose title and icon follow the
     * run state.
     */
    static MenuItem playItem(ReviewPhraseActivity review) {
        return ((BottomNavigationView) review.findViewById(R.id.bottomNavigation_menu_Review)).getMenu().getItem(2);
    }

    @Test
    public void menuSavesItsSettingsAndTheInterval() {
        ReviewPhraseActivity review = Screens.open(ReviewPhraseActivity.class, GROUP_3, Screens.REVIEW);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(review);
        Menu menu = openMenu(review);
        // Defaults on a fresh open: the interval title reads 3 seconds, items 2 and 3 are checked
        // and item 4 is not.
        assertEquals("Interval: 3 seconds", menu.getItem(1).getTitle().toString());
        assertTrue(menu.getItem(2).isChecked());
        assertTrue(menu.getItem(3).isChecked());
        assertFalse(menu.getItem(4).isChecked());
        Screens.clickPopupItem("Keep screen on");
        // The default true passed to getBoolean makes this fail if the key was never written; the
        // window flag must clear at once, not on reopening.
        assertFalse(prefs.getBoolean("PREF_SCREEN_ON", true));
        assertEquals(0, review.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each click closes the popup, so the menu is reopened before every further item.
        openMenu(review);
        Screens.clickPopupItem("Repeat");
        openMenu(review);
        Screens.clickPopupItem("Shuffle");
        menu = openMenu(review);
        assertFalse(menu.getItem(2).isChecked());
        assertFalse(menu.getItem(3).isChecked());
        assertTrue(menu.getItem(4).isChecked());

        Screens.clickPopupItem("Interval");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = dialog.findViewById(R.id.intervalSeekBar);
        // Progress is seconds minus one: 3 s shows as 2, and progress 4 saves 5 and retitles the
        // item "Interval: 5 seconds".
        assertEquals(2, seekBar.getProgress());
        seekBar.setProgress(4);
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals(5, prefs.getInt("pref_play_audio_interval_time", 0));
        assertEquals("Interval: 5 seconds", openMenu(review).getItem(1).getTitle().toString());

        // A new opening of the screen waits the saved 5 seconds before the first row.
        prefs.edit().putBoolean("PREF_AUDIO_SHUTTLE", false).apply();
        // PREF_AUDIO_SHUTTLE is written false before reopening, and row 0 is expected first.
        ReviewPhraseActivity next = Screens.open(ReviewPhraseActivity.class, GROUP_3, Screens.REVIEW);
        openMenu(next);
        Screens.clickPopupItem("Start");
        // With the 5000 ms interval nothing is checked at 4000 ms; by 5200 ms row 0 is
        // highlighted.
        idle(4000);
        assertEquals(ListView.INVALID_POSITION, ((ListView) next.findViewById(R.id.listview)).getCheckedItemPosition());
        idle(1200);
        assertEquals(0, ((ListView) next.findViewById(R.id.listview)).getCheckedItemPosition());
    }

    @Test
    public void startPlaysRowAfterRowAndRepeatWraps() {
        ReviewPhraseActivity review = Screens.open(ReviewPhraseActivity.class, GROUP_3, Screens.REVIEW);
        openMenu(review);
        Screens.clickPopupItem("Start");
        // Start shows a toast and switches the play item to "Playing..." with the stop icon.
        assertEquals("Playing…", ShadowToast.getTextOfLatestToast());
        assertEquals("Playing...", playItem(review).getTitle().toString());
        assertEquals(R.drawable.ic_stop, shadowOf(playItem(review).getIcon()).getCreatedFromResId());
        // The highlighted row plays 1.1 s later on the clock, the main thread free meanwhile.
        long begin = System.nanoTime();
        // At 3500 ms the 3 s interval has passed but the 1.1 s play delay has not, so row 0 is
        // checked and no popup shows. The wall-clock bound shows idleFor ran the delay without
        // blocking.
        idle(3500);
        assertTrue(System.nanoTime() - begin < 1_000_000_000L);
        assertEquals(0, ((ListView) review.findViewById(R.id.listview)).getCheckedItemPosition());
        assertFalse(review.phraseDisplay.isShowing());
        // 3500 + 1100 = 4600 reaches play time for row 0.
        idle(1100);
        assertEquals(ROWS[0], Screens.windowText(R.id.popupText));
        // Rows 1 and 2 follow, then row 0 again, and the run is still active.
        for (int row : new int[]{1, 2, 0}) {
            playNextRow(review, row);
        }
        assertTrue(review.isReviewing());

        // Merely opening the review menu stops the run and retitles the play item.
        openMenu(review);
        assertFalse(review.isReviewing());
        assertEquals("Review", playItem(review).getTitle().toString());
    }

    @Test
    public void plainRunEndsAndPauseOrFocusLossStop() {
        // start keeps the controller so the test can drive pause, stop and destroy.
        ActivityController<ReviewPhraseActivity> controller = Screens.start(ReviewPhraseActivity.class, GROUP_3, Screens.REVIEW);
        ReviewPhraseActivity review = controller.get();
        openMenu(review);
        // Toggling Repeat here makes the run stop after its last row instead of wrapping.
        Screens.clickPopupItem("Repeat");
        openMenu(review);
        Screens.clickPopupItem("Start");
        for (int row = 0; row < 3; row++) {
            playNextRow(review, row);
        }
        // One cycle past row 2 ends the run: no longer reviewing, title back to "Review", and the
        // popup dismissed.
        idle(4600);
        assertFalse(review.isReviewing());
        assertEquals("Review", playItem(review).getTitle().toString());
        assertFalse(review.phraseDisplay.isShowing());

        openMenu(review);
        Screens.clickPopupItem("Start");
        AudioManager audio = (AudioManager) review.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener from the last focus request the shadow AudioManager recorded, which
        // exists only because Start requested focus; AUDIOFOCUS_LOSS must stop the run and restore
        // the play-arrow icon.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(review.isReviewing());
        assertEquals(R.drawable.ic_play_arrow, shadowOf(playItem(review).getIcon()).getCreatedFromResId());

        openMenu(review);
        Screens.clickPopupItem("Start");
        playNextRow(review, 0);
        // Pausing mid-run stops it and dismisses the popup; the cursor is taken before destroy to
        // check that it is closed.
        controller.pause();
        assertFalse(review.isReviewing());
        assertFalse(review.phraseDisplay.isShowing());
        Cursor cursor = review.cursorAdapter.getCursor();
        controller.stop().destroy();
        assertTrue(cursor.isClosed());
    }

    @Test
    public void displayModeChangeDuringPlayStopsOrWraps() {
        // Group 3 holds no remembered phrase: the emptied list ends the run.
        ReviewPhraseActivity review = Screens.open(ReviewPhraseActivity.class, GROUP_3, Screens.REVIEW);
        // After row 0 plays, switching to remembered phrases empties the list, and the next cycle
        // ends the run.
        openMenu(review);
        Screens.clickPopupItem("Start");
        playNextRow(review, 0);
        review.findViewById(R.id.buttonMenu).performClick();
        Screens.clickPopupItem("Remembered phrases");
        idle(4600);
        assertFalse(review.isReviewing());
        assertEquals("Review", playItem(review).getTitle().toString());

        // Group 1 falls from ten rows to its three remembered ones after row 4: the run wraps to row 0.
        review = Screens.open(ReviewPhraseActivity.class, Screens.GROUP_1, Screens.REVIEW);
        // All phrases gives group 1 ten rows.
        review.findViewById(R.id.buttonMenu).performClick();
        Screens.clickPopupItem("All phrases");
        openMenu(review);
        Screens.clickPopupItem("Start");
        // Five cycles play rows 0 to 4. After filtering to three remembered rows the next cycle
        // goes to row 0 ("Hello") instead of row 5.
        idle(5 * 4600);
        review.findViewById(R.id.buttonMenu).performClick();
        Screens.clickPopupItem("Remembered phrases");
        idle(4600);
        assertEquals(0, ((ListView) review.findViewById(R.id.listview)).getCheckedItemPosition());
        assertEquals("Hello", Screens.windowText(R.id.popupText));
    }

    @Test
    public void startNeedsThreeRows() {
        // Group 3 filtered to remembered phrases has no rows, so Start only shows the toast and
        // never begins a run.
        ReviewPhraseActivity review = Screens.open(ReviewPhraseActivity.class, GROUP_3, Screens.REVIEW);
        review.findViewById(R.id.buttonMenu).performClick();
        Screens.clickPopupItem("Remembered phrases");
        openMenu(review);
        Screens.clickPopupItem("Start");
        assertEquals("Auto-play needs three phrases or more", ShadowToast.getTextOfLatestToast());
        assertFalse(review.isReviewing());
    }
}
