/*
 * Fetches promotions from the getpromotions web call and shows them as swipeable pages with a
 * circle indicator. fetch starts the request and shows a loader. fetchFeedResponse hides the
 * loader, turns each JSON entry into a Promo, keeps only promos whose date range covers the
 * current time, and hands that list to CustomPagerAdapter. The adapter inflates a promotion_page
 * for each position, with the title, the HTML description and a background photo loaded by
 * Picasso. A missing or empty promotions array shows an empty state, and a failed call shows the
 * error message.
 */
package com.welsafen.zambia.customer.swipepromotions;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class SwipePromotionsActivity extends BaseActivity {

	// Webservice Response Callbacks
	AsyncResponse fetchFeedResponse = new AsyncResponse() {
		// Fields missing from an entry are read as empty strings through optString.
		@Override
		public void taskSuccess(JSONObject response) {
			hideLoader();
			JSONArray promotionJSONArray = response.optJSONArray("promotions");
			if (promotionJSONArray != null && promotionJSONArray.length() > 0) {
				ArrayList<Promo> promoArrayList = new ArrayList<>();
				for (int i = 0; i < promotionJSONArray.length(); i++) {
					String title = promotionJSONArray.optJSONObject(i).optString("title");
					String description = promotionJSONArray.optJSONObject(i).optString("description");
					String photo = promotionJSONArray.optJSONObject(i).optString("photo");
					String startDate = promotionJSONArray.optJSONObject(i).optString("startDate");
					String endDate = promotionJSONArray.optJSONObject(i).optString("endDate");
					Promo promo = new Promo(title, description, photo, startDate, endDate);
					// Promos outside their date window are dropped, so the list can end up empty
					// even when the array had entries. In that case the pager simply has no pages.
					if (promo.isValid()) {
						promoArrayList.add(promo);
					}
				}


				ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
				CustomPagerAdapter adapter = new CustomPagerAdapter(SwipePromotionsActivity.this, promoArrayList);

				CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
				viewPager.setAdapter(adapter);
				indicator.setViewPager(viewPager);
			} else {

				TextView promoFeedback = (TextView) findViewById(R.id.promo_feedback);
				showEmpty("Empty", "No promotions to display at the moment...");
				Log("No promos ||");
			}
		}

		@Override
		public void taskError(String message) {
			showError("There was an error", message);
		}

		@Override
		public void taskProgress(int i) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Survey", R.layout.activity_swipe_promotions);
		titlebar_title.setText("Promotions");
		fetch();
	}

	/**
	 * Sends an empty parameter map. The response arrives in fetchFeedResponse, which hides the
	 * loader shown here.
	 */
	private void fetch() {
		HashMap<String, String> params = new HashMap<>();
		API("getpromotions", params, fetchFeedResponse);
		showLoader("Working", "Fetching the latest promotions...");
	}

	/**
	 * Holds one promotion's fields as the raw strings from the feed; the dates stay as text until
	 * isValid parses them.
	 */
	class Promo {
		String title, description, photo, startDateString, endDateString;

		public Promo(String title, String description, String photo, String startDateString, String endDateString) {
			this.title = title;
			this.description = description;
			this.photo = photo;
			this.startDateString = startDateString;
			this.endDateString = endDateString;
		}

		/**
		 * A promo is shown only while now falls between its start and end, both ends counted.
		 * Joda's DateTime.parse reads ISO 8601 text and throws on empty or malformed dates; such a
		 * promo is skipped.
		 */
		public boolean isValid() {

			// Now is read once, so both bounds are compared against the same instant.
			DateTime now = DateTime.now();
			try {
				DateTime startDate = DateTime.parse(startDateString);
				DateTime endDate = DateTime.parse(endDateString);
				boolean startOk = startDate.isBefore(now) || startDate.isEqual(now);
				boolean endOk = endDate.isAfter(now) || endDate.isEqual(now);
				return startOk && endOk;
			} catch (IllegalArgumentException e) {
				return false;
			}

		}
	}

	/**
	 * Pages one Promo per position from the list passed in, so the page count equals the list
	 * size.
	 */
	class CustomPagerAdapter extends PagerAdapter {

		private Context mContext;
		ArrayList<Promo> promos;

		public CustomPagerAdapter(Context context, ArrayList<Promo> promos) {
			mContext = context;
			this.promos = promos;
		}



		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflated against the container so it gets layout params but not attached, then added
			// explicitly. The same view is returned as the page's key object.
			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.promotion_page, collection, false);
			collection.addView(layout);
			TextView title = (TextView) layout.findViewById(R.id.promo_title);
			TextView description = (TextView) layout.findViewById(R.id.promo_description);
			ImageView promo_bg = (ImageView) layout.findViewById(R.id.promo_bg);
			Promo promo = promos.get(position);
			title.setText(promo.title);
			// The two-argument Html.fromHtml with flags exists only from API 24 (N), so older
			// versions fall back to the one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				description.setText(Html.fromHtml(promo.description, Html.FROM_HTML_MODE_COMPACT));
			} else {
				description.setText(Html.fromHtml(promo.description));
			}

			// Picasso loads the photo URL asynchronously into the background image view.
			Picasso.get()
				.load(promo.photo)
				.into(promo_bg);

			return layout;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			// The object passed in is the layout returned by instantiateItem, so it can be removed
			// from the container directly.
			collection.removeView((View) view);
		}

		@Override
		public int getCount() {
			return promos.size();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the layout view itself, so an identity comparison matches a page to
			// its view.
			return view == object;
		}
	}

}
