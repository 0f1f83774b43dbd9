package com.rendara.data;

/** A recharge card: number and password, a License not yet paired with a device. */
public class CardInfo extends License {

    public CardInfo(String cardId, String cardPs) {
        super(null, cardId, cardPs);
    }
}
