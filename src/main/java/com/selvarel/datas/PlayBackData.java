package com.selvarel.datas;

/** A channel that has playback: its name and channel id. Stored in epg.db by PlayBackDataDao. */
public class PlayBackData {
    private Long id;
    private String name;
    private String channelid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    @Override
    public String toString() {
        return "[PlayBackData: name=" + name + " channelid=" + channelid + "]";
    }
}
