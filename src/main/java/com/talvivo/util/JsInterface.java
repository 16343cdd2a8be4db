/*
 * Bridges WebView JavaScript to Java. Page script calls javaFunction, which hands its string to
 * the registered listener, or drops it when no listener is set.
 */
package com.talvivo.util;

import android.webkit.JavascriptInterface;

public class JsInterface {
	private wvClientClickListener wvEnventPro = null;

	public void setWvClientClickListener(wvClientClickListener listener) {
		wvEnventPro = listener;
	}

	@JavascriptInterface
	public void javaFunction(String str) {

		if (wvEnventPro != null) {
			wvEnventPro.wvHasClickEnvent(str);
		}

	}

	public interface wvClientClickListener {
		void wvHasClickEnvent(String baseString);
	}

}
