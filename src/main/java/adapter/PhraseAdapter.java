/*
 * Fills one list row per AppPromo. getView reuses the recycled row when the list passes one in,
 * and otherwise inflates the layout id given at construction. It then sets the icon, name and
 * description from the item at that position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.app.thaiphrases.R;

import java.util.List;

import model.AppPromo;

/**
 * Rows of promoted apps: icon, name and description.
 */
public class PhraseAdapter extends ArrayAdapter<AppPromo> {

    private final int resource;

    public PhraseAdapter(Context context, int resource, List<AppPromo> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All three views are set again on every call, so a recycled row keeps nothing from the
        // item it showed before.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        AppPromo item = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageResource(item.getIconRes());
        ((TextView) row.findViewById(R.id.app_name)).setText(item.getName());
        ((TextView) row.findViewById(R.id.app_description)).setText(item.getDescription());
        return row;
    }
}
