/*
 * Holds the system part of a VOD request; CYUtil.genVodSign returns the signature for sign at [0]
 * and its time in seconds for time at [1].
 */
package com.rendara.data;

/** The "system" part of a VOD service request. */
public class NewVodSystem {
    private String sign;
    private String from;
    private String time;
    private String version;

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
