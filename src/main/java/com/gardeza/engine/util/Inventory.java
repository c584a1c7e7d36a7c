package com.gardeza.engine.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What a query of the billing service found: the owned purchases and the products' details, by sku. */
public class Inventory {
	Map<String, SkuDetails> m_skuDetails = new HashMap<String, SkuDetails>();
	/**
	 * Linked, so getAllPurchases lists purchases in insertion order.
	 */
	Map<String, Purchase> m_purchases = new LinkedHashMap<String, Purchase>();

	/** The details of the product, or null when the query did not return it. */
	public SkuDetails getSkuDetails(String sku) {
		return m_skuDetails.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		// Returns a copy, so changing the list leaves the inventory unchanged.
		return new ArrayList<Purchase>(m_purchases.values());
	}
}
