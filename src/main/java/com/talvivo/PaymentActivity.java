/*
 * Shows an order's payment page in a WebView and reacts to the result the page sends back through
 * a JavaScript bridge. onCreate reads the shared static order, builds a query string from it and
 * picks the page by the order's pay method. init must run before that, because loadurl uses the
 * WebView, handler and dialog that init creates. Every navigation goes through loadurl, which
 * records pageUrl and may show the loading dialog; the chrome client hides that dialog when a page
 * on a listed payment host finishes loading. When a page calls the bridge, webviewClick checks
 * pageUrl and then shows a success or failure dialog that leads to the order list.
 */
package com.talvivo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.talvivo.data.OrderData;
import com.talvivo.util.CommonDialog;
import com.talvivo.util.JsInterface;
import com.talvivo.widget.CommonTitleBar;

public class PaymentActivity extends Activity {
	CommonTitleBar mTitleBar;
	WebView paymentWebView;
	// 定义网页状态显示
	ProgressDialog pd;
	OrderData data;
	Handler handler;
	/**
	 * Copied from the order's pay method in onCreate: 0 opens the order list, 1 to 3 load the same
	 * bank page, and any other value loads the second payment page.
	 */
	int payment_type = 0;
	ProgressBar bar;
	/**
	 * Starts at 0; loadurl sets it to 1 on the first URL outside its host list, and from then on
	 * loadurl no longer shows the loading dialog.
	 */
	int loadPageType = 0;
	// The page shown now; only the app's own payment pages over https may report the payment.
	volatile String pageUrl;

	JsInterface jsInterface = new JsInterface();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.payment_bympu);

		// Non-native 标题栏
		mTitleBar = new CommonTitleBar(this);
		// Reads the shared static order, not the Intent, so this screen pays whatever order that
		// static holds when the activity is created.
		data = OrderData.defualtData;
		mTitleBar.setTitleView("Online PayMent OrderNumber " + data.orderNumber);
		mTitleBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ConfirmExit();
			}
		});
		// 自绝样式中添加标题
		AbsoluteLayout layout = (AbsoluteLayout) findViewById(R.id.payment_layout_mpu);
		layout.addView(mTitleBar, 0);

		bar = (ProgressBar) findViewById(R.id.my_progress_bar);
		// init has to come before every loadurl call below, since loadurl uses paymentWebView and
		// handler, which are null until init runs.
		init();
		payment_type = data.orderPayMethod;
		loadPageType = 0;
		String currency_code = "";
		if (data.currency == null) {
			// Takes the part after the first '/' of the currency name, e.g. "Dollar/USD" gives
			// "USD"; a name with no '/' makes index 1 throw ArrayIndexOutOfBoundsException.
			currency_code = DemoApplication.defualtCurrency.currency_name.split("/")[1];
		} else {
			currency_code = data.currency.currency_name.split("/")[1];
		}
		
		// Query string for the bank page; the last branch rebuilds it with order_number in place
		// of invoiceNO.
		String postDataParam = "invoiceNO=" + data.orderNumber + "&price=" + data.getPrice() + "&productName=" + data.orderType + "&user_defined_1=mobile";

		if (payment_type == 0) {
			startActivity(new Intent(this, OrderListActivity.class));
		} else if (payment_type == 1) {
			loadurl(paymentWebView, "https://www.trip-store.example/payment/cb_bank_payment.php?" + postDataParam + "&invoice_id="+data.invoiceId + "&currency_code=" + currency_code);
		} else if (payment_type == 2) {
			loadurl(paymentWebView, "https://www.trip-store.example/payment/cb_bank_payment.php?" + postDataParam + "&invoice_id="+data.invoiceId  + "&currency_code=" + currency_code);
		} else if (payment_type == 3) {
			loadurl(paymentWebView, "https://www.trip-store.example/payment/cb_bank_payment.php?" + postDataParam + "&invoice_id="+data.invoiceId  + "&currency_code=" + currency_code);
		} else {
			
			// Writes display_price into orderPrice on the shared static order before the string is
			// rebuilt, so the change outlives this activity.
			data.orderPrice = data.display_price;
			postDataParam = "order_number=" + data.orderNumber + "&price=" + data.getPrice() + "&productName=" + data.orderType+ "&user_defined_1=mobile";

			// The currency is a fixed value here and is not taken from the order.
			String currency = "104";
			loadurl(paymentWebView, "https://www.trip-store.example/payment/2c2p_payment_.php?" + postDataParam + "&currency=" + currency);
		}
	}

	@SuppressLint("NewApi")
	public void init() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("Payment orders Loading, please wait!");
		// Message 0 shows the loading dialog and 1 hides it, and any other code is ignored;
		// loadurl sends 0 and the chrome client sends 1. The handler is created in onCreate, so it
		// runs on the main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		// 实例化WebView对象
		paymentWebView = (WebView) findViewById(R.id.textWebView);
		// 设置WebView属性，能够执行Javascript脚本
		paymentWebView.getSettings().setJavaScriptEnabled(true);
		paymentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		paymentWebView.getSettings().setSupportZoom(true);
		paymentWebView.getSettings().setBuiltInZoomControls(true);
		paymentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		paymentWebView.getSettings().setLoadWithOverviewMode(true);
		paymentWebView.getSettings().setUseWideViewPort(true);
		paymentWebView.getSettings().setDisplayZoomControls(false);

		jsInterface.setWvClientClickListener(new webviewClick());
		// Pages reach the bridge under the name JSInterface3. Any loaded page can call it, which
		// is why webviewClick checks pageUrl before acting.
		paymentWebView.addJavascriptInterface(jsInterface, "JSInterface3");

		// 按屏幕密度设置默认缩放
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only low, medium and high densities set a default zoom; every other density keeps the
		// WebView's own default.
		int mDensity = metrics.densityDpi;
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			paymentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			paymentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			paymentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		// 设置Web视图
		paymentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Sends every link through loadurl so that pageUrl and the dialog rules are
				// applied. Returning true stops the WebView from also loading the URL itself.
				loadurl(view, url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Also catches loads that skip shouldOverrideUrlLoading, such as redirects, so
				// pageUrl follows the page that is actually starting.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});

		paymentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the loading dialog is hidden only when the finished page is on one of the
				// three listed payment hosts; the progress bar is hidden for every page.
				if (newProgress == 100) {
					// 网页加载完成
					if (view.getUrl().contains("www.mpu-ecommerce.com") 
							|| view.getUrl().contains("www.paypal.com")
							|| view.getUrl().contains("t.2c2p.com")) {
						handler.sendEmptyMessage(1);
					}
					bar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					// 加载中
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and turned into the exit prompt, so it never steps back through
		// the WebView's history.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ConfirmExit(); // 按下的如果是BACK
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Asks before leaving. Yes returns result code 0 with the order number to the caller and
	 * finishes this activity; No only closes the dialog.
	 */
	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Exit");
		ad.setMessage("Whether to exit pay?");
		ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				Intent intent = new Intent();
				intent.putExtra("order_number",data.orderNumber);
				intent.setClassName("com.talvivo","com.talvivo.OrderListActivity");// Intent进行Activity跳转!  
				PaymentActivity.this.setResult(0, intent);
				PaymentActivity.this.finish();
			}
		});
		ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {}
		});
		ad.show();
	}

	/**
	 * Sets pageUrl before loading, so a bridge call made during the load is checked against the
	 * new URL. A URL outside the four listed hosts sets loadPageType to 1, and a URL on them shows
	 * the dialog only while loadPageType is still 0. E.g. the store's bank page opened in onCreate
	 * is not on the list, so it sets loadPageType to 1 and a later payment-host page shows no
	 * dialog.
	 */
	public void loadurl(WebView view, String url) {
		pageUrl = url;
		view.loadUrl(url);
		if (!url.contains("www.trip-portal.example") && !url.contains("www.mpu-ecommerce.com")&& !url.contains("www.paypal.com")&& !url.contains("t.2c2p.com")) {
			loadPageType = 1;
		} else {
			if (loadPageType != 1) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	class webviewClick implements JsInterface.wvClientClickListener {
		@Override
		public void wvHasClickEnvent(String resultCode) {
			// The result is accepted only when the current page is https and its host is exactly
			// the store host or the portal host; from any other page the call returns with no
			// dialog.
			Uri page = Uri.parse(pageUrl);
			if (!"https".equals(page.getScheme()) || (!"www.trip-store.example".equals(page.getHost())
					&& !"www.trip-portal.example".equals(page.getHost()))) {
				return;
			}
			// Codes "000", "0" and "P" count as success, and any other code, including an empty
			// one, shows the failure dialog. resultCode must not be null, since equals is called
			// on it.
			if (!resultCode.equals("000")&& !resultCode.equals("0") && !resultCode.equals("P")) {
				CommonDialog dialog = new CommonDialog(PaymentActivity.this);
				// The message shows orderId while the intent carries orderNumber. OK opens the
				// order list without finishing this activity.
				dialog.showMessageDialog("payment_fail","you order Pay failed! Order Number :"+ data.orderId, new CommonDialog.OnOkButtonListener() {
					@Override
					public void clickBtnCallBack() {
						Intent intent = new Intent();
						intent.putExtra("order_number",data.orderNumber);
						
						intent.setClassName("com.talvivo", "com.talvivo.OrderListActivity");
						PaymentActivity.this.startActivity(intent);
					}
				});
			} else {
				CommonDialog dialog = new CommonDialog(PaymentActivity.this);
				dialog.showMessageDialog("payment_success","you order Pay Success! Order Number :"+ data.orderId, new CommonDialog.OnOkButtonListener() {
					@Override
					public void clickBtnCallBack() {
						Intent intent = new Intent();
						intent.putExtra("order_number",data.orderNumber);
						intent.setClassName("com.talvivo","com.talvivo.OrderListActivity");// Intent进行Activity跳转!    
						startActivity(intent);
						
					}
				});
			}
		}
	}
}
