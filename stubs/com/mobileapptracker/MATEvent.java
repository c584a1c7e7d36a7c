// Stand-in for MobileAppTracker's event: a name with revenue, currency, receipt and items.
package com.mobileapptracker;

import java.util.List;

public class MATEvent {
    private final String name;
    private double revenue;
    private String currency;
    private String receipt = "";
    private List<MATEventItem> items;

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currency) {
        this.currency = currency;
        return this;
    }

    public MATEvent withReceipt(String data, String signature) {
        receipt = " receipt " + data + "/" + signature;
        return this;
    }

    public MATEvent withEventItems(List<MATEventItem> items) {
        this.items = items;
        return this;
    }

    @Override
    public String toString() {
        return name + " " + revenue + " " + currency + receipt + " " + items;
    }
}
