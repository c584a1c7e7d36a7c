// Stand-in for the Adjust SDK's event: an event token with its revenue.
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;
    private String revenue = "";

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double amount, String currency) {
        revenue = ", " + amount + " " + currency;
    }

    @Override
    public String toString() {
        return eventToken + revenue;
    }
}
