/*
 * Lists the audio recordings that RecordFileFilter accepts in the app's record directory, newest
 * first, each with its name, modified time and size. The list is built once in onCreate:
 * recordFiles is sorted, then turned into recordItems, which backs the adapter. Tapping a row
 * hands the file to an external player. A long press starts a multi-select mode that deletes the
 * chosen files. The delete-all button, after confirmation, deletes every entry in the directory.
 * Deletions update the adapter directly instead of rescanning the folder.
 */
package com.bratedex.app.thaiphrases.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bratedex.app.thaiphrases.R;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import adapter.RecordListAdapter;

import model.RecordItem;

import helper.LocaleWrapper;
import helper.MessageHelper;
import helper.RecordFileFilter;

public class YourRecordFilesActivity extends Activity implements View.OnClickListener {

    Context activityContext;
    ListView recordList;
    public RecordListAdapter recordAdapter;
    ImageButton backButton;
    ImageButton deleteAllButton;

    String recordDirectory;
    File[] recordFiles;
    private ArrayList<RecordItem> recordItems;
    String themePreference;
    /**
     * Wraps the base context with LocaleWrapper so this screen's resources resolve in the locale
     * it provides.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.deleteAllButton:
                new AlertDialog.Builder(this)
                        .setTitle("Delete All Record files")
                        .setMessage("Are you sure you want to delete ALL record file?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            try {

                                // Deletes every entry in the directory, whether or not the filter
                                // would list it. Delete results are not checked, and the adapter
                                // is cleared afterwards in any case.
                                File dir = new File(recordDirectory);
                                if (dir.isDirectory()) {
                                    String[] children = dir.list();
                                    for (int i = 0; i < children.length; i++) {
                                        new File(dir, children[i]).delete();
                                    }
                                }
                                recordAdapter.clear();
                                recordAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        this.themePreference=sharedPref.getString("theme_preference_updated","1");
        if(this.themePreference.equals("2")) {
            setTheme(R.style.AppThemeDarkResult);
            setContentView(R.layout.yourrecordfiles_layout_dark);
        }else{
            setTheme(R.style.AppThemeResult);
            setContentView(R.layout.yourrecordfiles_layout);
        }

        activityContext =this;
        // Kept as a string because file paths are built by appending "/" and a file name.
        this.recordDirectory= MessageHelper.getRecordDirectory(this).toString();
        ImageButton deleteButton = findViewById(R.id.deleteButton);
        ImageButton additionalDelButton = findViewById(R.id.additionalDelButton);
        this.deleteAllButton = findViewById(R.id.deleteAllButton);
        this.backButton = findViewById(R.id.backbutton);
        this.backButton.setOnClickListener(this);
        this.deleteAllButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
        additionalDelButton.setVisibility(View.GONE);
        deleteAllButton.setVisibility(View.VISIBLE);
        TextView titleText = findViewById(R.id.titleTextView);

        titleText.setText(getString(R.string.action_record_files));


        recordList = findViewById(R.id.listView2);
        recordFiles=new File(this.recordDirectory).listFiles(new RecordFileFilter());
        recordItems = new ArrayList<RecordItem>();
        // The row layout follows the same theme choice as the screen layout.
        if(this.themePreference.equals("2")) {
            this.recordAdapter = new RecordListAdapter(this, R.layout.listview_row_items_record_dark, recordItems);
        }else {
            this.recordAdapter = new RecordListAdapter(this, R.layout.listview_row_items_record, recordItems);
        }
        recordList.setAdapter(this.recordAdapter);
        // newest files first
        Arrays.sort(recordFiles, new Comparator<File>() {
            // Compares the two times directly instead of subtracting them, which could overflow an
            // int. Equal times return 0, and Arrays.sort on objects is stable, so those files keep
            // their listing order.
            public int compare(File o1, File o2) {

                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });

        DecimalFormat format = new DecimalFormat("0.00");

        for(int i = 0; i< recordFiles.length; i++)
        {
            Date lastModDate = new Date(recordFiles[i].lastModified());
            // Formats the time as day/month/year with a 24-hour clock and seconds.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String modifiedTime=formatter.format(lastModDate);

            float fileSize=recordFiles[i].length();
            // Files under 1 MiB are shown in KB and larger ones in MB, both with two decimals. For
            // example, 512000 bytes gives "500.00 KB" and 3145728 bytes gives "3.00 MB".
            String sizeText=(fileSize<1024*1024)?(format.format(fileSize / 1024)+" KB"):(format.format(fileSize / 1024 / 1024)+" MB");

            // Items are added in sorted order, so a list position matches the same index in
            // recordItems.
            recordItems.add(new RecordItem(recordFiles[i].getName(),modifiedTime,sizeText));

        }
        View emptyView = findViewById(android.R.id.empty);

        recordList.setEmptyView(emptyView);
        // In modal multiple-choice mode, a long press starts the action mode defined by the
        // listener below.
        recordList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    File file = new File(recordDirectory + "/" + recordItems.get(position).getFileName());
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(activityContext, "com.bratedex.app.thaiphrases" + ".fileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.setDataAndType(uri, "audio/*");
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        recordList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                MenuInflater inflater = actionMode.getMenuInflater();
                inflater.inflate(R.menu.listfile_option_menu, menu);
                 return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the menu did not change.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_item_delete:
                         // Goes from the highest checked position down to the lowest. Removing a
                         // later item then never shifts a lower position that is still to be
                         // looked up. An item leaves the list only if its file existed and was
                         // deleted, so the list matches what is on disk.
                         SparseBooleanArray selectedItems = recordAdapter.getCheckedItems();
                        for (int i = selectedItems.size() - 1; i >= 0; i--) {
                            if (selectedItems.valueAt(i)) {
                                RecordItem selectedItem = recordAdapter.getItem(selectedItems.keyAt(i));
                                File file = new File(MessageHelper.getRecordDirectory(activityContext).toString() + "/" + selectedItem.getFileName());
                                if( file.exists() ) {
                                    if(file.delete()) {
                                        recordAdapter.removeItem(selectedItem);
                                    }
                                }
                            }
                        }
                        // Finishing the mode calls onDestroyActionMode, which clears the adapter's
                        // selection.
                        actionMode.finish();

                        return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                recordAdapter.clearSelection();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
                // The title shows the ListView's checked count, for example "3 Selected". The
                // adapter's own selection is toggled so it stays in step for the delete action.
                actionMode.setTitle(recordList.getCheckedItemCount() + " Selected");
                recordAdapter.toggleItemSelection(i);

            }
        });


    }
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
