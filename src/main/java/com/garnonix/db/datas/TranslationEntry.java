/*
 * Carries one cached translation between GarnoNix and TranslationEntryDao; the DAO fills it field
 * by field through the setters when reading, and an insert sets its id.
 */
package com.garnonix.db.datas;

/** A cached translation: source text and language, target language and text. */
public class TranslationEntry {
    private Long id;
    private String srcText;
    private String srcLang;
    private String dstLang;
    private String translationText;

    /**
     * Used by TranslationEntryDao.readEntity, which then fills every field through the setters.
     */
    public TranslationEntry() {
    }

    /**
     * Pass null as id for a new entry; the insert then assigns one.
     */
    public TranslationEntry(Long id, String srcText, String srcLang, String dstLang, String translationText) {
        this.id = id;
        this.srcText = srcText;
        this.srcLang = srcLang;
        this.dstLang = dstLang;
        this.translationText = translationText;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcText() {
        return srcText;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getDstLang() {
        return dstLang;
    }

    public void setDstLang(String dstLang) {
        this.dstLang = dstLang;
    }

    public String getTranslationText() {
        return translationText;
    }

    public void setTranslationText(String translationText) {
        this.translationText = translationText;
    }
}
