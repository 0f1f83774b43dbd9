package com.rendara.data;

/** A recharge card: number and password. */
public class CardInfo {
    private final String cardId;
    private final String cardPs;

    public CardInfo(String cardId, String cardPs) {
        this.cardId = cardId;
        this.cardPs = cardPs;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardPs() {
        return cardPs;
    }
}
