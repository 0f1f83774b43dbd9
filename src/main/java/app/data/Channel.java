/*
 * A serializable channel record whose fields are filled through setters and read through getters.
 * It holds name, url, group, category, icon, an EPG id, a sort order and a favorite flag. Equality
 * is decided by name alone, while sorting uses the order field, so two channels can be equal yet
 * sort apart.
 */
package app.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class Channel implements Serializable, Comparable<Channel> {
    private HashMap<String, Integer> extras = new HashMap<>();
    private boolean pinned;
    private boolean favorite;
    private String epg;
    private String category;
    private String icon;
    private String url;
    private String name;
    private String group;
    /**
     * Sort key read by compareTo; it plays no part in equals.
     */
    private int order;    

    public String getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        // A null argument fails this check, so equals(null) is false.
        if (!(o instanceof Channel))
            return false;
        Channel c=(Channel) o;
        // A channel with a null or empty name equals only itself.
        if (TextUtils.isEmpty(this.name))
            return false;
        else
            return this.name.equals(c.name);
    }

    @Override
    public String toString() {
        // Only category, name, url and the favorite flag appear; icon, group, epg, order and
        // pinned are left out.
        return "[Chal: category="+category+" name=" + name + " url=" + url+" isFav="+favorite+"]";
    }

    @Override
    public int compareTo(Channel another) {
        // Ascending sorts put lower order first: order 3 against 5 gives -2, so the first channel
        // comes before the second.
        return (order - another.order);
    }
    

    public int getOrder() {
        return order;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getEpg() {
        return epg;
    }

    public String getUrl() {
        return url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
