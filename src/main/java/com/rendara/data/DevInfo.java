package com.rendara.data;

/** A device of a batch: its id (a MAC). */
public class DevInfo {
    private final String id;

    public DevInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
