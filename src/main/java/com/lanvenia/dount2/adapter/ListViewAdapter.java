/*
 * Adapts a list of maps, as filled by DataEncapsulation, to plain image views whose picture is the
 * drawable id each map holds.
 */
package com.lanvenia.dount2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/** Shows each map's "imageName" drawable; the category list's cells. */
public class ListViewAdapter extends BaseAdapter {
	protected final Context context;
	/**
	 * The list is held by reference, not copied, so later changes to it show once the adapter is
	 * told the data changed.
	 */
	private final List<Map<String, Object>> list;

	public ListViewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; HorizontalListView passes it on to its click listener.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is already an ImageView; a null or other view
		// gets a new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		// Each map must hold an Integer under "imageName"; the cast unboxes it.
		imageView.setImageResource((Integer) list.get(position).get("imageName"));
		// Padding is in raw pixels, not dp.
		imageView.setPadding(6, 6, 6, 6);
		return imageView;
	}
}
