/*
 * Wraps a single PointCardData under customer_card; the field stays null until setCustomer_card is
 * called.
 */
package com.tornerex.u00817.dto.pointcard;

public class ResPointCardData {

    private PointCardData customer_card;

    public PointCardData getCustomer_card() {
        return customer_card;
    }

    public void setCustomer_card(PointCardData customer_card) {
        this.customer_card = customer_card;
    }
}
