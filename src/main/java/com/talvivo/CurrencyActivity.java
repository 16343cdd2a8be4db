/*
 * Loads a currency list in the background, shows it in a list and returns the tapped currency to
 * the caller. SearchAsyncTask fetches the URL, and its result reaches onExecutResultData as a
 * JSONObject. That JSON is turned into the Currency list behind the adapter. A tap stores the
 * chosen Currency as the app-wide default and sends it back as JSON text under the currency_obj
 * extra.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talvivo.adapter.CurrencyListAdapter;
import com.talvivo.data.Currency;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.util.SearchAsyncTask.OnExecutEndListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyActivity extends Activity implements OnExecutEndListener,
		OnItemClickListener {

	ListView currencyList;
	List<Currency> currencyListArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currency_layout);
		DemoApplication.getInstance().addActivity(this);
		currencyList = (ListView) this.findViewById(R.id.currency_list);
		currencyList.setOnItemClickListener(this);
		SearchAsyncTask search = new SearchAsyncTask("");
		search.setOnExecutEndListener(this);
		String str = "http://currency.example/read_currency_data.php";
		search.execute(new String[] { str });
	}

	public void onExecutResultData(Object obj) {

		// The adapter is set on the UI thread whichever thread delivers this callback.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject json = (JSONObject) obj;
					// A response without currency_data builds nothing, so on a first load
					// currencyListArray stays null and taps are ignored.
					if (json.has("currency_data")) {
						currencyListArray = new ArrayList<Currency>();
						// Base entry: USD against itself
						Currency currencyObj = new Currency();
						// This fixed row sits at index 0, so the first server entry shows at
						// position 1.
						currencyObj.id = 0;
						currencyObj.currency_name = "USD/USD";
						currencyObj.price = 1 + "";
						currencyListArray.add(currencyObj);
						JSONArray array = json
								.getJSONArray("currency_data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject exchangeObj = array
									.getJSONObject(i);
							currencyListArray.add(Currency
									.formJSON(exchangeObj));
						}
						CurrencyListAdapter adapter = new CurrencyListAdapter(
								CurrencyActivity.this, currencyListArray);
						currencyList.setAdapter(adapter);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void onItemClick(AdapterView<?> parent,
			View view, int location, long id) {
		if (currencyListArray != null) {
			Intent intent = new Intent();
			// location indexes currencyListArray directly because the adapter was built from that
			// same list.
			DemoApplication.defualtCurrency = this.currencyListArray
					.get(location);
			intent.putExtra(
					"currency_obj",
					Currency.toJSON(currencyListArray.get(location))
							.toString());
			setResult(0, intent);
			finish();
		}
	}
}
