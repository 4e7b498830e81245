// Stand-in for the Duitku payment SDK's basket line (a billing service that cannot be had here).
package com.duitku.sdk.Model;

public class ItemDetails {
    public final int price;
    public final int quantity;
    public final String name;

    public ItemDetails(int price, int quantity, String name) {
        this.price = price;
        this.quantity = quantity;
        this.name = name;
    }
}
