/*
 * Bundles an id, a card id and a cardPs string with an isOK flag in a plain mutable bean. The flag
 * is never set by the constructors and changes only through setOK.
 */
package com.rendara.data;

public class License {
    private String id;
    private String cardId;
    private String cardPs;
    private boolean isOK;

    public License() {
    }

    /**
     * isOK keeps its default of false here until setOK is called.
     */
    public License(String id, String cardId, String cardPs) {
        this.id = id;
        this.cardId = cardId;
        this.cardPs = cardPs;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardPs() {
        return cardPs;
    }

    public String getId() {
        return id;
    }

    /**
     * Reports only what setOK last stored; nothing in this class derives it from the other fields.
     */
    public boolean isOK() {
        return isOK;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardPs(String cardPs) {
        this.cardPs = cardPs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOK(boolean OK) {
        isOK = OK;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, and a null one prints as 'null'.
        return "License{" +
                "id='" + id + '\'' +
                ", cardId='" + cardId + '\'' +
                ", cardPs='" + cardPs + '\'' +
                ", isOK=" + isOK +
                '}';
    }
}
