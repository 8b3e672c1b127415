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

    private RequestData(Builder builder) {
        mNumber = builder.mNumber;
        mOrigNumber = builder.mNumber;
        mDataType = builder.mDataType;
        mOperationType = builder.mOperationType;
        mDuration = builder.mDuration;
        mMsgBody = builder.mMsgBody;
        mTimeout = builder.mTimeout;
        mNetAccessable = builder.mNetAccessable;
        mBirthday = System.currentTimeMillis();
        mLng = 0.0f;
        mLat = 0.0f;
        mPrimaryPhone = null;
        mShopId = builder.mShopId;
        mRingTime = builder.mRingTime;
        mRecordTime = builder.mRecordTime;
        mSlotId = builder.mSlotId;
        mMenuLastTime = builder.mMenuLastTime;
        mSceneType = builder.mSceneType;
    }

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
        private String mNumber;
        private String mMsgBody = "";
        private int mDataType;
        private int mOperationType = 1;
        private long mTimeout = 5000;
        private boolean mNetAccessable = true;
        private int mDuration;
        private int mRingTime;
        private long mRecordTime;
        private int mSlotId = -1;
        private String mShopId;
        private long mMenuLastTime;
        private int mSceneType;

        public Builder setNumber(String number) {
            mNumber = number;
            return this;
        }

        public Builder setMsgBody(String msgBody) {
            mMsgBody = msgBody;
            return this;
        }

        public Builder setDataType(int dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setOperationType(int operationType) {
            mOperationType = operationType;
            return this;
        }

        public Builder setTimeout(long timeout) {
            mTimeout = timeout;
            return this;
        }

        public Builder setNetAccessable(boolean netAccessable) {
            mNetAccessable = netAccessable;
            return this;
        }

        public Builder setDuration(int duration) {
            mDuration = duration;
            return this;
        }

        public Builder setRingTime(int ringTime) {
            mRingTime = ringTime;
            return this;
        }

        public Builder setRecordTime(long recordTime) {
            mRecordTime = recordTime;
            return this;
        }

        public Builder setSlotId(int slotId) {
            mSlotId = slotId;
            return this;
        }

        public Builder setShopId(String shopId) {
            mShopId = shopId;
            return this;
        }

        public Builder setMenuLastTime(long menuLastTime) {
            mMenuLastTime = menuLastTime;
            return this;
        }

        public Builder setSceneType(int sceneType) {
            mSceneType = sceneType;
            return this;
        }

        public RequestData build() {
            return new RequestData(this);
        }
    }
}
