/*
 * Backs a navigation drawer list with DrawerItem objects, showing each item's title and, when the
 * item asks for one, a counter. getView reuses a recycled row when one is offered. It looks up the
 * title and counter views on every call, because no holder is kept.
 */
package com.lanvivik.appsplace.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.domain.DrawerItem;

import java.util.ArrayList;

public final class DrawerListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DrawerItem> items;

	public DrawerListAdapter(Context context, ArrayList<DrawerItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row ID, so an item's ID changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated without a parent view.
			convertView = inflater.inflate(R.layout.drawer_list_item, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView counter = (TextView) convertView.findViewById(R.id.counter);

		title.setText(items.get(position).getTitle());
		// A hidden counter is set to GONE, so it takes no room, and a recycled row whose counter
		// was showing loses it.
		if (items.get(position).isCounterVisible()) {
			counter.setText(items.get(position).getCounter());
			counter.setVisibility(View.VISIBLE);
		} else {
			// Hide the counter view
			counter.setVisibility(View.GONE);
		}

		return convertView;
	}
}
