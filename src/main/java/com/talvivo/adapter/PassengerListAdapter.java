/*
 * Binds PassengerListActivity.PassengerSelector entries to rows and sends taps back to the
 * activity. Selection state lives in each selector's mIsSelected, which the activity changes; the
 * adapter only reads it to draw the check. setPassengersList swaps the list without calling
 * notifyDataSetChanged itself.
 */
package com.talvivo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivo.PassengerListActivity;
import com.talvivo.R;
import com.talvivo.data.Passenger;

import java.util.List;

/**
 * The user's saved passengers: a row per passenger with its name and ID. The check at the left
 * selects or unselects the passenger; a tap elsewhere on the row opens it for editing.
 */
public class PassengerListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Each selector pairs a Passenger, mPassenger, with its mIsSelected flag.
	 */
	private List<PassengerListActivity.PassengerSelector> mSelectors;
	private PassengerListActivity mActivity;

	public PassengerListAdapter(Context context, List<PassengerListActivity.PassengerSelector> selectors,
			PassengerListActivity activity) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSelectors = selectors;
		mActivity = activity;
	}

	public void setPassengersList(List<PassengerListActivity.PassengerSelector> selectors) {
		mSelectors = selectors;
	}

	@Override
	public int getCount() {
		return mSelectors == null ? 0 : mSelectors.size();
	}

	@Override
	public Object getItem(int position) {
		return mSelectors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound fully, both listeners included, so nothing from its previous
		// position stays attached.
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.view_guests_item, parent, false);
		}
		final PassengerListActivity.PassengerSelector selector = mSelectors.get(position);
		final Passenger passenger = selector.mPassenger;

		((TextView) view.findViewById(R.id.textView_name)).setText(passenger.mFirstName + "/" + passenger.mLastName);
		// Only "passport" and "id", in any case, get a label; any other type leaves just the
		// number, and trim drops the leading space, so type "" with number "E123" shows "E123".
		String idType = "";
		if ("passport".equalsIgnoreCase(passenger.mIdType)) {
			idType = mContext.getString(R.string.passport);
		} else if ("id".equalsIgnoreCase(passenger.mIdType)) {
			idType = mContext.getString(R.string.identity_card_ID);
		}
		((TextView) view.findViewById(R.id.tv_passenger_id)).setText((idType + " " + passenger.mIdNo).trim());

		final ImageView checkView = (ImageView) view.findViewById(R.id.iv_check);
		checkView.setSelected(selector.mIsSelected);
		view.findViewById(R.id.ll_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read again after the call, so the check shows whatever the activity
				// stored rather than the value asked for.
				mActivity.setPassengerSelect(passenger, !selector.mIsSelected);
				checkView.setSelected(selector.mIsSelected);
			}
		});
		view.findViewById(R.id.layout_passenger_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.editPassenger(passenger);
			}
		});
		return view;
	}
}
