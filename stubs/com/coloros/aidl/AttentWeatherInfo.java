// Stand-in for the weather app's AttentWeatherInfo parcelable (weather of one followed city).
package com.coloros.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class AttentWeatherInfo implements Parcelable {
    public final long attentCityId;
    public final int weatherTypeId;

    public AttentWeatherInfo(long attentCityId, int weatherTypeId) {
        this.attentCityId = attentCityId;
        this.weatherTypeId = weatherTypeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(attentCityId);
        dest.writeInt(weatherTypeId);
    }

    public static final Parcelable.Creator<AttentWeatherInfo> CREATOR = new Parcelable.Creator<AttentWeatherInfo>() {
        @Override
        public AttentWeatherInfo createFromParcel(Parcel source) {
            return new AttentWeatherInfo(source.readLong(), source.readInt());
        }

        @Override
        public AttentWeatherInfo[] newArray(int size) {
            return new AttentWeatherInfo[size];
        }
    };
}
