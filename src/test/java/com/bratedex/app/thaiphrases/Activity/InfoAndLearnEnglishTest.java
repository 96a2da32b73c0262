/*
 * Robolectric tests of the Info and Learn English screens, opened through Screens.open. They check
 * the texts shown and the intents each tap starts, reading them one at a time from the shadow
 * activity's queue. They also check the fall-backs when no app handles an intent; handle() sets
 * that up by turning on activity checking and optionally registering a browser for one scheme.
 */
package com.bratedex.app.thaiphrases.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratedex.app.thaiphrases.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class InfoAndLearnEnglishTest {

    /**
     * Prefix of the store web page; each assertion appends a package id to it.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Shadow of the application's package manager, where the tests register activities and intent
     * filters so that intents resolve.
     */
    static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Lets only activities that something handles start, as on a device. */
    static void handle(String scheme) {
        // With checking on, an intent that no registered activity resolves is refused rather than
        // recorded, so the screen has to take its fall-back path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        if (scheme != null) {
            // The browser handles only ACTION_VIEW with the default category and the given scheme,
            // so https links resolve while market links still do not.
            ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
            packages().addActivityIfNotPresent(browser);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            packages().addIntentFilterForActivity(browser, filter);
        }
    }

    @Test
    public void infoShowsVersionAndRatesSharesAndSendsFeedback() {
        InfoActivity info = Screens.open(InfoActivity.class, Screens.INFO, 0);
        assertEquals("Info", ((TextView) info.findViewById(R.id.header_title)).getText().toString());
        assertEquals("Version 3.2.14", ((TextView) info.findViewById(R.id.version_textview)).getText().toString());

        info.findViewById(R.id.rate_layout).performClick();
        // No activity check is on yet, so the market link is recorded as started.
        assertEquals(Uri.parse("market://details?id=com.bratedex.app.thaiphrases"), shadowOf(info).getNextStartedActivity().getData());

        info.findViewById(R.id.optionshare_layout).performClick();
        // Share and feedback go through a chooser, so the intent being checked is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + "com.bratedex.app.thaiphrases"));

        info.findViewById(R.id.optionfeedback_layout).performClick();
        Intent feedback = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@example.com"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("[Thai Phrases]Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        // Without a store app the rate link opens the https page.
        handle("https");
        info.findViewById(R.id.rate_layout).performClick();
        assertEquals(Uri.parse(STORE + "com.bratedex.app.thaiphrases"), shadowOf(info).getNextStartedActivity().getData());

        info.findViewById(R.id.back_button).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void learnEnglishListsAppsAndOpensAppOrStore() {
        AdsLearnEnglishActivity learn = Screens.open(AdsLearnEnglishActivity.class, Screens.LEARN_ENGLISH, 0);
        assertEquals("Learn English", ((TextView) learn.findViewById(R.id.header_title)).getText().toString());
        ListView list = learn.findViewById(R.id.pharse_list);
        // getCount counts the adapter's eight items, while getChildAt reads rows that have been
        // laid out.
        assertEquals(8, list.getCount());
        assertEquals("English Lingo Two", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("Learn English phrases in short daily lessons",
                ((TextView) list.getChildAt(0).findViewById(R.id.app_description)).getText().toString());
        assertEquals(R.drawable.app_icon_lingo2,
                shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.app_icon)).getDrawable()).getCreatedFromResId());
        // items is the screen's own AppPromo list; index 7 is the last of the eight.
        assertEquals("English for German speakers", learn.items.get(7).getName());

        // A launcher activity in the first app's package makes that app count as installed, so the
        // tap must start that component rather than a store page.
        ComponentName installed = new ComponentName("com.example.englishlingo2", "com.example.englishlingo2.Main");
        packages().addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(installed, launcher);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(installed, shadowOf(learn).getNextStartedActivity().getComponent());

        // The third app has no launcher entry and no check is on yet, so its market page is
        // recorded.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(Uri.parse("market://details?id=com.example.easyenglish"), shadowOf(learn).getNextStartedActivity().getData());

        // Checking is now on with no handler for market or https, so the same tap starts nothing
        // at all.
        handle(null);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertNull(shadowOf(learn).getNextStartedActivity());
    }
}
