package com.talvivo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A country with its calling code: mEngName "Myanmar", mCode "+95", mShortName "MM".
 */
public class CountryCode implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mEngName = "";
	public String mCode = "";
	public String mShortName = "";

	public CountryCode() {
	}

	public CountryCode(String engName, String code, String shortName) {
		mEngName = engName;
		mCode = code;
		mShortName = shortName;
	}

	/**
	 * The countries of User.getDefaultCodes(), in its order; each mEngName is a key of
	 * User.getDefaultIds().
	 */
	public static List<CountryCode> getDefaultCodes() {
		List<CountryCode> codes = new ArrayList<CountryCode>();
		codes.add(new CountryCode("Myanmar", "+95", "MM"));
		codes.add(new CountryCode("China", "+86", "CN"));
		codes.add(new CountryCode("Singapore", "+65", "SG"));
		codes.add(new CountryCode("Thailand", "+66", "TH"));
		codes.add(new CountryCode("Japan", "+81", "JP"));
		codes.add(new CountryCode("Korea", "+82", "KR"));
		codes.add(new CountryCode("Hong Kong", "+852", "HK"));
		codes.add(new CountryCode("Canada", "+1", "CA"));
		codes.add(new CountryCode("US", "+1", "US"));
		codes.add(new CountryCode("United Kingdom", "+44", "GB"));
		codes.add(new CountryCode("Australia", "+61", "AU"));
		return codes;
	}

	/**
	 * One "name,code" entry per country, as User.getDefaultCodes() spells them, in a list that
	 * callers may add to.
	 */
	public static List<String> convertCodeListToString(List<CountryCode> codes) {
		List<String> list = new ArrayList<String>();
		for (CountryCode code : codes) {
			list.add(code.mEngName + "," + code.mCode);
		}
		return list;
	}
}
