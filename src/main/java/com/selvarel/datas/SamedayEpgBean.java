/*
 * Wraps guide data for a multi-type list adapter: getItemType tells the adapter which row layout
 * to use, and equality by sameDay lets a day row be found in a list with contains or indexOf. It
 * also crosses components as a Parcelable, carrying its programmes as a typed list of EpgObj.
 */
package com.selvarel.datas;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A row of the guide list: a day (type 0) with its programmes, or one programme (type 1). Equal
 * by its day text.
 */
public class SamedayEpgBean implements Parcelable, MultiItemEntity {
    private String sameDay;
    private String desc;
    private int itemType;
    /**
     * Starts empty and non-null; addEpg and createFromParcel both add into it, so it must stay
     * non-null.
     */
    private List<EpgObj> epgList = new ArrayList<>();

    public SamedayEpgBean() {
    }

    public String getSameDay() {
        return sameDay;
    }

    public void setSameDay(String sameDay) {
        this.sameDay = sameDay;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public List<EpgObj> getEpgList() {
        return epgList;
    }

    public void setEpgList(List<EpgObj> epgList) {
        this.epgList = epgList;
    }

    /** adds one programme to the day */
    public void addEpg(EpgObj epgObj) {
        epgList.add(epgObj);
    }

    @Override
    public boolean equals(Object o) {
        // Only sameDay is compared, so two beans of the same day are equal whatever their type,
        // text or programmes; two null days are also equal.
        return o instanceof SamedayEpgBean && Objects.equals(sameDay, ((SamedayEpgBean) o).sameDay);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sameDay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sameDay);
        dest.writeString(desc);
        dest.writeInt(itemType);
        // Written last so the typed list read in CREATOR comes after the three scalar fields.
        dest.writeTypedList(epgList);
    }

    public static final Creator<SamedayEpgBean> CREATOR = new Creator<SamedayEpgBean>() {
        @Override
        public SamedayEpgBean createFromParcel(Parcel in) {
            SamedayEpgBean bean = new SamedayEpgBean();
            bean.sameDay = in.readString();
            bean.desc = in.readString();
            bean.itemType = in.readInt();
            // Reads into the list the field initializer created.
            in.readTypedList(bean.epgList, EpgObj.CREATOR);
            return bean;
        }

        @Override
        public SamedayEpgBean[] newArray(int size) {
            return new SamedayEpgBean[size];
        }
    };
}
