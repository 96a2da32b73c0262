/*
 * Builds the start list from five fixed rows plus one row per row of table practice, and routes
 * taps by position. The first SCREENS.length positions start the matching screen, and every later
 * position becomes a group number counted from 0. A group tap opens a Review or Practice dialog.
 * The chosen screen gets the extras group and flag, and the flag is read from practice only when a
 * choice is made.
 */
package com.bratedex.app.thaiphrases.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bratedex.app.thaiphrases.R;

import java.util.ArrayList;

import base.BaseActivity;

import helper.AppDatabase;

/**
 * The start screen: one list whose rows open Bookmarks, Record files, Info, Learn English, the
 * flagged phrases (group 0) and each group of ten phrases. A group row asks for Review or
 * Practice.
 */
public class MainActivity extends BaseActivity {

    /**
     * This order must match the first four rows added in onCreate, because the tap handler indexes
     * this array by row position.
     */
    private static final Class<?>[] SCREENS = {YourBookmarkActivity.class, YourRecordFilesActivity.class,
            InfoActivity.class, AdsLearnEnglishActivity.class};

    /**
     * Opened in onCreate and queried again by groupFlag on every dialog choice.
     */
    SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupViews();

        database = AppDatabase.getInstance().openDatabase(this);
        ArrayList<String> rows = new ArrayList<>();
        rows.add(getString(R.string.manage_my_fav));
        rows.add(getString(R.string.action_record_files));
        rows.add(getString(R.string.info));
        rows.add(getString(R.string.learn_english));
        rows.add(getString(R.string.flagged_title));
        // One practice row per group: group g holds the phrases with _id (g - 1) * 10 + 1 to g * 10.
        Cursor cursor = database.rawQuery("SELECT _id FROM practice ORDER BY _id ASC", null);
        while (cursor.moveToNext()) {
            // For example, _id 3 gives start 21 and a label ending in (21 -> 30). Labels come from
            // _id, but the group a tap passes comes from the row position, so the two agree only
            // while the _id values run 1, 2, 3 without gaps.
            int start = (cursor.getInt(0) - 1) * 10 + 1;
            rows.add(getString(R.string.group) + "(" + start + " -> " + (start + 9) + ")");
        }
        cursor.close();

        ListView listView = findViewById(R.id.main_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 4, the flagged row, gives group 0, and position 5, the first practice
                // row, gives group 1.
                if (position < SCREENS.length) {
                    startActivity(new Intent(MainActivity.this, SCREENS[position]));
                } else {
                    chooseExercise(position - SCREENS.length);
                }
            }
        });
    }

    /**
     * Asks for Review or Practice of the group and opens it with the group's favourite flag.
     */
    void chooseExercise(final int group) {
        String[] choices = {getString(R.string.review), getString(R.string.practice)};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.group))
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into choices: 0 opens Review, and any other value
                        // opens Practice.
                        Intent intent = new Intent(MainActivity.this, which == 0 ? ReviewPhraseActivity.class : PracticeWithReview.class);
                        intent.putExtra("group", group);
                        intent.putExtra("flag", groupFlag(group));
                        startActivity(intent);
                    }
                }).show();
    }

    int groupFlag(int group) {
        Cursor cursor = database.rawQuery("SELECT flag FROM practice WHERE _id = ?", new String[]{String.valueOf(group)});
        // When practice has no row with that _id, the flag passed on is 0.
        int flag = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return flag;
    }
}
