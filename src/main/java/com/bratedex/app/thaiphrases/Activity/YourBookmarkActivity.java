/*
 * Shows the bookmarked phrases (rows of thaiphrases with flag = 1) in a cursor-backed list with
 * the Thai text, one second-language column, the transcript and data. Each change that should
 * refresh the list sends a local "RELOAD_LIST_GROUP_BOOKMARK" broadcast: choosing a display
 * language, deleting all bookmarks, and every onResume. The receiver registered in onCreate reruns
 * the query and swaps the adapter's cursor. Tapping a row opens ShowPhraseActivityViewpager with
 * request code 100, and an OK result from it closes this screen with OK as well. onCreate must set
 * the theme before the content view and settle the language before the first query. onDestroy
 * saves the first visible row for the "Scroll to last" option.
 */
package com.bratedex.app.thaiphrases.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratedex.app.thaiphrases.R;

import java.util.ArrayList;

import adapter.PhraseCursorAdapter;

import base.BaseActivity;

import helper.AppDatabase;
import helper.MessageHelper;
import helper.PrefsHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.preference.PreferenceManager;

public class YourBookmarkActivity extends BaseActivity implements View.OnClickListener,BottomNavigationView.OnNavigationItemSelectedListener {

    private SQLiteDatabase database;
    ArrayList items;
    Context activityContext;
    ImageButton deleteButton;
    ImageButton backButton;
    ImageButton optionsButton;
    ImageButton extraButton;
    ListView listView;
    TextView emptyView;
    private View footerView;
    PopupMenu optionsMenu;
    PhraseCursorAdapter cursorAdapter;
    private int scrollOffset=0;
    String language="";
    int selectedIndex=-1;
    String displayLanguage="en";
    String themePreference;
    BottomNavigationView bottomNav;

       /**
        * Reacts to any sender of "RELOAD_LIST_GROUP_BOOKMARK", including this activity's own
        * onResume. It is registered in onCreate and unregistered in onDestroy on the same
        * application-context manager.
        */
       private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            reloadBookmarks();
        }
    };

    /**
     * Reopens the database and reruns the query from onCreate. changeCursor gives the new cursor
     * to the adapter and closes the old one. The method is synchronized so two reloads cannot swap
     * cursors at the same time. If onCreate failed to build the adapter, the new cursor is never
     * attached. On any exception the list keeps its previous cursor.
     */
    private synchronized void reloadBookmarks(){
        try{
            database = AppDatabase.getInstance().openDatabase(activityContext);
            // The middle column is named by the language code, so "en" gives "SELECT _id, th, en,
            // flag ...". The query uses the same column order as the one in onCreate.
            String sql = "SELECT _id, th, " + language + ", flag ,isremember,th_transcript, data FROM thaiphrases where flag = 1 ORDER by _id ASC ";
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null && this.cursorAdapter != null) {
                this.cursorAdapter.changeCursor(cursor);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.optionsButton3:

                PopupMenu popup = new PopupMenu(this.activityContext, view);
                popup.inflate(R.menu.menuoptions);
               // The stored value runs from 0 to 2, but the display choices start at menu item 1,
               // so item 0 is not one of them. With the default 2 (Thai), item 3 is checked.
               int displayLang=PrefsHelper.getInt(activityContext, "pref_display_lang", 2);//0 = Transcript, 1 = other language, 2 = Thai
                popup.getMenu().getItem(displayLang+1).setChecked(true);
                popup.getMenu().getItem(1).setTitle(getString(R.string.display_transcript));
                int languageIndex=0;
                String[] languages = getResources().getStringArray(R.array.display_language_array);
                String[] languageTitles = getResources().getStringArray(R.array.display_language_array_title);
                // Looks up the current language code in display_language_array. The titles array
                // is read at the same index.
                for(; languageIndex < languages.length; languageIndex++) {
                    if(languages[languageIndex].equals(language)) {
                        break;
                    }
                }
                // When nothing matched, the loop ends with the index equal to the array length.
                // The index is pulled back to the last entry, so with five codes and no match it
                // becomes 4 and the title lookup stays in range.
                if(languageIndex==languages.length){
                    languageIndex=languageIndex-1;
                }
                popup.getMenu().getItem(2).setTitle(languageTitles[languageIndex]);
                popup.getMenu().getItem(3).setTitle(getResources().getString(R.string.display_thai));
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        switch(item.getItemId())
                        {
                            case R.id.optTranscript:
                                Intent intent;

                                // Toggles the check mark, stores the choice (0 = transcript), and
                                // broadcasts a reload so the rows are rebuilt with the new display
                                // mode. The "xxx" extra is not read by this activity's receiver.
                                if(item.isChecked()){item.setChecked(false);} else{item.setChecked(true);}
                                PrefsHelper.putInt(activityContext, "pref_display_lang", 0);
                                MessageHelper.showToast(activityContext, activityContext.getString(R.string.display_transcript));
                                intent =new Intent("RELOAD_LIST_GROUP_BOOKMARK");
                                intent.putExtra("xxx", "XXX");
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
                                return true;
                            case R.id.optionThai:
                                if(item.isChecked()){item.setChecked(false);} else{item.setChecked(true);}
                                PrefsHelper.putInt(activityContext, "pref_display_lang", 2);
                                MessageHelper.showToast(activityContext, activityContext.getString(R.string.display_thai));
                                intent =new Intent("RELOAD_LIST_GROUP_BOOKMARK");
                                intent.putExtra("xxx", "XXX");
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
                                return true;
                            case R.id.optionOtherLanguage:
                                if(item.isChecked()){item.setChecked(false);} else{item.setChecked(true);}
                                PrefsHelper.putInt(activityContext, "pref_display_lang", 1);
                                MessageHelper.showToast(activityContext, activityContext.getString(R.string.display_other_language));
                                intent = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
                                intent.putExtra("xxx", "XXX");
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
                                return true;
                            default:
                                return false;
                        }
                    }});
                break;
            case R.id.deleteAllButton:
                // Asks for confirmation first. On yes, every bookmark is cleared and a reload is
                // broadcast, so the list becomes empty and the empty view shows. No only dismisses
                // the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(activityContext.getString(R.string.del_all_bookmark_title))
                        .setMessage(activityContext.getString(R.string.del_all_bookmark_question))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AppDatabase.getInstance().clearBookmarks();
                                Intent intent =new Intent("RELOAD_LIST_GROUP_BOOKMARK");
                                intent.putExtra("xxx", "XXX");
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the ad container again after the options menu closes; it was hidden when the menu
     * opened. It stays hidden when MessageHelper reports the app as ad free.
     */
    PopupMenu.OnDismissListener menuDismissListener=new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu popupMenu) {
            View adContainer = findViewById(R.id.adView);
            if(adContainer!=null) {
                if (!MessageHelper.isAdFree(activityContext))
                    adContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Back returns RESULT_OK. The delete-all item below only finishes and sets no result.
        if (id == R.id.bottom_back) {
            setResult(RESULT_OK, new Intent());
            finish();
            return true;

        } else if ((id == R.id.bottom_del_all)) {
            finish();
            return true;
        } else if ((id == R.id.bottom_options)) {

            // Hides the ad while the popup is open. The dismiss listener set below restores it.
            View adContainer = findViewById(R.id.adView);
            if(adContainer!=null) {
                adContainer.setVisibility(View.GONE);
            }
            optionsMenu=new PopupMenu(this.activityContext, findViewById(R.id.bottom_options));
            optionsMenu.inflate(R.menu.listgrbookmark_options_voc);
            optionsMenu.show();

            optionsMenu.setOnDismissListener(menuDismissListener);
            optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item)
                {
                    switch(item.getItemId())
                    {
                        case R.id.optScrollToTop:
                            MessageHelper.showToast(activityContext, "Scroll to top");
                            // Posting to the list's queue runs the scroll after any pending layout
                            // pass, not in the middle of the menu callback.
                            listView.post(new Runnable(){
                                public void run(){
                                    listView.smoothScrollToPosition(0);
                                }
                            });
                            return true;
                        case R.id.optScrollToLast:
                            MessageHelper.showToast(activityContext, "Scroll to last");
                            listView.post(new Runnable(){
                                public void run(){
                                    // Scrolls to the first visible position saved by onDestroy. If
                                    // nothing was saved it falls back to 0, which acts like
                                    // "Scroll to top".
                                    listView.smoothScrollToPositionFromTop(PrefsHelper.getInt(activityContext, "PREF_BOOKMARK_POSITIONThai"
                                            , 0),0);
                                }
                            });
                            return true;
                        default:
                            return false;
                    }
                }});

        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the request code used when a phrase is opened. An OK result is passed up and this
        // screen closes too, so a chain of screens can be closed in one step.
        if (requestCode == 100 ) {

            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        this.themePreference=sharedPref.getString("theme_preference_updated","1");
        // Only "2" selects the dark theme and layout; the default "1" or any other value gives the
        // light ones. setTheme has to run before setContentView so the layout inflates with that
        // theme.
        if(this.themePreference.equals("2")) {
            setTheme(R.style.AppThemeDarkResult);
            setContentView(R.layout.yourgrouptitle_result_layout_dark);

        }else {
            setTheme(R.style.AppThemeResult);
            setContentView(R.layout.yourgrouptitle_result_layout);

        }

        //bottom
        activityContext =this;
        bottomNav = findViewById(R.id.bottom_nav);
        bottomNav.setOnNavigationItemSelectedListener(this);


        TextView titleText=findViewById(R.id.titleTextView);

        titleText.setText(getString(R.string.manage_my_fav));
        // The layout is shared with other screens, so the add and extra buttons are hidden here.
        ImageButton addButton = findViewById(R.id.addButton);
        addButton.setVisibility(View.GONE);

        deleteButton = findViewById(R.id.deleteAllButton);
        backButton = findViewById(R.id.backbutton);
        extraButton = findViewById(R.id.extraButton2);
        extraButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        optionsButton = findViewById(R.id.optionsButton3);
       optionsButton.setOnClickListener(this);
        optionsButton.setVisibility(View.VISIBLE);

        setupViews();

        MessageHelper.hideKeyboard(this);



       // The language must be set before the query below, because its code becomes a column name.
       language=sharedPref.getString("language_preference", "en");
        // Thai is always shown, so fall back to English for the second column
        if(language.toLowerCase().equals("th")){
            language="en";
        }


        displayLanguage=language;

        this.items = new ArrayList();

        LayoutInflater inflater =  (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added as non-selectable, so row clicks never reach it. It is added before
        // setAdapter, which older ListView versions require.
        this.footerView = inflater.inflate(R.layout.listview_bottom_empty, null);
        this.listView  = findViewById(R.id.listView2);
        this.listView.addFooterView(footerView, null, false);

        this.emptyView=findViewById(R.id.emptytTextView);


        try{
            // First query and adapter setup; the adapter is given the language so it knows which
            // column to show. If this throws, cursorAdapter stays null and later reloads cannot
            // attach a cursor.
            database = AppDatabase.getInstance().openDatabase(activityContext);
            String sql = "SELECT _id, th, " + language + ", flag ,isremember,th_transcript, data FROM thaiphrases where flag = 1 ORDER by _id ASC ";
            Cursor cursor = this.database.rawQuery(sql, null);
            this.cursorAdapter=new PhraseCursorAdapter(this, cursor,language,0);
            this.listView.setAdapter(this.cursorAdapter);
            this.listView.setEmptyView(emptyView);
        }catch (Exception e){
            e.printStackTrace();
        }


        // Returning false lets the list keep its own scrolling and click handling after the
        // keyboard is hidden.
        this.listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MessageHelper.hideKeyboard((Activity)activityContext);
                return false;
            }
        });



        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // argument position gives the index of item which is clicked
            public void onItemClick(AdapterView l, View v, int position, long id) {
                try {
                    // For a cursor adapter, getItemAtPosition returns the cursor moved to that
                    // row. The row's _id, the list position and REQUEST_FROM 1 go to the viewer.
                    // Any failure is ignored, so the tap does nothing.
                    Cursor cursor = (Cursor) l.getItemAtPosition(position);
                    int phraseId = cursor.getInt(cursor.getColumnIndex("_id"));
                    Intent intent = new Intent(activityContext, ShowPhraseActivityViewpager.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("VERB_ID", phraseId);
                    bundle.putInt("REQUEST_FROM", 1);
                    bundle.putInt("LISTPOSITION", position);
                    intent.putExtras(bundle);
                    YourBookmarkActivity.this.startActivityForResult(intent, 100);
                }catch (Exception e){}

            }
        });
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                reloadReceiver, new IntentFilter("RELOAD_LIST_GROUP_BOOKMARK"));

    }
    @Override
    protected void onDestroy() {
        // Saves the first visible row under the key that "Scroll to last" reads.
        if(listView!=null) {
            PrefsHelper.putInt(activityContext, "PREF_BOOKMARK_POSITIONThai"
                    ,this.listView.getFirstVisiblePosition());
        }

        super.onDestroy();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadReceiver);
        if (cursorAdapter != null) {
            // Passing null closes the adapter's current cursor.
            cursorAdapter.changeCursor(null);
        }

    }

    @Override
    protected void onPause() {
         super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so changes made while another screen was in front appear. On
        // first start this reruns the query that onCreate just ran.
        Intent intent =new Intent("RELOAD_LIST_GROUP_BOOKMARK");
        intent.putExtra("xxx", "XXX");
        LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);

    }
}
