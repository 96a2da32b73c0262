/*
 * Binds RecordItem rows and keeps a selection beside the items. toggleItemSelection adds or drops
 * a position, getCheckedItems hands out the live SparseBooleanArray field itself, and
 * clearSelection empties it. Marks are keyed by position, not by item, so after removeItem shifts
 * later items up, a mark stays on its position and now refers to the item that moved into it.
 */
package adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratedex.app.thaiphrases.R;

import java.util.List;

import model.RecordItem;

/**
 * Rows of recordings (name, date, size). It keeps its own selection for the multi-select
 * delete, by position.
 */
public class RecordListAdapter extends ArrayAdapter<RecordItem> {

    private final int resource;
    /**
     * Only true entries are stored because deselecting deletes the key, so size() counts the
     * selected positions.
     */
    private final SparseBooleanArray checkedItems = new SparseBooleanArray();

    public RecordListAdapter(Context context, int resource, List<RecordItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        RecordItem item = getItem(position);
        ((TextView) row.findViewById(R.id.recordName)).setText(item.getFileName());
        ((TextView) row.findViewById(R.id.recordDate)).setText(item.getDate());
        ((TextView) row.findViewById(R.id.recordSize)).setText(item.getSize());
        return row;
    }

    public void toggleItemSelection(int position) {
        // get returns false for a position that has no key, so the first toggle of any position
        // selects it.
        if (checkedItems.get(position)) {
            checkedItems.delete(position);
        } else {
            checkedItems.put(position, true);
        }
    }

    public SparseBooleanArray getCheckedItems() {
        return checkedItems;
    }

    public void clearSelection() {
        checkedItems.clear();
    }

    public void removeItem(RecordItem item) {
        remove(item);
    }
}
