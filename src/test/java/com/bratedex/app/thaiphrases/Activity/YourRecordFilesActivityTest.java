/*
 * Tests the recordings screen under Robolectric against a prepared record folder, holding two
 * audio files with known sizes and times, a text file and a directory with an audio-like name.
 * record() builds that folder and each test opens the screen afterwards. The tests check the
 * order, names, dates and sizes of the rows, the view intent a tap sends, deleting through the
 * multi-choice action mode, and deleting everything after confirming. When the folder is gone,
 * opening the screen again makes it anew.
 */
package com.bratedex.app.thaiphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratedex.app.thaiphrases.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

import helper.MessageHelper;

@RunWith(RobolectricTestRunner.class)
public class YourRecordFilesActivityTest {

    /**
     * Modification times in milliseconds; only their order matters, since the newer file is
     * expected on the first row.
     */
    static final long OLDER = 1700000000000L, NEWER = 1750000000000L;

    /** Records a.3gp (1536 bytes, older) and b.mp3 (3 MiB, newer), beside a text file and a folder. */
    static File record() throws Exception {
        File dir = MessageHelper.getRecordDirectory(RuntimeEnvironment.getApplication());
        String[][] files = {{"a.3gp", "1536", "" + OLDER}, {"b.mp3", "3145728", "" + NEWER}, {"notes.txt", "10", "" + NEWER}};
        for (String[] file : files) {
            // setLength gives each file its size without writing any data, so the expected size
            // text depends only on these lengths.
            try (RandomAccessFile out = new RandomAccessFile(new File(dir, file[0]), "rw")) {
                out.setLength(Long.parseLong(file[1]));
            }
            // The time is set after the stream is closed, because changing the length would
            // overwrite it.
            new File(dir, file[0]).setLastModified(Long.parseLong(file[2]));
        }
        // A directory whose name ends like an audio file, which the list is expected to leave out.
        new File(dir, "folder.mp3").mkdir();
        return dir;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRecordingsNewestFirstAndOpensThem() throws Exception {
        record();
        YourRecordFilesActivity records = Screens.open(YourRecordFilesActivity.class, Screens.RECORDS, 0);
        assertEquals("Record files", ((TextView) records.findViewById(R.id.titleTextView)).getText().toString());
        ListView list = records.findViewById(R.id.listView2);
        // Four entries but two rows: notes.txt and the folder.mp3 directory are not listed.
        assertEquals(2, list.getCount());
        // The expected date text is formatted in the same default time zone as the row.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        assertEquals("b.mp3", text(list.getChildAt(0), R.id.recordName));
        assertEquals(format.format(new Date(NEWER)), text(list.getChildAt(0), R.id.recordDate));
        // 3145728 / 1048576 = 3, shown with two decimals; below, 1536 / 1024 = 1.50 KB.
        assertEquals("3.00 MB", text(list.getChildAt(0), R.id.recordSize));
        assertEquals("a.3gp", text(list.getChildAt(1), R.id.recordName));
        assertEquals("1.50 KB", text(list.getChildAt(1), R.id.recordSize));

        // Tapping row 0, the newer b.mp3, should start a viewer for that file.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent view = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertEquals("content://com.bratedex.app.thaiphrases.fileProvider/records/b.mp3", view.getData().toString());
        // The viewer needs read access to the content URI, since the file lives in the app's own
        // storage.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void multiSelectDeletesTheCheckedRecordings() throws Exception {
        File dir = record();
        YourRecordFilesActivity records = Screens.open(YourRecordFilesActivity.class, Screens.RECORDS, 0);
        ListView list = records.findViewById(R.id.listView2);
        // Row 1 is the older a.3gp; checking it opens the multi-choice action mode.
        list.setItemChecked(1, true);
        // ListView has no public getter for its running action mode, so the private field is read.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals("1 Selected", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_item_delete, 0);
        // Runs the work posted to the main thread before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertEquals("b.mp3", records.recordAdapter.getItem(0).getFileName());
        assertFalse(new File(dir, "a.3gp").exists());
        assertTrue(new File(dir, "b.mp3").exists());
    }

    @Test
    public void deleteAllAsksThenEmptiesTheFolder() throws Exception {
        File dir = record();
        YourRecordFilesActivity records = Screens.open(YourRecordFilesActivity.class, Screens.RECORDS, 0);
        records.findViewById(R.id.deleteAllButton).performClick();
        // Presses the confirm button of the question dialog; without it nothing would be deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) records.findViewById(R.id.listView2)).getCount());
        assertFalse(new File(dir, "b.mp3").exists());
        assertEquals(View.VISIBLE, records.findViewById(android.R.id.empty).getVisibility());

        // A missing record folder is made again.
        new File(dir, "folder.mp3").delete();
        // File.delete removes only an empty directory, which is why the folder.mp3 directory is
        // deleted first.
        dir.delete();
        Screens.open(YourRecordFilesActivity.class, Screens.RECORDS, 0);
        assertTrue(dir.isDirectory());
    }
}
