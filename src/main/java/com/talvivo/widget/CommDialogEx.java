/*
 * Shows a titled list of arbitrary objects, each rendered with toString(), above a cancel button.
 * Tapping a row hands the item and its position to the listener and closes the dialog. The view is
 * built in onCreate from the title and list given to the constructor. show(int) shows the dialog,
 * then stretches the window to full screen width, dims what is behind it and pins it to the
 * bottom. The adapter and onItemClick read the same list, so a row's position indexes straight
 * into it.
 */
package com.talvivo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivo.R;

import java.util.List;

/**
 * 通用dialog
 *
 */
public class CommDialogEx extends Dialog implements AdapterView.OnItemClickListener
{
	private ICommDialogListener mListener;

	/**
	 * Holds this dialog so the anonymous click listener can dismiss it without qualifying the
	 * outer instance.
	 */
	private CommDialogEx mSelf;
	/**
	 * Stored as the cancel button's tag, and the click handler reads it back as an Integer.
	 */
	private static final int CANCEL = 3;

	private LayoutInflater mInflater;
	private LinearLayout mMainView;
	private TextView commTitleView;// 标题
	private ListView mContentListView;

	private Context mContext;

	private Button mBtnCancel;

	private String mCommTitleValue;

	private List<Object> mList;

	/**
	 * Keeps the caller's list reference rather than a copy, so the rows reflect the list's
	 * contents at the time onCreate builds the adapter.
	 */
	public CommDialogEx(Context context, String title, List<Object> list, ICommDialogListener listener)
	{
		super(context, R.style.cabin_class_dialog);
		mContext = context;
		mListener = listener;
		mSelf = this;
		this.mCommTitleValue = title;
		this.mList = list;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		initView();

	}

	private void initView()
	{

		mInflater = LayoutInflater.from(mContext);
		LinearLayout.LayoutParams mainViewlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mMainView = (LinearLayout) mInflater.inflate(R.layout.dialog_comm_ex, null);
		mMainView.setLayoutParams(mainViewlp);

		commTitleView = (TextView) mMainView.findViewById(R.id.tv_comm_content_titel);
		commTitleView.setText(mCommTitleValue);

		mContentListView = (ListView) mMainView.findViewById(R.id.contentListView);

		CommDialogAdapter commDialogAdapter = new CommDialogAdapter(mContext, mList);
		mContentListView.setAdapter(commDialogAdapter);
		mContentListView.setOnItemClickListener(this);

		mBtnCancel = (Button) mMainView.findViewById(R.id.btn_cancle);
		mBtnCancel.setTag(CANCEL);
		mBtnCancel.setOnClickListener(mOnClickListener);
		// Runs inside onCreate, so the content exists only once the dialog is first shown.
		setContentView(mMainView);

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			((Integer) v.getTag()).intValue();
			mSelf.dismiss();
		}
	};

	/**
	 * The flag is not read. show() comes first so the window has been created before its
	 * attributes are changed: 25% dim behind, 95% opacity, full display width.
	 */
	public void show(int flag)
	{
		show();
		// 设置样式
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.25f;
		lp.alpha = 0.95f;
		lp.width = dm.widthPixels;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
	}

	public interface ICommDialogListener
	{
		public void selectTextChanged(Object item, int position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// With no listener, a row tap neither reports anything nor closes the dialog; only the
		// cancel button closes it.
		if (mListener != null)
		{
			mListener.selectTextChanged(mList.get(position), position);
			mSelf.dismiss();
		}
	}

	public class CommDialogAdapter extends BaseAdapter
	{
		List<Object> list;
		Context context;

		public CommDialogAdapter(Context mContext, List<Object> obj)
		{
			this.list = obj;
			this.context = mContext;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Object obj = list.get(position);
			// A new row is inflated on every call and convertView is not reused.
			View contentView = View.inflate(CommDialogEx.this.mContext, R.layout.dialog_item, null);

			TextView text = (TextView) contentView.findViewById(R.id.tv_content_subtitle);
			text.setText(obj.toString());

			// Icons alternate by position: 0 gets up_asc, 1 gets down_desc, 2 gets up_asc again,
			// and so on.
			if (position % 2 == 0)
			{
				text.setCompoundDrawablesWithIntrinsicBounds(null, null, CommDialogEx.this.getContext().getResources().getDrawable(R.drawable.up_asc), null);
			}
			else
			{
				text.setCompoundDrawablesWithIntrinsicBounds(null, null, CommDialogEx.this.getContext().getResources().getDrawable(R.drawable.down_desc), null);
			}
			// The gap between the text and its trailing icon, in pixels.
			text.setCompoundDrawablePadding(20);
			return contentView;
		}

	}
}
