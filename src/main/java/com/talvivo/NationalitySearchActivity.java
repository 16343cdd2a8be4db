package com.talvivo;

import android.content.Intent;

import com.talvivo.data.CountryCode;

/**
 * 国籍选择界面: the country list of CountryCodeActivity; a pick returns the country's name in the
 * "nationality" extra.
 */
public class NationalitySearchActivity extends CountryCodeActivity {

	@Override
	protected int getTitleId() {
		return R.string.nationality;
	}

	@Override
	protected void onCountrySelected(CountryCode code) {
		Intent intent = new Intent();
		intent.putExtra("nationality", code.mEngName);
		setResult(RESULT_OK, intent);
		finish();
	}
}
