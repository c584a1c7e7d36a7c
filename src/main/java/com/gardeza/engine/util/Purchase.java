/*
 * Wraps one purchase reported by the billing service: the constructor parses the purchase JSON
 * once and keeps the raw text and signature as they came, beside the fields read from it.
 */
package com.gardeza.engine.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it: its purchase data (JSON) and the signature over it. */
public class Purchase {
	String m_originalJson;
	String m_signature;
	String m_sku;
	String m_token;
	String m_developerPayload;

	public Purchase(String purchaseData, String signature) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		m_originalJson = purchaseData;
		m_signature = signature;
		// getString throws JSONException when productId is absent, so no Purchase exists without a
		// sku; the token and payload use optString, which does not throw on a missing key.
		m_sku = json.getString("productId");
		m_token = json.optString("purchaseToken");
		m_developerPayload = json.optString("developerPayload");
	}

	public String getSku() {
		return m_sku;
	}

	public String getToken() {
		return m_token;
	}

	public String getOriginalJson() {
		return m_originalJson;
	}

	public String getSignature() {
		return m_signature;
	}

	public String getDeveloperPayload() {
		return m_developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + m_originalJson;
	}
}
