package com.rendara.data;

/** The "system" part of an API request: caller, protocol version, time, signature and nonce. */
public class System {
    private String from;
    private String version;
    private String time;
    private String sign;
    private String nonce;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
