/*
 * Lists knowledge base articles for one category or for a search query, chosen by the starting
 * intent's extras. A positive "_id" runs FetchCategory, which puts the category's title and
 * description on screen and then starts FetchData to list that category's articles. Otherwise
 * FetchResults lists the articles matching "query". Every task is added to the inherited tasks
 * collection, and tapping a row opens Detail for that article.
 */
package com.welsafen.zambia.customer.knowledgebase;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Article;
import com.welsafen.zambia.customer.dao.Category;

public class Articles extends BaseActivity {
	private ListView listView;
	private ArticleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Knowledge Base Articles", R.layout.activity_list);
		titlebar_title.setText("Loading...");
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(gotoDetails);
		Bundle extras = getIntent().getExtras();
		// A missing "_id" reads as 0, so an intent that carries only "query", as Categories sends,
		// takes the search branch.
		long category_id = extras.getLong("_id");
		String search = extras.getString("query");
		if(category_id > 0) {
			showLoader("Loading", "Fetching articles...");
			FetchCategory task = new FetchCategory();
			task.execute(category_id);
			tasks.add(task);
		}
		else {
			showLoader("Loading", "Finding articles...");
			titlebar_title.setText("Search Results");
			FetchResults task = new FetchResults();
			task.execute(search);
			tasks.add(task);
		}
	}

	/**
	 * Shared by both branches, since each one ends by setting an ArticleAdapter on the same list.
	 */
	AdapterView.OnItemClickListener gotoDetails = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(getApplicationContext(), Detail.class);
			// CursorAdapter reports the value of the cursor's _id column as the row id, so Detail
			// receives the article's id.
			intent.putExtra("_id", id);
			startActivity(intent);
		}
	};


	private class FetchData extends AsyncTask<Long, Object, android.database.Cursor> {
		@Override
		protected Cursor doInBackground(Long... params) {
			// A task cancelled before it starts skips the database query.
			if(isCancelled()) return null;
			return Article.ListByCategory(params[0]);
		}

		@Override
		protected void onCancelled() {
			hideLoader();
			showError("Load cancelled", "");
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// The loader is hidden before the result is checked, so it also closes on the error
			// path.
			hideLoader();
			if(isCancelled()) return;
			if(result == null)
				showError("Whoops!", "Could not load list");
			else {
				// The adapter takes over the cursor, which stays open while the list shows it.
				adapter = new ArticleAdapter(context, result, 0);
				listView.setAdapter(adapter);
			}
		}
	}

	private class FetchResults extends AsyncTask<String, Object, android.database.Cursor> {
		@Override
		protected Cursor doInBackground(String... params) {
			if(isCancelled()) return null;
			return Article.ListByQuery(params[0]);
		}

		@Override
		protected void onCancelled() {
			showError("Load cancelled", "");
		}

		@Override
		protected void onPostExecute(Cursor result) {
			if(isCancelled()) return;
			if(result == null)
				showError("Whoops!", "Could not load list");
			else if(result.getCount() == 0) {
				result.close();
				showError("Uh oh!", "Your search did not return any results");
			}
			else {
				adapter = new ArticleAdapter(context, result, 0);
				listView.setAdapter(adapter);
				hideLoader();
			}
		}
	}

	private class FetchCategory extends AsyncTask<Long, Object, Category> {
		@Override
		protected Category doInBackground(Long... params) {
			if(isCancelled()) return null;
			// Loads the category by id off the main thread; its title and description fill the
			// header in onPostExecute.
			return new Category(params[0].longValue());
		}

		@Override
		protected void onCancelled() {
			showError("Load cancelled", "");
		}

		@Override
		protected void onPostExecute(Category category) {
			if(isCancelled()) return;
			titlebar_title.setText(category.title);
			// The header's icon is hidden, leaving only the category description above the
			// articles.
			RelativeLayout headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_header, null);
			TextView introduction = (TextView) headerView.findViewById(R.id.introduction);
			introduction.setText(category.description);
			headerView.findViewById(R.id.icon).setVisibility(View.GONE);
			// The header is added before FetchData sets the adapter, so it appears above the
			// article rows; not selectable, so taps on it never reach gotoDetails.
			listView.addHeaderView(headerView, null, false);

			// FetchData is started only after the category has loaded, so the header is in place
			// before any rows appear.
			FetchData task = new FetchData();
			task.execute(category.id);
			tasks.add(task);
		}
	}
}
