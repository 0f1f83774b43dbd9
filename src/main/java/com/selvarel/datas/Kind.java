package com.selvarel.datas;

import java.io.Serializable;

/**
 * A channel category: its key name and the name shown. Two kinds are equal when their names are.
 */
public class Kind implements Serializable {
    private String name;
    private String showName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Kind && name != null && name.equals(((Kind) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
