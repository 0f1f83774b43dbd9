/*
 * Describes one app to update, filled through setters, and compares by package so that hash
 * collections hold one entry per package.
 */
package com.rendara.data;

import java.util.Objects;

/** An app to update: its package, version, download url and notes. Equal by package name. */
public class UpdateApp {
    private String packageName;
    private String url;
    private int version;
    private String tips;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public boolean equals(Object o) {
        // Version, url and tips are ignored, so a HashSet keeps the first entry added for a
        // package; two null names are equal.
        return o instanceof UpdateApp && Objects.equals(packageName, ((UpdateApp) o).packageName);
    }

    @Override
    public int hashCode() {
        // Hashes the package name alone to agree with equals; a null name hashes to 0.
        return Objects.hashCode(packageName);
    }

    @Override
    public String toString() {
        return "[UpdateApp: package=" + packageName + " version=" + version + " url=" + url + "]";
    }
}
