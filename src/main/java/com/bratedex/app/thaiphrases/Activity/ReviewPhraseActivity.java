/*
 * Shows a list of phrases from the thaiphrases table and plays their audio, either on a tap or as
 * a timed run through the rows. The rows come from a SQL query built from a group of ten ids (or
 * flagged rows when the group is below 1), a display mode stored in preferences, and a language
 * column. The query is rebuilt whenever a "RELOAD_LIST_REVIEW" local broadcast arrives; onResume
 * and the mode menu both send one. A run is started from the bottom-navigation popup and chains
 * advanceRunnable, selectRunnable, playRunnable and playbackCallback through one Handler. The
 * reviewing flag, currentIndex and selectedPosition carry the run's state between those steps.
 */
package com.bratedex.app.thaiphrases.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratedex.app.thaiphrases.R;
import com.bratedex.app.thaiphrases.Utils.MyJNIService;

import java.util.ArrayList;
import java.util.Random;

import base.BaseActivity;

import helper.AppDatabase;
import helper.AudioPlayer;
import helper.FlagHelper;
import helper.MessageHelper;
import helper.PhraseDisplayHelper;
import helper.PrefsHelper;

import adapter.PhraseCursorAdapter;
import callbacks.PlaybackCallback;

/**
 * The activity is its own listener for the header buttons, the bottom navigation and audio focus,
 * so each of those callbacks shares the fields below directly.
 */
public class ReviewPhraseActivity extends BaseActivity implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * A value of 1 or more selects ids 1+(groupId-1)*10 through groupId*10 (group 3 gives 21 to
     * 30); 0 or less, the default when the extra is missing, selects flagged rows instead.
     */
    private int groupId = 0;
    ImageButton backButton;
    ImageButton flagButton;
    ImageButton displayToggleButton;
    ImageButton menuButton;
    ImageButton audioButton;
    PhraseCursorAdapter cursorAdapter;
    String language = "";
    /**
     * Tracks only the flag button's icon and the value passed to logEvent; the list query does not
     * read it.
     */
    boolean flagged = false;
    TextView headerText;
    AlertDialog intervalDialog;
    TextView intervalText;
    SeekBar intervalSeekBar;
    Button okButton;
    Button cancelButton;
    private Handler handler;
    /**
     * Replaced in onCreate by the saved interval in seconds times 1000 (a saved 3 gives 3000), and
     * later by the interval dialog; it is the delay before each advance step.
     */
    private int intervalMillis = 3000; // 3 seconds default
    boolean audioEnabled;
    /**
     * In order and repeat modes this is the index of the last row played; action_start sets it to
     * -1 so the first step moves it to 0.
     */
    private int currentIndex = 0;
    boolean repeatEnabled = false;
    boolean shuttleEnabled = false;
    boolean screenOn = false;
    /**
     * Gate read by advanceRunnable, playbackCallback and the tap handler; once it is false, a
     * pending step or a finishing clip schedules nothing more.
     */
    boolean reviewing = false;
    PopupMenu popupMenu;

    ArrayList phrases;
    private SQLiteDatabase database;
    PhraseDisplayHelper phraseDisplay;
    Context context;
    View emptyView;
    private View footerView;
    BottomNavigationView bottomNav;
    ListView listView;
    private AudioManager audioManager;
    /**
     * Runs on the main thread for each reload broadcast: it requeries with the current mode and
     * then drops any highlighted row. Errors are printed so that a failed reload leaves the old
     * cursor in place.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                reloadCursor();
                clearSelection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration and the focus request made in onCreate, and closes the
        // list's cursor. Both registration and removal go through the LocalBroadcastManager of the
        // application context, so they act on the same instance.
        super.onDestroy();
        cursorAdapter.changeCursor(null);
        // ✅ Unregister BroadcastReceiver
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadReceiver);

        // ✅ Release Audio Focus
        audioManager.abandonAudioFocus(this);
    }


    @Override
    protected void onPause() {
        // Leaving the foreground cancels any run and its pending steps, so no runnable fires
        // against a paused screen.
        super.onPause();

        // ===== Stop Repeating Audio =====
        stopPlayback();
        clearSelection();

        // ===== Release the phrase popup =====
        if (phraseDisplay != null) {
            phraseDisplay.release();

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground requeries the list, which picks up changes made
        // elsewhere, such as flags or the display mode. The receiver is registered in onCreate,
        // which always runs before onResume.
        Intent intent = new Intent("RELOAD_LIST_REVIEW");
        intent.putExtra("xxx", "XXX");
        // LocalBroadcastManager.getInstance returns one process-wide instance, so sending through
        // the activity reaches the receiver registered through the application context. Delivery
        // is posted, so the reload runs shortly after onResume returns.
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before setContentView. Value "2" picks the purple style and the
        // second layout; every other value, including the default "1", picks the standard pair.
        String theme = prefs.getString("theme_preference_updated", "1");
        int layout=0;
        if (theme.equals("2"))
        {
            setTheme(R.style.NerdyCatThemeLightPurple);
            layout = R.layout.activity_review_phrase2;
        }
        else
        {
            setTheme(R.style.NerdyCatTheme);
            layout = R.layout.activity_review_phrase;
        }
        
        // Set the layout for this activity
        setContentView(layout);

         flagButton = findViewById(R.id.buttonToggleFlag);
       menuButton = findViewById(R.id.buttonMenu);
        flagButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);

        flagButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        context = this;

        // ===== Initialize AudioManager =====
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once for the activity's lifetime; losing it later arrives in
        // onAudioFocusChange, and onDestroy gives it back.
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Load interval time from SharedPreferences
        intervalMillis = prefs.getInt("pref_play_audio_interval_time", 3) * 1000;


        // 🔐 Read saved state
        screenOn = PrefsHelper.getBoolean(this.context, "PREF_SCREEN_ON", true);

        // Keeping the screen on defaults to true when the preference was never saved; the review
        // popup menu can change it later.
        if (screenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // The language code is used directly as a column name in every query and cursor lookup, so
        // it must match a column of thaiphrases.
        language = prefs.getString("language_preference", "en");
        // Thai is already the th column, so a Thai interface language falls back to the en column
        // for the second text.
        if (language.toLowerCase().equals("th"))
            language = "en";
        handler = new Handler();

         bottomNav = findViewById(R.id.bottomNavigation_menu_Review);
        bottomNav.setOnNavigationItemSelectedListener(this);


        final Intent launchIntent = getIntent();
        final Bundle extraBundle = launchIntent.getExtras();
        // getExtras must not return null here, because the activity expects to be started with a
        // "group" extra; a missing key reads as 0, which selects the flagged list.
        groupId = extraBundle.getInt("group");
        if (extraBundle.getInt("flag") == 0) {
            flagged = false;
            flagButton.setImageResource(R.drawable.ic_flag_unmark);
        } else {
            flagged = true;
            flagButton.setImageResource(R.drawable.ic_flag_remember);
        }
        TextView groupText = findViewById(R.id.reviewTitleText);
        if (groupId > 0) {
            // Title range for the group, for example group 2 gives "(11 -> 20)"; it uses the same
            // bounds as the query.
            int start = 1 + (groupId - 1) * 10;
            int stop = start + 9;
            groupText.setText(getString(R.string.trending_list) + "(" + start + " -> " + stop + ")");
        } else {
            groupText.setText(getString(R.string.flagged_title));
            // The flagged list hides the flag and mode buttons, since for groupId below 1 every
            // mode runs the same flag = 1 query.
            flagButton.setVisibility(View.GONE);
            if (menuButton != null) {
                menuButton.setVisibility(View.GONE);
            }
        }
        if (theme.equals("2"))
        {
            groupText.setTextColor(getResources().getColor(R.color.purple_200));
        }
        else
        {
            groupText.setTextColor(getResources().getColor(R.color.black));
        }

        audioButton = findViewById(R.id.buttonToggleAudio);
        audioButton.setVisibility(View.VISIBLE);
        audioButton.setOnClickListener(this);
        // Audio defaults to on when the preference was never saved; the icon shows the current
        // state.
        audioEnabled = PrefsHelper.getBoolean(this.context, "PREF_AUDIO_ENABLE_IN_REVIEW", true);
        if (audioEnabled)
            audioButton.setImageResource(R.drawable.ic_play);
        else audioButton.setImageResource(R.drawable.ic_mute);

        // ===== Set up Back Button =====
         backButton = findViewById(R.id.buttonBack);
        displayToggleButton = findViewById(R.id.buttonToggleDisplay);
        // The toggle shows the Thai icon while the preference is true and the language's flag
        // while it is false; onClick flips the same key.
        boolean displayInThai = PrefsHelper.getBoolean(this.context, "pref_PREF_DISPLAY_IN_REVIEWTH", true);
        if (!displayInThai)
        {
            FlagHelper.setFlagImage(displayToggleButton, language);
        }
        else
        {
            displayToggleButton.setImageResource(R.drawable.ic_th);
        }
        displayToggleButton.setOnClickListener(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // Go back to previous Activity
            }
        });

        // ===== Initialize the phrase popup =====
        phraseDisplay = new PhraseDisplayHelper(this);

        listView = findViewById(R.id.listview);
        footerView = LayoutInflater.from(this).inflate(R.layout.item_list_footer, null);

        phrases = new ArrayList<>();
        headerText = findViewById(R.id.emptyReviewListText);

        // The database handle is kept in a field and reopened in reloadCursor; cursors from both
        // places are read on the main thread.
        database = AppDatabase.getInstance().openDatabase(context);
        String query = "";

        // Mode 0 keeps rows with isremember = 1, mode 1 keeps rows with isremember = 0, and mode 2
        // (the default) keeps all rows in the id range. For the flagged list all three modes use
        // the same query and differ only in the header text.
        int displayTHmode= PrefsHelper.getInt(this.context, "pref_display_typeTH", 2);
        switch (displayTHmode) {
            case 0:
                // The column order _id, th, language, flag, isremember, th_transcript, data is
                // what the adapter and the tap and play code read by name; _id is needed for a
                // cursor-backed list.
                if (groupId >= 1)
                    query = "SELECT _id, th, " + language + ", flag , isremember, th_transcript,data FROM thaiphrases where  (_id >= " +
                            (1 + (groupId - 1) * 10) + ") AND  (_id <= " + (10 + (groupId - 1) * 10) + ") AND (isremember = 1) ORDER by _id ASC";
                else
                    query = "SELECT _id, th, " + language + ", flag ,isremember,th_transcript,data FROM thaiphrases where flag = 1  ORDER by _id ASC ";
               headerText.setText(getString(R.string.remember_text));
                break;
            case 1:
                if (groupId >= 1)
                    query = "SELECT _id, th, " + language + ", flag , isremember,th_transcript,data FROM thaiphrases where  (_id >= " +
                            (1 + (groupId - 1) * 10) + ") AND  (_id <= " + (10 + (groupId - 1) * 10) + ") AND (isremember = 0) ORDER by _id ASC";
                else
                    query = "SELECT _id, th, " + language + ", flag ,isremember,th_transcript,data FROM thaiphrases where flag = 1  ORDER by _id ASC ";
                headerText.setText(getString(R.string.forgot_text));
                break;
            case 2:
                if (groupId >= 1)
                    query = "SELECT _id, th, " + language + ", flag , isremember,th_transcript,data FROM thaiphrases where  (_id >= " +
                            (1 + (groupId - 1) * 10) + ") AND  (_id <= " + (10 + (groupId - 1) * 10) + ") ORDER by _id ASC";
                else
                    query = "SELECT _id, th, " + language + ", flag ,isremember,th_transcript,data FROM thaiphrases where flag = 1 ORDER by _id ASC ";
                headerText.setText(getString(R.string.all_text));
                break;
        }

        // The cursor is handed to the adapter, which now holds it; reloadCursor and onDestroy swap
        // it out through changeCursor.
        Cursor cursor = database.rawQuery(query, null);
        cursorAdapter = new PhraseCursorAdapter(this, cursor, language, groupId);
        listView.setAdapter(cursorAdapter);
        emptyView = findViewById(R.id.emptyReviewListText);
        // emptyReviewListText serves both as headerText and as the empty view, so the mode text
        // set in the switch above appears only while the query returns no rows.
        listView.setEmptyView(emptyView);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Close onscreen keyboard (if it's opened)
                MessageHelper.hideKeyboard((Activity) context);

                // Returning false lets the touch continue to the list, so scrolling and item
                // clicks still work after the keyboard is hidden.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ✅ Stop any ongoing playback first
                if (isReviewing()) {
                    // A tap during a run stops it first; this also hides the popup, so the
                    // isShowing check below does not block the tapped row.
                    stopPlayback();
                }

                // If user clicks the last item
                boolean isReachEnd = false;
                // The end case is true when the tapped row is the last or next-to-last visible row
                // and the last child reaches or passes the list's bottom edge; the value is passed
                // on to the popup.
                if ((position == listView.getLastVisiblePosition()) ||
                        (position == listView.getLastVisiblePosition() - 1)) {
                    if (listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) {
                        isReachEnd = true;
                    }
                }

                // A tap while a popup is still open does nothing more; when a run was active it
                // has still been stopped above.
                if (phraseDisplay.isShowing()) return;
                // The shared cursor is moved to the tapped row; the text, transcript and audio
                // reads below all depend on this position.
                cursorAdapter.getCursor().moveToPosition(position);
                boolean displayInThai = PrefsHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWTH", true);
                // Non-breaking spaces are turned into plain spaces in both texts before display.
                String thText = cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex("th")).replace('\u00A0', ' ');
                    String otherText = cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex(language)).replace('\u00A0', ' ');
                MyJNIService.load();
                    // The th_transcript blob goes through MyJNIService.PlayBuffer and the returned
                    // bytes are decoded with the platform default charset.
                    String transcriptText =  new String(MyJNIService.PlayBuffer(cursorAdapter.getCursor().getBlob(cursorAdapter.getCursor().getColumnIndex("th_transcript"))));

                if (view != null) {
                    // With the display preference false the popup gets the th column, and
                    // otherwise the language column; the transcript is shown in both cases.
                    if (!displayInThai) {
                        phraseDisplay.show(view, thText, transcriptText, isReachEnd);
                    } else {
                        phraseDisplay.show(view, otherText, transcriptText, isReachEnd);
                    }

                }
                if (audioEnabled) {
                    // Catching Error as well as Exception keeps a thrown Error, which the
                    // Exception clause would miss, from propagating out of the click.
                    try {
                        MyJNIService.load();
                        byte[] data = MyJNIService.PlayBuffer(cursorAdapter.getCursor().getBlob(cursorAdapter.getCursor().getColumnIndex("data")));
                        // The stop at the top of this handler has already cleared the reviewing
                        // flag, so a tap plays with a null callback and never schedules a next
                        // row.
                        if (isReviewing()) {
                            AudioPlayer.getInstance().play(data, (Activity) context, playbackCallback);
                        } else {
                            AudioPlayer.getInstance().play(data, (Activity) context, null);
                        }
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        setupViews();
        setupActivity(this);

        // 🔔 Register broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadReceiver, new IntentFilter("RELOAD_LIST_REVIEW"));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This callback runs only when the manifest declares that the activity handles
        // configuration changes itself. Either orientation ends a run and clears the highlight,
        // because the row views used as popup anchors have changed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Stop any ongoing playback or reset selection
            if (isReviewing()) {
                stopPlayback();
            }
            clearSelection();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gains are positive and losses (full, transient, or transient with ducking) are negative,
        // so any loss ends the run. The clip already playing is not stopped here; once the flag is
        // false, playbackCallback posts nothing more.
        if (focusChange <= 0) {
            // Stop playback when audio focus is lost
            if (isReviewing()) {
                stopPlayback();
            }
            clearSelection();
        }
    }

    /**
     * Called from lifecycle methods, the receiver and button handlers; exceptions are printed and
     * swallowed so none of those callers is interrupted.
     */
    void clearSelection() {
        try {
            // ===== Clear Selection =====
            if (listView != null) {
                listView.clearChoices();
                // After clearChoices, this unchecks whatever position the list still reports as
                // checked.
                listView.setItemChecked(listView.getCheckedItemPosition(), false);
                listView.setSelected(false);
                listView.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds exactly the query from onCreate, using the mode from preferences at the time of the
     * call, so a mode change takes effect on the next broadcast.
     */
    void reloadCursor() {
        try {
            database = AppDatabase.getInstance().openDatabase(this.context);
            String query = "";

            int displayTHmode = PrefsHelper.getInt(this.context, "pref_display_typeTH", 2);
            switch (displayTHmode) {
                case 0:
                    if (groupId >= 1)
                        query = "SELECT _id, th, " + language + ", flag , isremember,th_transcript,data FROM thaiphrases where  (_id >= " +
                                (1 + (groupId - 1) * 10) + ") AND  (_id <= " + (10 + (groupId - 1) * 10) + ") AND (isremember = 1) ORDER by _id ASC";
                    else
                        query = "SELECT _id, th, " + language + ", flag ,isremember,th_transcript,data FROM thaiphrases where flag = 1  ORDER by _id ASC ";
                   headerText.setText(getString(R.string.remember_text));
                    break;
                case 1:
                    if (groupId >= 1)
                        query = "SELECT _id, th, " + language + ", flag , isremember,th_transcript,data FROM thaiphrases where  (_id >= " +
                                (1 + (groupId - 1) * 10) + ") AND  (_id <= " + (10 + (groupId - 1) * 10) + ") AND (isremember = 0) ORDER by _id ASC";
                    else
                        query = "SELECT _id, th, " + language + ", flag ,isremember,th_transcript,data FROM thaiphrases where flag = 1  ORDER by _id ASC ";
                   headerText.setText(getString(R.string.forgot_text));
                    break;
                case 2:
                    if (groupId >= 1)
                        query = "SELECT _id, th, " + language + ", flag , isremember, th_transcript,data FROM thaiphrases where  (_id >= " +
                                (1 + (groupId - 1) * 10) + ") AND  (_id <= " + (10 + (groupId - 1) * 10) + ") ORDER by _id ASC";
                    else
                        query = "SELECT _id, th, " + language + ", flag ,isremember,th_transcript,data FROM thaiphrases where flag = 1 ORDER by _id ASC ";
                    headerText.setText(getString(R.string.all_text));
                    break;
            }
            // A new cursor is created on every reload; changeCursor swaps it into the adapter, and
            // the adapter is then told to redraw.
            Cursor cursor = database.rawQuery(query, null);

            // Before the adapter exists (an early broadcast) the new cursor is simply not used.
            if (cursor != null && cursorAdapter != null) {
                cursorAdapter.changeCursor(cursor); // ✅ update data
                cursorAdapter.notifyDataSetChanged();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id for the flag, menu, audio and display buttons; the back button has
        // its own listener.
        if (v.getId() == R.id.buttonToggleFlag) {
            // Handle flag button click
            if (flagged) {
                this.flagged = false;
                flagButton.setImageResource(R.drawable.ic_flag_unmark);

            } else {
                this.flagged = true;
                flagButton.setImageResource(R.drawable.ic_flag_remember);
            }
            // Only the event log records the flag toggle; the list and its query are not changed.
            AppDatabase.getInstance().logEvent("Review", this.flagged ? 1 : 0, groupId);
        } else if (v.getId() == R.id.buttonMenu) {
            // Handle menu button click
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.inflate(R.menu.menu_in_test);

            int mode= PrefsHelper.getInt(this.context, "pref_display_typeTH", 2);
            // Mode 0 to 2 maps to menu positions 1 to 3, so menu_in_test must keep its mode items
            // in that order, just after its first item.
            MenuItem item = popupMenu.getMenu().getItem(mode + 1); // +1 for offset
            item.setChecked(true);

            popupMenu.show();
            // The listener is attached after show, which still works because clicks arrive later.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.phraseDisplay_RememberPhrases:
                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }
                            // Each choice saves the mode and then broadcasts a reload, and the
                            // receiver requeries with it; the check toggle on the item itself does
                            // not persist.
                            PrefsHelper.putInt(context, "pref_display_typeTH", 0);
                            Intent intent0 = new Intent("RELOAD_LIST_REVIEW");
                            intent0.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent0);
                            MessageHelper.showToast(context, getString(R.string.remember_list));
                            return true;
                        case R.id.phraseDisplay_ForgotPhrases:
                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }
                            PrefsHelper.putInt(context, "pref_display_typeTH", 1);
                            Intent intent1 = new Intent("RELOAD_LIST_REVIEW");
                            intent1.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                            MessageHelper.showToast(context, getString(R.string.forgot_list));
                            return true;

                        case R.id.phraseDisplay_AllPhrases:
                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }
                            PrefsHelper.putInt(context, "pref_display_typeTH", 2);
                            Intent intent = new Intent("RELOAD_LIST_REVIEW");
                            intent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            MessageHelper.showToast(context, getString(R.string.all_list));
                            return true;
                    }
                    return false;
                }
            });
        } else if (v.getId() == R.id.buttonToggleAudio) {
            // ✅ Stop any ongoing playback first
            if (isReviewing()) {
                stopPlayback();
            }

            clearSelection();

            // Muting is saved to preferences and also read by later taps; a run already stopped
            // above stays stopped.
            if (audioEnabled) {
                // ✅ If currently enabled, mute
                audioEnabled = false;
                audioButton.setImageResource(R.drawable.ic_mute);
                PrefsHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", false);

            } else {
                // ✅ If currently muted, enable
                audioEnabled = true;
                audioButton.setImageResource(R.drawable.ic_play);
                PrefsHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", true);
            }
        } else if (v.getId() == R.id.buttonToggleDisplay) {
            // The preference is flipped and the icon set to match; notifyDataSetChanged makes the
            // adapter rebind the visible rows while the new setting is in place.
            boolean displayInThai = PrefsHelper.getBoolean(this.context, "pref_PREF_DISPLAY_IN_REVIEWTH", true);
            if (displayInThai) {
                PrefsHelper.putBoolean(this.context, "pref_PREF_DISPLAY_IN_REVIEWTH", false);
                FlagHelper.setFlagImage(displayToggleButton, language);
            } else {
                PrefsHelper.putBoolean(this.context, "pref_PREF_DISPLAY_IN_REVIEWTH", true);
                displayToggleButton.setImageResource(R.drawable.ic_th);
            }

            if (cursorAdapter != null) {
                cursorAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 returning RESULT_OK is passed on to this activity's caller with an empty
        // intent, and this activity then closes.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Builds and shows a dialog with a seek bar for the run interval. Only OK saves the value,
     * which changes intervalMillis and the menu item's title; Cancel or a back press leaves
     * everything as it was.
     */
    private void showIntervalDialog(Context context,MenuItem item) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_interval_settings, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setCancelable(true);

            intervalText = view.findViewById(R.id.intervalText);
            intervalSeekBar = view.findViewById(R.id.intervalSeekBar);
            okButton = view.findViewById(R.id.okButton);
            cancelButton = view.findViewById(R.id.cancelButton);

            intervalDialog = builder.create();

            // Load interval time from SharedPreferences
            int savedInterval = PrefsHelper.getInt(context, "pref_play_audio_interval_time", 3); // default 3 sec
            intervalText.setText(savedInterval + " " + getString(R.string.seconds_text));
            // Progress p stands for p+1 seconds, so a saved 3 puts the bar at 2, and progress 0
            // means 1 second.
            intervalSeekBar.setProgress(savedInterval - 1); // progress 0 means 1 second

            intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    intervalText.setText((progress + 1) + " " + getString(R.string.seconds_text));
                }

                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress 4, for example, saves 5 seconds and sets intervalMillis to 5000,
                    // which the next postDelayed of advanceRunnable uses; a pending step keeps its
                    // old delay.
                    int selectedSecond = intervalSeekBar.getProgress() + 1;
                    PrefsHelper.putInt(context, "pref_play_audio_interval_time", selectedSecond);
                    item.setTitle(getString(R.string.interval_time_auto_play_title) + " :" + selectedSecond + " " + getString(R.string.seconds_text));
                     intervalMillis = selectedSecond * 1000;

                    try {
                        if (intervalDialog.isShowing()) {
                            intervalDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (intervalDialog.isShowing()) {
                            intervalDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The show is skipped when the activity is finishing, because a dialog window cannot
            // be attached then.
            if (intervalDialog != null && !((Activity) context).isFinishing()) {
                intervalDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting false is how every stop path cuts the chain, because advanceRunnable and
     * playbackCallback both check this flag first.
     */
    public void setReviewing(boolean value) {
        reviewing = value;
    }

    public boolean isReviewing() {
        return reviewing;
    }

    /**
     * Opening the review menu hides the ad view, so it is shown again on dismiss unless
     * MessageHelper reports ad-free.
     */
    PopupMenu.OnDismissListener menuDismissListener = new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu menu) {
            // Show the ad banner again once the popup menu is closed
            View adView = findViewById(R.id.adView);
            if (adView != null && !MessageHelper.isAdFree(context)) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Handles the review popup's items; each branch saves its choice to preferences where one
     * applies, and the listener always returns false.
     */
    PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {


            switch (item.getItemId()) {
                case R.id.action_interval: {
                    showIntervalDialog(context, item);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(context));
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return false; // don’t allow expand
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return false; // don’t allow collapse
                        }
                    });

                    break;
                }
                case R.id.action_start: {

                    // A run needs at least three rows; otherwise only a toast is shown and nothing
                    // is scheduled.
                    if (listView != null && listView.getCount() >= 3) {
                        MessageHelper.showToast(context, getString(R.string.playing));
                        // A run forces audio on and saves that, because the next step is scheduled
                        // only from playbackCallback after a clip ends, so a muted run would
                        // stall.
                        setReviewing(true);
                        audioEnabled = true;
                        audioButton.setImageResource(R.drawable.ic_play);
                        PrefsHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", true);
                        // Starting at -1 makes the first ordered step move to row 0: with 5 rows,
                        // 5 <= 0 is false, so currentIndex becomes 0.
                        currentIndex = -1;
                        if (handler != null) {
                            handler.removeCallbacks(advanceRunnable);
                            handler.removeCallbacks(selectRunnable);
                            handler.removeCallbacks(playRunnable);
                            // All pending steps are dropped before the first is posted, so a
                            // restart never leaves two chains running. The first row is
                            // highlighted only after one full interval.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(advanceRunnable, intervalMillis);
                        }

                        // The third bottom-navigation item is used as the play and stop control
                        // here and in stopPlayback, so that position must stay the play item.
                        MenuItem mi = bottomNav.getMenu().getItem(2);
                        mi.setIcon(R.drawable.ic_stop);
                        mi.setTitle("Playing...");
                        return false;
                    }
                    MessageHelper.showToast(context, getString(R.string.more_phrase));
                    return false;
                }


                case R.id.action_auto_repeat: {
                    // Only the preference changes here; repeatEnabled and shuttleEnabled are
                    // reloaded from it the next time the bottom menu opens, before a run can be
                    // started from it.
                    if (item.isChecked()) {
                        item.setChecked(false);
                        PrefsHelper.putBoolean(context,
                                "PREF_AUDIO_REPEAT", false);
                    } else {
                        item.setChecked(true);
                        PrefsHelper.putBoolean(context,
                                "PREF_AUDIO_REPEAT", true);
                    }

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(context));
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return false; // don’t allow expand
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return false; // don’t allow collapse
                        }
                    });

                    break;
                }

                case R.id.action_auto_shuttle: {
                    if (item.isChecked()) {
                        item.setChecked(false);
                        PrefsHelper.putBoolean(context,
                                "PREF_AUDIO_SHUTTLE", false);
                    } else {
                        item.setChecked(true);
                        PrefsHelper.putBoolean(context,
                                "PREF_AUDIO_SHUTTLE", true);
                    }

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(context));
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return false; // don’t allow expand
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return false; // don’t allow collapse
                        }
                    });
                    break;
                }

                // Keeping the screen on is both saved and applied to the window at once, so it
                // takes effect without a restart.
                case R.id.action_screen_on_keep: {
                    if (item.isChecked()) {
                        item.setChecked(false);
                        PrefsHelper.putBoolean(context,
                                "PREF_SCREEN_ON", false);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        item.setChecked(true);
                        PrefsHelper.putBoolean(context,
                                "PREF_SCREEN_ON", true);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(context));
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return false; // don’t allow expand
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return false; // don’t allow collapse
                        }
                    });
                    break;
                }



            }
            return false;
        }
    };

    /**
     * Returns the field cached when the review menu last opened, not the current preference.
     */
    public boolean isRepeatEnabled() {
        return repeatEnabled;
    }

    public boolean isShuttleEnabled() {
        return shuttleEnabled;
    }

    /**
     * Cancels every pending step, hides the popup, clears the flag and restores the play item; it
     * does not stop the clip already playing. Errors are swallowed so that lifecycle callers
     * always finish.
     */
    public void stopPlayback() {
        try {
            if (handler != null) {
                handler.removeCallbacks(advanceRunnable);
                handler.removeCallbacks(playRunnable);
                handler.removeCallbacks(selectRunnable);
                // Passing null removes every callback and message on this handler, which covers
                // steps posted by any path.
                handler.removeCallbacksAndMessages(null);
                if (phraseDisplay != null) {
                    phraseDisplay.hide();
                }
            }

            setReviewing(false);
            // ===== Set play Menu Item =====
            if (bottomNav != null) {
                // Resets the same third bottom-navigation item that action_start turned into the
                // stop control.
                MenuItem playItem = bottomNav.getMenu().getItem(2);
                playItem.setIcon(R.drawable.ic_play_arrow);
                playItem.setTitle(getString(R.string.play_title_then_display_text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Any selection returns true, so the bottom navigation always shows the item as selected.
        switch (item.getItemId()) {
            case R.id.reviewMenuChoice:
                // Opening the review menu first hides the ad view and ends any run, stopping the
                // player outright, so the settings change with nothing scheduled.
                View adView = findViewById(R.id.adView);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                setReviewing(false);
                clearSelection();
                // Change to Play Icon
                item.setIcon(R.drawable.ic_play_arrow);
                item.setTitle(getString(R.string.play_title_then_display_text));

                AudioPlayer.getInstance().stop();

                // Stop repeating
                if (handler != null) {
                    handler.removeCallbacks(advanceRunnable);
                    handler.removeCallbacks(selectRunnable);
                    handler.removeCallbacks(playRunnable);
                    handler.removeCallbacksAndMessages(null);
                }



                // A new popup is built on each open and anchored to the menu item's view; it is
                // kept in the popupMenu field.
                popupMenu = new PopupMenu(context, findViewById(R.id.reviewMenuChoice));
                popupMenu.inflate(R.menu.menu_review_bottom);

                // Repeat defaults to true and shuttle to false when never saved; these cached
                // fields are what advanceRunnable reads during a run.
                repeatEnabled = PrefsHelper.getBoolean(context,
                        "PREF_AUDIO_REPEAT",
                        true);



                shuttleEnabled = PrefsHelper.getBoolean(context,
                        "PREF_AUDIO_SHUTTLE",
                        false);
                screenOn = PrefsHelper.getBoolean(context,
                        "PREF_SCREEN_ON",
                        true);

                // Positions 1 to 4 are interval, keep screen on, repeat and shuttle, so
                // menu_review_bottom must keep its items in that order.
                if (screenOn) {
                    popupMenu.getMenu().getItem(2).setChecked(true);

                } else {
                    popupMenu.getMenu().getItem(2).setChecked(false);

                }

                if (isRepeatEnabled()) {
                    popupMenu.getMenu().getItem(3).setChecked(true);

                } else {
                    popupMenu.getMenu().getItem(3).setChecked(false);

                }

                if (isShuttleEnabled()) {
                    popupMenu.getMenu().getItem(4).setChecked(true);

                } else {
                    popupMenu.getMenu().getItem(4).setChecked(false);

                }

                int seconds = PrefsHelper.getInt(context, "pref_play_audio_interval_time", 3);
                // The interval shown is the saved value in seconds; it defaults to 3 when nothing
                // has been saved.
                popupMenu.getMenu().getItem(1).setTitle(getString(R.string.interval_time_auto_play_title) + ": " + seconds + " " + getString(R.string.seconds_text));

                popupMenu.show();             // Important: shows the menu
                // Listeners are attached after show; both are set before the user can click or
                // dismiss.
                popupMenu.setOnMenuItemClickListener(menuItemListener);
                popupMenu.setOnDismissListener(menuDismissListener);
                return true;

            // action_exit sets RESULT_OK and then falls through to finish; action_exit_ads
            // finishes without setting a result.
            case R.id.action_exit:
                setResult(RESULT_OK, new Intent());
            case R.id.action_exit_ads:
                finish();
                return true;
        }
        return true;
    }

    int selectedPosition = 0;

    /**
     * Shuttle takes priority over repeat and picks a random row in [0, total). Repeat steps
     * forward and wraps around: with total 5 and currentIndex 4 (or more, after the list shrank),
     * the next row is 0. With neither set, the run ends after the last row through stopPlayback,
     * and so does an empty list, before nextInt, which needs total > 0.
     */
    Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {

            if (!isReviewing()) {
                return; // Exit if not playing
            }


            int total = listView.getAdapter().getCount();
            if (total == 0) {
                stopPlayback();
                return;
            }
            // A random index is drawn on every step, even when it is then replaced by the ordered
            // choice below.
            int randomIndex = new Random().nextInt(total);
            selectedPosition = randomIndex;
            if (isShuttleEnabled()) {
                selectedPosition = randomIndex;
            } else if (isRepeatEnabled()) {
                if (total <= (currentIndex + 1)) {

                    selectedPosition = currentIndex = 0;
                } else {
                    currentIndex++;
                    selectedPosition = currentIndex;
                }
            } else {
                if (total <= (currentIndex + 1)) {
                    stopPlayback();
                    return;
                } else {
                    currentIndex++;
                    selectedPosition = currentIndex;
                }
            }
            // Posting rather than calling runs the highlight in a later message on the same
            // handler, so a stop arriving in between can still remove it.
            handler.post(selectRunnable);
        }
    };


    /**
     * Checks the row and scrolls to it, then posts playRunnable 1.1 s later without holding the
     * main thread. About 1.1 s passes between highlight and audio.
     */
    Runnable selectRunnable = new Runnable() {
        @Override
        public void run() {
            listView.setItemChecked(selectedPosition, true);
            listView.setSelection(selectedPosition);
            listView.setSelected(true);
            handler.postDelayed(playRunnable, 1100L);

        }
    };

    Runnable playRunnable = new Runnable() {
        public void run() {
            try {
                boolean isReachEnd = false;
                // Same end test as a tap, except that being the last visible row alone is enough
                // here.
                if (selectedPosition == listView.getLastVisiblePosition()) {
                    isReachEnd = true;
                } else if (selectedPosition == listView.getLastVisiblePosition() - 1) {
                    if (listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) {
                        isReachEnd = true;
                    }
                }
                cursorAdapter.getCursor().moveToPosition(selectedPosition);
                // Converts the adapter position to a child index among the visible rows. With
                // first visible 4 and selected 7, the index is 3 when the list is scrolled to its
                // final row and the last child fits; otherwise it is 2.
                int index = (listView != null && listView.getAdapter() != null &&
                        listView.getChildAt(listView.getChildCount() - 1) != null &&
                        (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) &&
                        listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) ? selectedPosition - listView.getFirstVisiblePosition() : selectedPosition - listView.getFirstVisiblePosition() - 1;

                // A negative index is clamped to 0, so the popup anchors to the first visible
                // child.
                index = index >= 0 ? index : 0;
                // The previous row's popup is closed before this row's popup opens.
                if (phraseDisplay.isShowing())
                        phraseDisplay.hide();
                boolean displayInThai = PrefsHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWTH", true);
                String thText = cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex("th")).replace('\u00A0', ' ');
                    String otherText = cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex(language)).replace('\u00A0', ' ');
                MyJNIService.load();
                String transcriptText =  new String(MyJNIService.PlayBuffer(cursorAdapter.getCursor().getBlob(cursorAdapter.getCursor().getColumnIndex("th_transcript"))));
                    // Uses the same text choice as a tap: th when the display preference is false,
                    // the language column otherwise.
                    if (!displayInThai) {
                        phraseDisplay.show(listView.getChildAt(index), thText, transcriptText, isReachEnd);
                    } else {
                        phraseDisplay.show(listView.getChildAt(index), otherText, transcriptText, isReachEnd);
                    }
                // action_start forces audio on, and the audio button stops a run before muting, so
                // during a run this branch always plays.
                if (audioEnabled) {
                    try {
                        MyJNIService.load();
                        byte[] data = MyJNIService.PlayBuffer(cursorAdapter.getCursor().getBlob(cursorAdapter.getCursor().getColumnIndex("data")));
                        // Only a run passes playbackCallback; its onComplete is the only place the
                        // next advance is posted.
                        if (isReviewing()) {
                            AudioPlayer.getInstance().play(data, (Activity) context, playbackCallback);

                        } else
                            AudioPlayer.getInstance().play(data, (Activity) context, null);
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            } catch (Exception e) {
                // If anything above throws, no clip starts and playbackCallback never fires, so
                // the run stays in the reviewing state until a stop path clears it.
                e.printStackTrace();
            }
        }
    };
    /**
     * When a clip ends during a run, the next advance is posted after intervalMillis. With 3000,
     * the next row is highlighted 3 s after the clip ends and its audio starts at about 4.1 s.
     */
    final PlaybackCallback playbackCallback = new PlaybackCallback() {
        @Override
        public void onComplete() {

            if (isReviewing()) {
                // After a stop the flag is false, so a clip finishing late does not restart the
                // chain.
                handler.postDelayed(advanceRunnable, intervalMillis);
            }
        }
    };
}
