/*
 * Joins a VOD request's method, system part and params in one object, set through setters and,
 * lacking getters, read only by reflection.
 */
package com.rendara.data;

/** A VOD service request: {"method", "system", "params"}. */
public class NewVodRoot {
    private String method;
    private NewVodSystem system;
    private NewVodParams params;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setSystem(NewVodSystem system) {
        this.system = system;
    }

    public void setParams(NewVodParams params) {
        this.params = params;
    }
}
