/*
 * Holds one set of request params that Gson writes under the field names; a Gson built with
 * setVersion leaves out each field whose @Since is higher than its version, so one class serves
 * every request version.
 */
package com.rendara.data;

import com.google.gson.annotations.Since;

/**
 * The "params" part of an API request. The request version (LinkClient.genJsonStr) picks the
 * fields: 1.1 registers without the service account, 1.2 adds it, 1.3 the token, 1.4 the
 * recharge card, 1.6 the app id.
 */
public class Params {
    @Since(1.2)
    private String client_id;
    @Since(1.2)
    private String password;
    private String rpassword;
    private String sn;
    @Since(1.3)
    private String token;
    @Since(1.4)
    private String card_sn;
    @Since(1.4)
    private String card_pwd;
    private String device_id;
    private String hardware;
    private String email;
    private String version;
    /**
     * Written only from version 1.6, the highest threshold in this class.
     */
    @Since(1.6)
    private String app_id;

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRpassword(String rpassword) {
        this.rpassword = rpassword;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCard_sn(String card_sn) {
        this.card_sn = card_sn;
    }

    public void setCard_pwd(String card_pwd) {
        this.card_pwd = card_pwd;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }
}
