/*
 * Holds one guide entry in three forms: a greenDAO row read and written by EpgObjDao, a Parcelable
 * for passing between Android components, and a Serializable. The field order in writeToParcel
 * must match the reads in CREATOR, which feed the full constructor.
 */
package com.selvarel.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/** One programme of a channel's guide; timestamps in seconds. Stored in epg.db by EpgObjDao. */
public class EpgObj implements Parcelable, Serializable {
    /**
     * Null until EpgObjDao inserts the row and writes the generated key back.
     */
    private Long id;
    private String foreId;
    private String title;
    private long playTimestamp;
    private long endTimestamp;
    /**
     * Display strings kept beside the timestamps; nothing here derives them from playTimestamp or
     * endTimestamp.
     */
    private String showPlayTime;
    private String showEndTime;

    public EpgObj() {
    }

    /**
     * Full constructor used by CREATOR; its argument order matches the parcel layout.
     */
    public EpgObj(Long id, String foreId, String title, long playTimestamp, long endTimestamp,
                  String showPlayTime, String showEndTime) {
        this.id = id;
        this.foreId = foreId;
        this.title = title;
        this.playTimestamp = playTimestamp;
        this.endTimestamp = endTimestamp;
        this.showPlayTime = showPlayTime;
        this.showEndTime = showEndTime;
    }

    /** a programme with a title and a start */
    public boolean isDataOk() {
        // Only title and start are required; an entry whose endTimestamp is 0 still counts as
        // valid.
        return !TextUtils.isEmpty(title) && playTimestamp > 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getForeId() {
        return foreId;
    }

    public void setForeId(String foreId) {
        this.foreId = foreId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPlayTimestamp() {
        return playTimestamp;
    }

    public void setPlayTimestamp(long playTimestamp) {
        this.playTimestamp = playTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public String getShowPlayTime() {
        return showPlayTime;
    }

    public void setShowPlayTime(String showPlayTime) {
        this.showPlayTime = showPlayTime;
    }

    public String getShowEndTime() {
        return showEndTime;
    }

    public void setShowEndTime(String showEndTime) {
        this.showEndTime = showEndTime;
    }

    @Override
    public String toString() {
        return "[EpgObj: " + foreId + " " + title + " " + playTimestamp + "-" + endTimestamp + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeLong because id may be null; it pairs with readValue in
        // CREATOR.
        dest.writeValue(id);
        dest.writeString(foreId);
        dest.writeString(title);
        dest.writeLong(playTimestamp);
        dest.writeLong(endTimestamp);
        dest.writeString(showPlayTime);
        dest.writeString(showEndTime);
    }

    public static final Creator<EpgObj> CREATOR = new Creator<EpgObj>() {
        @Override
        public EpgObj createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the seven reads happen in constructor
            // order, which is the write order above: id, foreId, title, the two timestamps, then
            // the two display times.
            return new EpgObj((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readString(),
                    in.readLong(), in.readLong(), in.readString(), in.readString());
        }

        @Override
        public EpgObj[] newArray(int size) {
            return new EpgObj[size];
        }
    };
}
