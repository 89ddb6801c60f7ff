/*
 * Supplies one row per Store to a list view, showing its title and a short distance text, and
 * opens Detail when a row is tapped. Rows are recycled through a ViewHolder kept in each view's
 * tag. Counts and items come from the list passed in, which is held by reference.
 */
package com.welsafen.zambia.customer.locations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Store;

import java.util.ArrayList;

public class StoresAdapter extends BaseAdapter {

	Activity activity;
	LayoutInflater inflater;
	Context context;
	private java.util.List<Store> storesList = null;
	private ArrayList<Store> arraylist;
	String objectID;

	/**
	 * arraylist gets its own copy of the entries at construction, so later changes to storesList
	 * do not reach it.
	 */
	public StoresAdapter(Context context, java.util.List<Store> storesList, Activity activity) {
		this.context = context;
	    this.activity = activity;
		this.storesList = storesList;
		inflater = LayoutInflater.from(context);
		this.arraylist = new ArrayList<Store>();
		this.arraylist.addAll(storesList);
	}

	public class ViewHolder {
		TextView title, distance;
	}

	@Override
	public int getCount() {
		return storesList.size();
	}

	@Override
	public Object getItem(int position) {
		return storesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated and its views looked up only when no recycled view is given; otherwise
		// the holder saved in the tag is reused.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_location, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.title.setText(storesList.get(position).title);

		holder.distance.setText(getFriendlyDistance(storesList.get(position).distance));

		// A new listener is set on every bind, so a recycled row opens the store now at its
		// position. The Store is cast to Parcelable to go into the intent.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			    Intent myIntent = new Intent(context, Detail.class);
				myIntent.putExtra("store",(Parcelable) storesList.get(position));
				context.startActivity(myIntent);
				activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
				
			}

		});

		return view;

	}

	/**
	 * Zero gives an empty string. Below 1000 the value is rounded and given an m suffix: 742.6
	 * gives "743m" and 999.6 gives "1000m". From 1000 up it is divided by 1000 and rounded: 1499
	 * gives "1km" and 1500 gives "2km".
	 */
	public String getFriendlyDistance(float distance){
		if(distance==0){
			return "";
		}else {
			if(distance<1000){
				return Math.round(distance)+"m";
			}else{
				int km = Math.round(distance / 1000);
				return km + "km";
			}
		}
	}

}
