/*
 * Declares an activity with no members, so it keeps Activity's behavior unchanged.
 */
package com.talvivo;

import android.app.Activity;

public class FeedBackHistoryActivity extends Activity {
}
