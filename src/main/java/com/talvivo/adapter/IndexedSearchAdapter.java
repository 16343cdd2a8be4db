/*
 * Shows Row items in a sticky-header list and narrows them by a typed keyword. The constructor
 * numbers each distinct header once. setFilter then swaps mRows for a filtered copy of mAllRows
 * while that numbering stays fixed, so a visible row still finds its header id. bindSearch
 * connects an EditText to setFilter. The StickyListHeaders library asks getHeaderId and
 * getHeaderView for the header above each position.
 */
package com.talvivo.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.talvivo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Searchable list of rows under sticky headers (the country and city pickers). Rows come in the
 * order given, grouped by their header; setFilter keeps the rows whose title or subtitle contains
 * the text.
 */
public class IndexedSearchAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * One list entry: item is what getItem hands back, header is the group text, and title and
	 * subtitle are both shown and searched.
	 */
	public static class Row {
		public Object item;
		String header;
		String title;
		String subtitle;

		public Row(Object item, String header, String title, String subtitle) {
			this.item = item;
			this.header = header;
			this.title = title;
			this.subtitle = subtitle;
		}
	}

	private LayoutInflater mInflater;
	private int mRowLayout;
	private List<Row> mAllRows;
	/**
	 * mRows is what the list shows; it starts as the very list given as mAllRows and is replaced
	 * by each setFilter call.
	 */
	private List<Row> mRows;
	private HashMap<String, Long> mHeaderIds = new HashMap<String, Long>();

	public IndexedSearchAdapter(Context context, List<Row> rows, int rowLayout) {
		mInflater = LayoutInflater.from(context);
		mRowLayout = rowLayout;
		mAllRows = rows;
		mRows = rows;
		// Ids follow first appearance, so headers A, A, B, A give A the id 0 and B the id 1.
		for (Row row : rows) {
			if (!mHeaderIds.containsKey(row.header)) {
				mHeaderIds.put(row.header, (long) mHeaderIds.size());
			}
		}
	}

	public void setFilter(String text) {
		// Both sides are lowercased with Locale.US so matching ignores case; an empty key is
		// contained in every string, so clearing the text brings back all rows in their first
		// order.
		String key = text.trim().toLowerCase(Locale.US);
		mRows = new ArrayList<Row>();
		for (Row row : mAllRows) {
			if (row.title.toLowerCase(Locale.US).contains(key)
					|| row.subtitle.toLowerCase(Locale.US).contains(key)) {
				mRows.add(row);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Filters the rows by the keyword as it is typed; a tap on clear empties the keyword.
	 */
	public void bindSearch(final EditText keyword, View clear) {
		keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setFilter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				keyword.setText("");
			}
		});
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		return mRows.get(position).item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mRowLayout, parent, false);
		}
		Row row = mRows.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(row.title);
		((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(row.subtitle);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_city_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_index)).setText(mRows.get(position).header);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows under one header share an id, which is how the library decides where a new header
		// starts.
		return mHeaderIds.get(mRows.get(position).header);
	}
}
