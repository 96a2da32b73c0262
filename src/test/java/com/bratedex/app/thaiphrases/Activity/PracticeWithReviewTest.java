/*
 * Robolectric tests of the practice screen over the seeded groups. They cover question text and
 * numbering, the four radio options, the alerts when nothing is chosen, the colour and toast for
 * each answer, and the navigation bars. They also cover the favourite, audio and language toggles
 * with their stored state, the dialog for groups that are too small, and the static randomChoices
 * helper.
 */
package com.bratedex.app.thaiphrases.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.bratedex.app.thaiphrases.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import helper.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class PracticeWithReviewTest {

    /**
     * English answers of group 1, phrases 1 to 10 in order; every offered option must come from
     * this list.
     */
    static final List<String> GROUP_1 = Arrays.asList("Hello", "Thank you", "Sorry", "Yes", "No", "How are you?",
            "I am fine", "Goodbye", "Never mind", "Nice to meet you");

    /**
     * ShadowAlertDialog tracks the platform AlertDialog; the small-group dialog further down is an
     * androidx AlertDialog and is read through ShadowDialog instead.
     */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void groupQuestionsAreAnsweredAndNavigated() throws Exception {
        PracticeWithReview practice = Screens.open(PracticeWithReview.class, Screens.GROUP_1, Screens.PRACTICE);
        assertEquals("Group (1 -> 10)", Screens.text(practice, R.id.header_title));
        assertEquals("Question (1/10)", Screens.text(practice, R.id.exercise_title_textview));
        // In Thai mode the question is the th text, prefixed with its number in the group.
        assertEquals("1. สวัสดี", Screens.text(practice, R.id.title_textview));
        // The first question's clip went to the player as the stand-in decoder handed it on.
        Cursor cursor = AppDatabase.getInstance().openDatabase(practice).rawQuery("SELECT data FROM thaiphrases WHERE _id = 1", null);
        cursor.moveToFirst();
        // The bytes written to the cache file phrase_audio must equal the phrase's data blob.
        assertArrayEquals(cursor.getBlob(0), Files.readAllBytes(new File(practice.getCacheDir(), "phrase_audio").toPath()));
        cursor.close();

        RadioGroup options = practice.findViewById(R.id.exercise_view);
        HashSet<String> offered = new HashSet<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            offered.add(((RadioButton) options.getChildAt(i)).getText().toString());
        }
        // A set, so this means four distinct texts: the answer Hello and three other answers of
        // the group.
        assertEquals(4, offered.size());
        assertTrue(offered.contains("Hello"));
        assertTrue(GROUP_1.containsAll(offered));

        // With nothing checked, Check and Next only raise the alert, and the screen stays on
        // question 1.
        practice.findViewById(R.id.check_button).performClick();
        assertEquals("Please select your answer!", alert());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        practice.findViewById(R.id.next_button).performClick();
        assertEquals("Please select your answer!", alert());
        assertEquals("Question (1/10)", Screens.text(practice, R.id.exercise_title_textview));

        int right = 0;
        while (!((RadioButton) options.getChildAt(right)).getText().toString().equals("Hello")) {
            right++;
        }
        // Any index other than right; with four options, % 4 wraps 3 to 0. RadioGroup.check takes
        // a view id, so this relies on the buttons having ids 0 to 3 in child order.
        int wrong = (right + 1) % 4;
        options.check(wrong);
        assertEquals(Color.RED, ((RadioButton) options.getChildAt(wrong)).getCurrentTextColor());
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        // The answer can still be changed after a wrong pick, and the right pick then turns green.
        options.check(right);
        assertEquals(Color.parseColor("#06A94D"), ((RadioButton) options.getChildAt(right)).getCurrentTextColor());
        assertEquals("Correct!", ShadowToast.getTextOfLatestToast());

        practice.findViewById(R.id.next_button).performClick();
        assertEquals("Question (2/10)", Screens.text(practice, R.id.exercise_title_textview));
        assertEquals("2. ขอบคุณ", Screens.text(practice, R.id.title_textview));
        // From question 2 on, the middle bar with Previous shows and the first bar is hidden.
        assertEquals(View.VISIBLE, practice.findViewById(R.id.middlenav_layout).getVisibility());
        assertEquals(View.GONE, practice.findViewById(R.id.firstnav_layout).getVisibility());
        practice.findViewById(R.id.previous_button).performClick();
        assertEquals("Question (1/10)", Screens.text(practice, R.id.exercise_title_textview));
        assertEquals(View.VISIBLE, practice.findViewById(R.id.firstnav_layout).getVisibility());

        // Checking option 0 gives each question an answer so that moving on is allowed. The first
        // step, from question 1 to 2, uses the first bar's Next button; the others use the middle
        // bar's nextanswer_button. Nine steps from 1 reach 10.
        for (int i = 1; i < 10; i++) {
            options.check(0);
            practice.findViewById(i == 1 ? R.id.next_button : R.id.nextanswer_button).performClick();
        }
        assertEquals("Question (10/10)", Screens.text(practice, R.id.exercise_title_textview));
        assertEquals(View.VISIBLE, practice.findViewById(R.id.lastnav_layout).getVisibility());
        practice.findViewById(R.id.previousanswer_button).performClick();
        assertEquals("Question (9/10)", Screens.text(practice, R.id.exercise_title_textview));

        practice.findViewById(R.id.restart_button).performClick();
        assertEquals("Question (1/10)", Screens.text(practice, R.id.exercise_title_textview));
    }

    @Test
    public void favouriteAudioAndLanguageToggles() {
        PracticeWithReview practice = Screens.open(PracticeWithReview.class, Screens.GROUP_1, Screens.PRACTICE);
        // Group 1 opens with bottom_fv_small. One click shows extend_btn and clears the group's
        // flag, which a fresh start list then passes on as 0.
        assertEquals(R.drawable.bottom_fv_small, Screens.image(practice, R.id.favorite_button));
        practice.findViewById(R.id.favorite_button).performClick();
        assertEquals(R.drawable.extend_btn, Screens.image(practice, R.id.favorite_button));
        assertEquals(0, Screens.tap(Screens.launcher(), Screens.GROUP_1, Screens.PRACTICE).getIntExtra("flag", -1));

        assertEquals(R.drawable.audioon_button, Screens.image(practice, R.id.audio_button));
        practice.findViewById(R.id.audio_button).performClick();
        assertEquals(R.drawable.audiooff_button, Screens.image(practice, R.id.audio_button));
        // The preference default here is true, so reading false proves that the click wrote the
        // value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(practice).getBoolean("PREF_AUDIO_ENABLE_IN_PRACTICE", true));

        // Questions start in Thai under the Thai flag. Switching to English asks the phrase in
        // English and offers Thai options.
        assertEquals(R.drawable.th_flag_2, Screens.image(practice, R.id.language_button));
        practice.findViewById(R.id.language_button).performClick();
        assertEquals(R.drawable.en_flag, Screens.image(practice, R.id.language_button));
        assertEquals("Questions in English", ShadowToast.getTextOfLatestToast());
        assertEquals("1. Hello", Screens.text(practice, R.id.title_textview));
        assertTrue(optionTexts(practice).contains("สวัสดี"));
        practice.findViewById(R.id.language_button).performClick();
        assertEquals("Questions in Thai", ShadowToast.getTextOfLatestToast());
        assertEquals("1. สวัสดี", Screens.text(practice, R.id.title_textview));

        // With Thai as the app's language the answers still come from the English column.
        PreferenceManager.getDefaultSharedPreferences(practice).edit().putString("language_preference", "th").apply();
        // A newly opened screen reads the changed preference.
        assertTrue(optionTexts(Screens.open(PracticeWithReview.class, Screens.GROUP_1, Screens.PRACTICE)).contains("Hello"));
    }

    /**
     * Option texts in child order, as a list so the tests can call contains on it.
     */
    static List<String> optionTexts(PracticeWithReview practice) {
        RadioGroup options = practice.findViewById(R.id.exercise_view);
        String[] texts = new String[options.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((RadioButton) options.getChildAt(i)).getText().toString();
        }
        return Arrays.asList(texts);
    }

    @Test
    public void flaggedSetHidesFavouriteAndTooFewQuestionsClose() {
        // Group 0, the flagged set, hides the favourite button, uses the Review title and counts
        // its five flagged phrases.
        PracticeWithReview flagged = Screens.open(PracticeWithReview.class, Screens.FLAGGED, Screens.PRACTICE);
        assertEquals(View.GONE, flagged.findViewById(R.id.favorite_button).getVisibility());
        assertEquals("Review", Screens.text(flagged, R.id.header_title));
        assertEquals("Question (1/5)", Screens.text(flagged, R.id.exercise_title_textview));

        // Group 3 holds three phrases.
        PracticeWithReview few = Screens.open(PracticeWithReview.class, Screens.GROUP_1 + 2, Screens.PRACTICE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("At least four phrases are needed to practise.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Idling the main looper runs whatever the OK click queued, so isFinishing is read only
        // after that work has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(few.isFinishing());
    }

    @Test
    public void randomChoicesAreDistinctOtherValuesInRange() {
        // The picks are random, so fifty runs give each assertion many chances to fail.
        for (int run = 0; run < 50; run++) {
            int[] picks = PracticeWithReview.randomChoices(4, 9, 0);
            HashSet<Integer> distinct = new HashSet<>();
            for (int pick : picks) {
                // Every pick lies in 0 to 9 and never equals the first argument, 4.
                assertTrue(pick >= 0 && pick <= 9 && pick != 4);
                distinct.add(pick);
            }
            assertEquals(4, distinct.size());
            // Four values in [0, 3] less the excluded 0 leave exactly 1, 2 and 3 for the first slots.
            int[] small = PracticeWithReview.randomChoices(0, 3, 0);
            // Only slots 0 to 2 are sorted, and the fourth slot is compared as returned: with 0
            // excluded only three values remain, and the last slot must hold 0.
            Arrays.sort(small, 0, 3);
            assertArrayEquals(new int[]{1, 2, 3, 0}, small);
        }
    }
}
