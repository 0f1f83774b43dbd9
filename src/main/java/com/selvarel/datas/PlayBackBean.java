package com.selvarel.datas;

import java.util.List;

/** The playback list reply: {"data": [{name, channelid}]}. */
public class PlayBackBean {
    private List<PlayBackData> data;

    public List<PlayBackData> getData() {
        return data;
    }
}
