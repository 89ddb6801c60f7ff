/*
 * Fills a list with one row per category from a database cursor. newView inflates a row_category
 * row, and bindView builds a Category from the cursor's current row and puts its title into that
 * row.
 */
package com.welsafen.zambia.customer.knowledgebase;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Category;

public class CategoryAdapter extends CursorAdapter {
	private LayoutInflater inflater;

	public CategoryAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.row_category, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// CursorAdapter positions the cursor before bindView, so this Category matches the row
		// being drawn.
		Category category = new Category(cursor);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(category.title);
	}
}
