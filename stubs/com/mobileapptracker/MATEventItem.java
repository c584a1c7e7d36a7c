// Stand-in for MobileAppTracker's event item: a name with unit price and quantity.
package com.mobileapptracker;

public class MATEventItem {
    private final String name;
    private double unitPrice;
    private int quantity;

    public MATEventItem(String name) {
        this.name = name;
    }

    public MATEventItem withUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
        return this;
    }

    public MATEventItem withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    @Override
    public String toString() {
        return quantity + "x " + name + " @" + unitPrice;
    }
}
