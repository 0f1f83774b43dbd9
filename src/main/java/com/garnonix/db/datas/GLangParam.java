/*
 * Holds one language row: id is null until an insert stores the row id, and code and lang carry
 * whatever text the row holds, null included.
 */
package com.garnonix.db.datas;

/** A language of the translator: its code and its name. */
public class GLangParam {
    private Long id;
    private String code;
    private String lang;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
