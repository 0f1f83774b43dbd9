/*
 * Collects the params of a VOD request through setters only; with no getters, the values can be
 * read back only by reflection, such as Gson, which takes each field name as its key.
 */
package com.rendara.data;

/** The "params" part of a VOD service request. */
public class NewVodParams {
    private String password;
    private String device_id;
    private String sn;
    private String client_id;
    private String hardware;
    private String token;
    private String system_lang;
    /**
     * An int, so an unset type id stays 0 while unset strings stay null.
     */
    private int type_id;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSystem_lang(String system_lang) {
        this.system_lang = system_lang;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }
}
