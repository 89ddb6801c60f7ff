package com.welsafen.zambia.customer.locations;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Location;

/**
 * This is the data adapter that will be supplied to our ListView.
 */
public class Adapter extends CursorAdapter {

    /**
     * Fetched once in the constructor so newView does not look up the system service for every
     * row.
     */
    private LayoutInflater inflater;

    /**
     * Instantiate a new Adapter.
     * @param context The context
     * @param c The cursor from which to get the data.
     */
    public Adapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Bind an existing view to the data pointed to by cursor
     * @param view Existing view, returned earlier by newView
     * @param context The context
     * @param cursor The cursor from which to get the data. The cursor is already
     * moved to the correct position.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Each row is built from the cursor's current position. The cursor is not moved here.
        Location loc = new Location(cursor);
        TextView title = view.findViewById(R.id.title);
        title.setText(loc.title);

        TextView distance = view.findViewById(R.id.distance);
        distance.setText(loc.getFriendlyDistance());
    }

    /**
     * Makes a new view to hold the data pointed to by cursor.
     * @param context Interface to application's global information
     * @param cursor The cursor from which to get the data. The cursor is already
     * moved to the correct position.
     * @param parent The parent to which the new view is attached to
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false attaches the row to the ListView later, while parent still supplies the
        // layout params.
        return inflater.inflate(R.layout.row_location, parent, false);
    }
}
