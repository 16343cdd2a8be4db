/*
 * Draws a fixed column of 27 index letters spread evenly over the padded height and maps a touch's
 * Y to one of them. While the column is pressed it shows a pressed background. Down and move look
 * up the letter among the list adapter's sections, unwrapping a HeaderViewListAdapter and adding
 * its header count, then move the attached list there. A letter with no matching section leaves
 * the list where it is.
 */
package com.talvivo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.talvivo.R;

/**
 * The A to Z index beside a list. Touching a letter moves the list to the first row under that
 * letter, as the list's adapter (a SectionIndexer whose sections are the letters) tells.
 */
public class Sidebar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private ListView mListView;
	private Paint mPaint;

	public Sidebar(Context context) {
		this(context, null);
	}

	public Sidebar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Sidebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(getResources().getColor(R.color.color_066f9b));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getResources().getDimension(R.dimen.sidebar_text_size));
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getLetterHeight();
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// Ascent is negative, so (cell - ascent - descent) / 2 is the baseline that puts the
			// text's middle at the cell's middle.
			float y = getPaddingTop() + cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	private float getLetterHeight() {
		// 540 px of padded height gives 20 px per letter.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(R.drawable.sidebar_background_pressed);
			moveListTo(event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			moveListTo(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(null);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveListTo(float y) {
		float cell = getLetterHeight();
		// Without a list, or before the view has any height, there is nothing to map.
		if (mListView == null || cell <= 0) {
			return;
		}
		// With cells of 20 and top padding 10, y 75 gives (int)(65 / 20) = 3, which is D. The
		// clamp maps touches above or below the column to the first or last letter.
		int index = (int) ((y - getPaddingTop()) / cell);
		index = Math.max(0, Math.min(index, LETTERS.length - 1));

		ListAdapter adapter = mListView.getAdapter();
		int headers = 0;
		// A list with headers wraps its adapter, so section positions must be shifted by the
		// header count.
		if (adapter instanceof HeaderViewListAdapter) {
			headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		if (sections == null) {
			return;
		}
		for (int i = 0; i < sections.length; i++) {
			// Sections are matched by their string form, so any objects that print as the letter
			// will work.
			if (LETTERS[index].equals(String.valueOf(sections[i]))) {
				mListView.setSelection(indexer.getPositionForSection(i) + headers);
				return;
			}
		}
	}
}
