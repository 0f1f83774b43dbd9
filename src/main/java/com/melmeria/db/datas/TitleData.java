/*
 * Holds a title passed between Android components as a Parcelable; two titles count as the same
 * when their source text matches, whatever name is shown or image is set.
 */
package com.melmeria.db.datas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** A title of a voice result page: its source text, the name shown and its image. */
public class TitleData implements Parcelable {
    private String srcText;
    private String showName;
    private String img;

    public TitleData(String srcText, String img) {
        this.srcText = srcText;
        // The shown name starts as the source text until setShowName replaces it.
        this.showName = srcText;
        this.img = img;
    }

    public String getSrcText() {
        return srcText;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getImg() {
        return img;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use only srcText, so a set of titles keeps one per source text
        // even after their names change.
        return o instanceof TitleData && Objects.equals(srcText, ((TitleData) o).srcText);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(srcText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel, which reads srcText, showName and img in
        // turn.
        dest.writeString(srcText);
        dest.writeString(showName);
        dest.writeString(img);
    }

    public static final Creator<TitleData> CREATOR = new Creator<TitleData>() {
        @Override
        public TitleData createFromParcel(Parcel in) {
            // The constructor's showName copy is then overwritten by the parcelled name, so a
            // changed name survives the round trip.
            TitleData data = new TitleData(in.readString(), null);
            data.showName = in.readString();
            data.img = in.readString();
            return data;
        }

        @Override
        public TitleData[] newArray(int size) {
            return new TitleData[size];
        }
    };
}
