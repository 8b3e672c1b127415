// Stand-in for the weather app's CityInfo parcelable (the city that getLocatedCity reports).
package com.coloros.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class CityInfo implements Parcelable {
    public final long cityId;
    public final String cityName;

    public CityInfo(long cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cityId);
        dest.writeString(cityName);
    }

    public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel source) {
            return new CityInfo(source.readLong(), source.readString());
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };
}
