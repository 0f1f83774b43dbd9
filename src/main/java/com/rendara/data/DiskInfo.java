/*
 * Holds a disk's path, state and description as a plain mutable bean, with a toString that prints
 * all three for logging.
 */
package com.rendara.data;

public class DiskInfo {
    private String path;
    private String description;
    private String state;

    public DiskInfo() {
    }

    /**
     * Arguments arrive in path, state, description order, which differs from the field order, so
     * callers must pass the state second.
     */
    public DiskInfo(String path, String state, String description) {
        this.path = path;
        this.description = description;
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public String getState() {
        return state;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Null fields print as the text "null" through string concatenation.
        return "[DiskInfo: path=" + path + " state=" + state + " description=" + description + " ]";
    }
}
