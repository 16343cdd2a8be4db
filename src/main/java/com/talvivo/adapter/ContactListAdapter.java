/*
 * Adapts the user's contacts for a StickyListHeadersListView. The constructor sorts the full list
 * once, and show recomputes the section letters and each section's start for whatever list is
 * displayed. setFilter swaps the shown list for a subset and refreshes the view. Every row, header
 * and section method reads mShown, so they all stay in step with it.
 */
package com.talvivo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talvivo.R;
import com.talvivo.data.ContactUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The user's contacts sorted by name under a header per first letter ("#" for names that do not
 * start with a letter). As a SectionIndexer it tells the Sidebar where each letter starts.
 */
public class ContactListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	private LayoutInflater mInflater;
	private StickyListHeadersListView mListView;
	/**
	 * Own copy of the contacts passed in, sorted; null input gives an empty list.
	 */
	private List<ContactUser> mContacts = new ArrayList<ContactUser>();
	/**
	 * Either mContacts itself or a filtered subset of it in the same order.
	 */
	private List<ContactUser> mShown = new ArrayList<ContactUser>();
	private List<String> mSections = new ArrayList<String>();
	/**
	 * Parallel to mSections: the first shown position of each section.
	 */
	private List<Integer> mSectionStarts = new ArrayList<Integer>();

	public ContactListAdapter(Context context, List<ContactUser> contacts, StickyListHeadersListView listView) {
		mInflater = LayoutInflater.from(context);
		mListView = listView;
		if (contacts != null) {
			mContacts.addAll(contacts);
		}
		Collections.sort(mContacts, new Comparator<ContactUser>() {
			@Override
			public int compare(ContactUser a, ContactUser b) {
				// Different sections order by letter with "#" last, and names within a section
				// compare ignoring case: "bob", "7up", "ann", "Bea" sort as ann, Bea, bob, 7up.
				String sa = getSection(a);
				String sb = getSection(b);
				if (!sa.equals(sb)) {
					if (sa.equals("#") || sb.equals("#")) {
						return sa.equals("#") ? 1 : -1;
					}
					return sa.compareTo(sb);
				}
				return a.mFirstName.compareToIgnoreCase(b.mFirstName);
			}
		});
		show(mContacts);
	}

	private static String getSection(ContactUser contact) {
		// A null or blank name, or one whose upper-cased first character is not A to Z, falls
		// under "#".
		String name = contact.mFirstName == null ? "" : contact.mFirstName.trim();
		if (name.length() > 0) {
			char letter = Character.toUpperCase(name.charAt(0));
			if (letter >= 'A' && letter <= 'Z') {
				return String.valueOf(letter);
			}
		}
		return "#";
	}

	private void show(List<ContactUser> contacts) {
		mShown = contacts;
		mSections.clear();
		mSectionStarts.clear();
		for (int i = 0; i < mShown.size(); i++) {
			String section = getSection(mShown.get(i));
			// A new section starts wherever the letter changes, which relies on the list being
			// sorted: Ann, Bea, Bob, 7up give sections A, B and # starting at 0, 1 and 3.
			if (mSections.isEmpty() || !mSections.get(mSections.size() - 1).equals(section)) {
				mSections.add(section);
				mSectionStarts.add(i);
			}
		}
	}

	/**
	 * Shows only the contacts whose name, phone or email contains the text (all of them for an
	 * empty text), from the top of the list.
	 */
	public void setFilter(String text) {
		// The key and the fields are both lower-cased in the English locale, so matching ignores
		// case the same way on every device locale.
		String key = text == null ? "" : text.trim().toLowerCase(Locale.ENGLISH);
		if (key.length() == 0) {
			show(mContacts);
		} else {
			List<ContactUser> found = new ArrayList<ContactUser>();
			// Scanning the sorted mContacts keeps matches in sorted order, so sections stay
			// grouped.
			for (ContactUser contact : mContacts) {
				if (contains(contact.mFirstName, key) || contains(contact.mPhoneNumber, key) || contains(contact.mEmail, key)) {
					found.add(contact);
				}
			}
			show(found);
		}
		notifyDataSetChanged();
		if (mListView != null) {
			// Jumps back to the first row so the view does not sit past the end of a shorter list.
			mListView.setSelection(0);
		}
	}

	private static boolean contains(String value, String key) {
		return value != null && value.toLowerCase(Locale.ENGLISH).contains(key);
	}

	/**
	 * The contact of a row of what is shown now.
	 */
	public ContactUser getDataByPosition(int position) {
		return mShown.get(position);
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Object getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_contacts, parent, false);
		}
		ContactUser contact = mShown.get(position);
		((TextView) view.findViewById(R.id.contact_name)).setText(contact.mFirstName);
		((TextView) view.findViewById(R.id.contact_number)).setText(contact.mPhoneNumber);
		((TextView) view.findViewById(R.id.contact_email)).setText(contact.mEmail);
		return view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView header = (TextView) convertView;
		if (header == null) {
			header = (TextView) mInflater.inflate(R.layout.view_contact_item, parent, false);
		}
		header.setText(getSection(mShown.get(position)));
		return header;
	}

	@Override
	public long getHeaderId(int position) {
		// The section's character code is the header id ('A' is 65, '#' is 35), and rows that
		// share an id share one header.
		return getSection(mShown.get(position)).charAt(0);
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		if (mSections.isEmpty()) {
			return 0;
		}
		// Out-of-range indexes are clamped: section 5 with three sections gives the start of the
		// last one. An empty list gives 0.
		return mSectionStarts.get(Math.max(0, Math.min(section, mSections.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Finds the last section that starts at or before the position; with starts 0, 1 and 3,
		// position 2 gives section 1.
		for (int i = 0; i < mSectionStarts.size() && mSectionStarts.get(i) <= position; i++) {
			section = i;
		}
		return section;
	}
}
