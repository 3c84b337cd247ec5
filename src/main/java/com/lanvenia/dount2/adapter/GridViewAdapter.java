/*
 * Reuses the list adapter's image cells in a GridView and gives every cell the same fixed height.
 */
package com.lanvenia.dount2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.List;
import java.util.Map;

/** The grid's cells: a category's items, each in a square-ish cell. */
public class GridViewAdapter extends ListViewAdapter {

	public GridViewAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// 96 dp converted to pixels: at density 1.5 this is 144 px, and the cast drops any
		// fraction.
		int height = (int) (96 * context.getResources().getDisplayMetrics().density);
		// The params are set again on every call, recycled views included, so each cell keeps this
		// height; GridView needs AbsListView params.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		return view;
	}
}
