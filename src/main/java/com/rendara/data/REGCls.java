/*
 * Bundles method, system and params as one API request that toString turns into JSON.
 */
package com.rendara.data;

import com.google.gson.Gson;

/** An API request: {"method", "system", "params"}. */
public class REGCls {
    private String method;
    private System system;
    private Params params;

    public void setMethod(String method) {
        this.method = method;
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // A Gson without setVersion, so every @Since field of Params is written; null fields are
        // omitted.
        return new Gson().toJson(this);
    }
}
