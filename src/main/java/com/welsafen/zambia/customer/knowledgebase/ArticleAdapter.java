/*
 * Fills a list with one row per article from a database cursor. newView inflates a row_article
 * row, and bindView builds an Article from the cursor's current row and puts its title into that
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
import com.welsafen.zambia.customer.dao.Article;

public class ArticleAdapter extends CursorAdapter {
	private LayoutInflater inflater;

	public ArticleAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.row_article, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// CursorAdapter moves the cursor to the row's position before calling bindView, so this
		// Article always matches the row being drawn.
		Article article = new Article(cursor);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(article.title);
	}
}
