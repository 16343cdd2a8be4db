/*
 * A LinearLayout subclass that adds no behavior of its own; the one-argument constructor passes
 * null attributes to the two-argument one.
 */
package com.talvivo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The three-argument LinearLayout constructor needs API level 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WheelViewLayout extends LinearLayout {

	public WheelViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public WheelViewLayout(Context context, AttributeSet attrs){
		super(context, attrs);		
	}
	
	public WheelViewLayout(Context context){
		this(context, null);
	}
}
