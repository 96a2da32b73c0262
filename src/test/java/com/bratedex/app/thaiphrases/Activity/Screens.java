package com.bratedex.app.thaiphrases.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratedex.app.thaiphrases.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper: walks the app from its start screen as a user would. Start screen rows: 0
 * Bookmarks, 1 Record files, 2 Info, 3 Learn English, 4 flagged phrases, 5 group 1, 6 group 2,
 * 7 group 3. A group row offers 0 Review and 1 Practice.
 */
class Screens {

    static final int BOOKMARKS = 0, RECORDS = 1, INFO = 2, LEARN_ENGLISH = 3, FLAGGED = 4, GROUP_1 = 5;
    static final int REVIEW = 0, PRACTICE = 1;

    static MainActivity launcher() {
        // The host plays the clips: every data source is a half-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /** Taps a start screen row (and, for a group row, the choice) and returns the intent it started. */
    static Intent tap(MainActivity main, int row, int choice) {
        ListView list = main.findViewById(R.id.main_list);
        list.performItemClick(list.getChildAt(row), row, row);
        if (row >= FLAGGED) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        }
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, int row, int choice) {
        Intent intent = tap(launcher(), row, choice);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static <T extends Activity> T open(Class<T> screen, int row, int choice) {
        return start(screen, row, choice).get();
    }

    /** The text of the view with this id in the window shown last that holds one. */
    static String windowText(int id) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            TextView view = WindowManagerGlobal.getInstance().getRootView(names[i]).findViewById(id);
            if (view != null) {
                return view.getText().toString();
            }
        }
        return null;
    }

    /** Clicks the item with this title in the popup menu shown last. */
    static void clickPopupItem(String title) {
        findPopupItem(title, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item whose title starts with this text in the popup menu shown last. */
    static MenuItem popupItem(String title) {
        return findPopupItem(title, false);
    }

    private static MenuItem findPopupItem(String title, boolean click) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            ListView list = findList(WindowManagerGlobal.getInstance().getRootView(names[i]));
            for (int p = 0; list != null && p < list.getCount(); p++) {
                if (list.getItemAtPosition(p).toString().startsWith(title)) {
                    if (click) {
                        list.performItemClick(null, p, p);
                    }
                    return (MenuItem) list.getItemAtPosition(p);
                }
            }
        }
        throw new AssertionError("No popup item " + title);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image button shows. */
    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
