/*
 * Displays a fixed set of strings as plain rows stacked in a vertical container, and closes when
 * that container is clicked. The constructor copies the strings into mList, and onCreate inflates
 * one row per entry, in array order.
 */
package com.talvivo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用dialog
 *
 */
public class HotelCommDialog extends Dialog implements View.OnClickListener

{

	private LayoutInflater mInflater;
	private LinearLayout mMainView;
	private LinearLayout mContentListView;

	private Context mContext;

	private List<Object> mList = new ArrayList<Object>();

	/**
	 * Each array element is added to the list in order; an empty array gives a dialog with no
	 * rows, and a null array throws in the for-each loop.
	 */
	public HotelCommDialog(Context context, String text[])
	{
		super(context, R.style.bubble_dialog);
		mContext = context;
		for (String string : text)
		{
			mList.add(string);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		initView();

	}

	public void initView()
	{

		mInflater = LayoutInflater.from(mContext);
		LinearLayout.LayoutParams mainViewlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mMainView = (LinearLayout) mInflater.inflate(R.layout.dialog_comm_hotel, null);
		mMainView.setLayoutParams(mainViewlp);
		mContentListView = (LinearLayout) mMainView.findViewById(R.id.hotel_list_dialog_list_view);
		// This is the only click listener registered, and it is attached to the container rather
		// than to the individual rows.
		mContentListView.setOnClickListener(this);

		for (Object obj : mList)
		{
			View contentView = View.inflate(mContext, R.layout.dialog_item_hotel, null);
			TextView text = (TextView) contentView.findViewById(R.id.tv_hotel_content_subtitle);
			text.setText(obj.toString());
			mContentListView.addView(contentView);
		}

		setContentView(mMainView);

	}

	@Override
	public void onClick(View v)
	{
		// Any click delivered here dismisses the dialog.
		this.dismiss();
	}

}
