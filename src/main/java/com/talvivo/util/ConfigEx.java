/*
 * Holds app-wide mutable defaults as static fields: the default currency and feature switches.
 * defaultCurrencyList starts null; CommonUtils.setDefaultCurrency reads it for its MMK fallback.
 */
package com.talvivo.util;

import com.talvivo.data.Currency;

import java.util.List;

/**
 * 提供一些默认配置数据
 */
public class ConfigEx {

	// ------------------货币
	public static boolean isSupportCurrency = false;
	public static String defaultCurrency = "MMK";
	public static String versionContry = "Myanmar National";
	public static boolean isSupportClass = false;
	public static boolean isSupportAutoContact = false;
	public static boolean isSupportFlightStateSearch = false;

	public static float defaultCurrencyPrice = 1295;
	
	public static List<Currency> defaultCurrencyList = null;

}
