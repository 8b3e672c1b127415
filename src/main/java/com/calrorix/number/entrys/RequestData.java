/*
 * Describes one lookup request and carries it between processes. Locally it can only be made
 * through the Builder, which sets every field except number, data type and net flag to a fixed
 * value. A request rebuilt from a Parcel holds whatever values its sender wrote. INumberService
 * puts it into its query transactions, and the service rebuilds it through CREATOR and reads it
 * with the getters.
 */
package com.calrorix.number.entrys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A lookup request as client apps send it over the binder. The parcel carries the fields in the
 * order of the SDK request (com.calrorix.sdk.yellow.entry.RequestData).
 */
public class RequestData implements Parcelable {
    private final String mNumber;
    private final String mOrigNumber;
    private final int mDataType;
    private final int mOperationType;
    private final int mDuration;
    private final String mMsgBody;
    private final long mTimeout;
    private final boolean mNetAccessable;
    private final long mBirthday;
    private final float mLng;
    private final float mLat;
    private final String mPrimaryPhone;
    private final String mShopId;
    private final int mRingTime;
    private final long mRecordTime;
    private final int mSlotId;
    private final long mMenuLastTime;
    private final int mSceneType;

    public static final Creator<RequestData> CREATOR = new Creator<RequestData>() {
        @Override
        public RequestData createFromParcel(Parcel in) {
            return new RequestData(in);
        }

        @Override
        public RequestData[] newArray(int size) {
            return new RequestData[size];
        }
    };

    /**
     * The builder supplies only three values and every other field is fixed. A built request
     * always has operation type 1, duration 0, an empty message body, timeout 5000, zero
     * coordinates, slot -1 and scene type 0.
     */
    private RequestData(Builder builder) {
        mNumber = builder.mNumber;
        // The original number is also taken from the builder's number, so on a built request both
        // fields hold the same string, null included.
        mOrigNumber = builder.mNumber;
        mDataType = builder.mDataType;
        mOperationType = 1;
        mDuration = 0;
        mMsgBody = "";
        mTimeout = 5000;
        mNetAccessable = builder.mNetAccessable;
        // The stamp is the wall-clock time when build() runs, not when the request is sent.
        mBirthday = System.currentTimeMillis();
        mLng = 0.0f;
        mLat = 0.0f;
        mPrimaryPhone = null;
        mShopId = null;
        mRingTime = 0;
        mRecordTime = 0;
        mSlotId = -1;
        mMenuLastTime = 0;
        mSceneType = 0;
    }

    /**
     * Values are read in the exact order writeToParcel writes them. Because the fields are final,
     * each one must be assigned exactly once here, and none can be skipped.
     */
    protected RequestData(Parcel in) {
        mNumber = in.readString();
        mOrigNumber = in.readString();
        mDataType = in.readInt();
        mOperationType = in.readInt();
        mDuration = in.readInt();
        mMsgBody = in.readString();
        mTimeout = in.readLong();
        mNetAccessable = in.readByte() != 0;
        mBirthday = in.readLong();
        mLng = in.readFloat();
        mLat = in.readFloat();
        mPrimaryPhone = in.readString();
        mShopId = in.readString();
        mRingTime = in.readInt();
        mRecordTime = in.readLong();
        mSlotId = in.readInt();
        mMenuLastTime = in.readLong();
        mSceneType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNumber);
        dest.writeString(mOrigNumber);
        dest.writeInt(mDataType);
        dest.writeInt(mOperationType);
        dest.writeInt(mDuration);
        dest.writeString(mMsgBody);
        dest.writeLong(mTimeout);
        // The boolean is sent as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor reads back as nonzero-means-true.
        dest.writeByte((byte) (mNetAccessable ? 1 : 0));
        dest.writeLong(mBirthday);
        dest.writeFloat(mLng);
        dest.writeFloat(mLat);
        dest.writeString(mPrimaryPhone);
        dest.writeString(mShopId);
        dest.writeInt(mRingTime);
        dest.writeLong(mRecordTime);
        dest.writeInt(mSlotId);
        dest.writeLong(mMenuLastTime);
        dest.writeInt(mSceneType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getMsgBody() {
        return mMsgBody;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getOperationType() {
        return mOperationType;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public boolean isNetAccessable() {
        return mNetAccessable;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getRingTime() {
        return mRingTime;
    }

    public long getRecordTime() {
        return mRecordTime;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public String getShopId() {
        return mShopId;
    }

    public long getMenuLastTime() {
        return mMenuLastTime;
    }

    public int getSceneType() {
        return mSceneType;
    }

    public static class Builder {
        /**
         * Left null unless setNumber is called, and build() does not check it, so a request can
         * carry a null number.
         */
        private String mNumber;
        private int mDataType;
        /**
         * Net access is true by default and off only when the caller passes false.
         */
        private boolean mNetAccessable = true;

        public Builder setNumber(String number) {
            mNumber = number;
            return this;
        }

        public Builder setDataType(int dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setNetAccessable(boolean netAccessable) {
            mNetAccessable = netAccessable;
            return this;
        }

        public RequestData build() {
            return new RequestData(this);
        }
    }
}
