package com.gardeza.engine.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the billing service reports them (JSON). */
public class SkuDetails {
	String m_sku;
	String m_price;
	String m_currencyCode;
	long m_priceMicros;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// Only productId is required; a missing price gives an empty string, and missing micros
		// give 0.
		m_sku = o.getString("productId");
		m_price = o.optString("price");
		m_currencyCode = o.optString("price_currency_code");
		m_priceMicros = o.optLong("price_amount_micros");
	}

	/** The formatted price, with its currency sign. */
	public String getPrice() {
		return m_price;
	}

	public String getCurrencyCode() {
		return m_currencyCode;
	}

	/** The price in hundredths of the currency unit. */
	public int getPriceInCents() {
		// Micros are millionths of the unit, so 10000 micros make one hundredth: 1990000 micros
		// become 199.
		return (int) (m_priceMicros / 10000);
	}
}
