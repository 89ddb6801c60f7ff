/*
 * Shows product rows from a database cursor in a list. Each row view is inflated from the product
 * row layout, and each time a row is shown its title and subtitle are filled from a Product built
 * from the cursor's current row.
 */
package com.welsafen.zambia.customer.products;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Product;

public class Adapter extends CursorAdapter {

    private LayoutInflater inflater;

    public Adapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        // The inflater is fetched once here so that newView can reuse it for every row it creates.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // inflates the row layout
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // With false, the row gets the parent's layout params but is not attached; CursorAdapter
        // returns it to the list, which adds it itself.
        return inflater.inflate(R.layout.row_product, parent, false);
    }

    // binds the data to the textviews in the row
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Product model = new Product(cursor);
        ((TextView) view.findViewById(R.id.title)).setText(model.title);
        ((TextView) view.findViewById(R.id.subtitle)).setText(model.subtitle);
    }

}
