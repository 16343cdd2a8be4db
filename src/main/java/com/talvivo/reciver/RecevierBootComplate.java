/*
 * Broadcast receiver whose onReceive body is empty, so every delivered intent produces no action.
 */
package com.talvivo.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RecevierBootComplate extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
