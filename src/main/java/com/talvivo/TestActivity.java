package com.talvivo;

import android.app.Activity;

/**
 * Placeholder that MainActivity names for the intent each branch of its onClick replaces; a blank
 * Activity.
 */
public class TestActivity extends Activity {
}
