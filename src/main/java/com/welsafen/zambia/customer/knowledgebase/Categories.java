/*
 * Shows knowledge base categories from local storage and keeps that storage up to date from a
 * remote service. fetch runs FetchData to read every stored category. If none are stored and this
 * activity has not synced yet, FetchData starts FetchUpdates instead. FetchUpdates downloads the
 * categories and articles changed since the stored "kb_last_updated" time, saves or deletes each
 * one locally, and on success sets synced and calls fetch again. Pull-to-refresh also starts
 * FetchUpdates, the title-bar search opens Articles with the typed query, and tapping a category
 * opens Articles with its id.
 */
package com.welsafen.zambia.customer.knowledgebase;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Article;
import com.welsafen.zambia.customer.dao.Category;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Categories extends BaseActivity {
	private RelativeLayout headerView;
	private CategoryAdapter adapter;
	private ListView listView;
	private SwipeRefreshLayout swipeContainer;
	/**
	 * Stops a loop of fetching and syncing: once a sync has succeeded, an empty store shows an
	 * empty list instead of starting another sync.
	 */
	private boolean synced = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Categories", R.layout.activity_refreshlist);
		titlebar_title.setText("Knowledge Base");
		titlebar_right_button.setVisibility(View.VISIBLE);
		titlebar_right_button.setBackgroundResource(R.drawable.button_search);
		titlebar_right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearch();
			}});
		titlebar_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// An empty query marks the field and returns false, leaving the action
					// unhandled and the screen unchanged.
					if(titlebar_search.getText().toString().isEmpty()) {
						titlebar_search.setError("Required");
						return false;
					}
					Utils.hideKeyboard((Activity) context);
					Intent intent = new Intent(getApplicationContext(), Articles.class);
					// Only "query" is sent, so Articles reads "_id" as 0 and runs a search.
					intent.putExtra("query", titlebar_search.getText().toString());
					startActivity(intent);
					hideSearch();
					handled = true;
				}
				return handled;
			}
		});
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(gotoDetails);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				updateKnowledgebase();
			}});
		fetch();
	}

	/**
	 * Reads categories from local storage; if none are stored it triggers a sync, which calls this
	 * again on success (still none after a sync: the empty list shows).
	 */
	private void fetch() {
		showLoader("Working", "Loading categories...");
		FetchData task = new FetchData();
		task.execute();
		tasks.add(task);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSearch();
	}

	AdapterView.OnItemClickListener gotoDetails = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(getApplicationContext(), Articles.class);
			// The category's _id is positive for stored rows, so Articles takes its category
			// branch.
			intent.putExtra("_id", id);
			startActivity(intent);
		}
	};

	private void updateKnowledgebase() {
		FetchUpdates update = new FetchUpdates();
		update.execute();
		tasks.add(update);
	}

	private class FetchData extends AsyncTask<Object, Object, android.database.Cursor> {
		@Override
		protected Cursor doInBackground(Object... params) {
			if(isCancelled()) return null;
			return Category.ListAll();
		}

		@Override
		protected void onCancelled() {
			hideLoader();
			showError("Load cancelled", "");
		}

		@Override
		protected void onPostExecute(Cursor result) {
			if(isCancelled()) return;
			if(result == null)
				showError("Whoops!", "Could not load list");
			else if(result.getCount() == 0 && !synced)
				updateKnowledgebase();
			else {
				// Every successful fetch adds a header, so any earlier one is removed first;
				// otherwise headers would stack after each refresh.
				if (headerView != null) listView.removeHeaderView(headerView);
				headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_header, null);
				TextView introduction = (TextView) headerView.findViewById(R.id.introduction);
				introduction.setText(getString(R.string.knowledgebase_intro));

				// Not selectable, so taps on the header never reach gotoDetails.
				listView.addHeaderView(headerView, null, false);
				// The previous list's cursor is closed before its adapter is replaced.
				if (adapter != null) adapter.getCursor().close();
				adapter = new CategoryAdapter(context, result, 0);
				listView.setAdapter(adapter);
				hideLoader();
			}
		}
	}

	private class FetchUpdates extends AsyncTask<Object, Object, Boolean> {
		private Date last_update;
		private String last_updated;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A pull-to-refresh already shows the swipe spinner, so the loader dialog is shown
			// only for the automatic first sync.
			if(!swipeContainer.isRefreshing())
				showLoader("Syncing", "Downloading the latest updates");
			// The default covers a device that has never synced, so the first request asks for
			// everything newer than that time.
			last_updated = sharedPreferences.getString("kb_last_updated", "1999-01-01T00:00:00");
			last_update = Utils.formatStringAsDate(last_updated);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			if(isCancelled()) {
				hideFeedback();
				return false;
			}
			HashMap<String, String> args = new HashMap<String, String>();
			// The request carries the stored string unchanged, not a value re-formatted from
			// last_update.
			args.put("date", last_updated);
			JSONObject json = API("GetKnowledgebaseUpdates", args);
			// A null response counts as a failed sync, and the saved time stays as it was.
			if(json == null)
				return false;
			else if(json.optBoolean("success")) {
				JSONArray json_categories = json.optJSONObject("result").optJSONArray("categories");
				for(int i = 0; i < json_categories.length(); i++) {
					Category category = new Category(json_categories.optJSONObject(i));
					// Entries no longer live are deleted locally, and only live ones move
					// last_update forward.
					if (category.live) {
						// The stored photo value becomes whatever DownloadFile returns for the
						// remote one.
						if (!category.photo.isEmpty())
							category.photo = DownloadFile(category.photo);
						category.Save();
						// last_update ends as the newest _updated among saved items: with items
						// stamped T1 and T2 after the stored time, where T2 is later, T2 is saved.
						if (category._updated.after(last_update))
							last_update = category._updated;
					} else
						category.Delete();
				}
				JSONArray json_articles = json.optJSONObject("result").optJSONArray("articles");
				for(int i = 0; i < json_articles.length(); i++) {
					Article article = new Article(json_articles.optJSONObject(i));
					if (article.live) {
						// Each image URL is downloaded, and every occurrence of it in the
						// description is swapped for the local one, so Detail renders the
						// downloaded copies.
						JSONArray json_images = json_articles.optJSONObject(i).optJSONArray("images");
						for (int j = 0; j < json_images.length(); j++) {
							String remote_url = json_images.optString(j);
							String local_url = DownloadFile(remote_url);
							article.description = article.description.replace(remote_url, local_url);
						}
						article.Save();
						if (article._updated.after(last_update))
							last_update = article._updated;
					} else
						article.Delete();
				}
				// Written only after both lists are processed, so a sync that fails or reports no
				// success repeats from the same point next time.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("kb_last_updated", Utils.formatDateAsString(last_update));
				editor.apply();
				return true;
			}
			return false;
		}

		@Override
		protected void onCancelled() {
			showError("Load cancelled", "");
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The swipe spinner and loader are both cleared before the cancel check, whichever one
			// started the sync.
			swipeContainer.setRefreshing(false);
			hideLoader();
			if(isCancelled()) return;
			if(success) {
				// Set before fetch so that an empty store after this sync shows the list rather
				// than syncing again.
				synced = true;
				fetch();
			}
			else
				showError("Uh oh!", "Could not fetch categories ! Please try again later.");
		}
	}
}
