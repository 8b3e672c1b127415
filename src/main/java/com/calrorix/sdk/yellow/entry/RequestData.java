/*
 * Holds one number-lookup request. A Builder collects the number, data and operation types,
 * timeout, network flag, SIM slot and timing values, and build() hands the Builder to the private
 * constructor, which copies each value through the Builder's static accessors. The constructor
 * formats the number with TedPhoneUtil.getFormatNumber and falls back to the raw input when
 * formatting gives an empty result; the raw input is also kept separately. Instances can be
 * written to a Parcel and read back, so writeToParcel and the Parcel constructor must agree on
 * field order. Equality and hashing depend on the formatted number.
 */
package com.calrorix.sdk.yellow.entry;

import android.os.Parcel;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.util.TedPhoneUtil;
import com.calrorix.number.utils.StringUtil;

import java.util.Objects;

import number.engine.NumberEngineManager;

public class RequestData {
    public static final int OP_TYPE_IN_CALL = 1;//打入的电话
    public static final int OP_TYPE_OUT_CALL = 2;//拨出的电话
    public static final int OP_TYPE_MISSED_CALL = 3; //未接来电

    //引用定义
    public static final int OP_TYPE_IN_SMS = OP_TYPE_IN_CALL;
    public static final int OP_TYPE_OUT_SMS = OP_TYPE_OUT_CALL;

    public static final int  OP_TYPE_REFUSED_CALL = 4; //拒接来电
    public static final int OP_TYPE_INTERCEPTED_CALL = 5; //拦截来电
    public static final int DATA_TYPE_PHONE = 0;
    public static final int DATA_TYPE_SMS = 1;
    public static final int DATA_TYPE_INCALLUI = 3;
    public static final int DATA_TYPE_YELLOWPAGE = 4;

    public static final int INVALID_SLOT_ID = -1;

    private static final float ZERO_FLOAT = 0.0f;

    /**
     * This field is not final because the constructor may assign it twice: first the formatted
     * value, then the raw number if the formatted one is empty.
     */
    private String mNumber;
    private final String mOrigNumber;
    private final int mDataType;
    private final int mOperationType;
    private final int mDuration;
    private final String mMsgBody;
    private final long mTimeout;
    private boolean mIsNetworkAccessible;
    private float mLng = 0.0f;
    private float mLat = 0.0f;
    /**
     * The Builder path never assigns this field, so it is null for built requests; it gets a value
     * only when read from a Parcel.
     */
    private String mPrimaryPhone;
    private final String mShopId;
    private final int mRingTime;
    private final long mRecordTime;
    private int mSlotIndex = INVALID_SLOT_ID;
    private final long mMenuLastTime;
    /**
     * Holds the creation time in milliseconds. The Parcel constructor restores the stored value
     * instead of taking a new timestamp, so a request that has crossed a Parcel keeps its original
     * age.
     */
    private final long mBirthday;
    private final int mSceneType;
    private RequestData(Builder builder) {
        // Example: setNumber(" 123 ") stores "123". If getFormatNumber("123") returns empty,
        // mNumber becomes "123"; mOrigNumber is "123" in every case.
        mNumber = TedPhoneUtil.getFormatNumber(Builder.getNumber(builder));
        if (TextUtils.isEmpty(mNumber)) {
            mNumber = Builder.getNumber(builder);
        }
        mOrigNumber = Builder.getNumber(builder);
        mDataType = Builder.getDataType(builder);
        mOperationType = Builder.getOperationType(builder);
        mDuration = Builder.getDuration(builder);
        mMsgBody = Builder.getMsgBody(builder);
        mTimeout = Builder.getTimeout(builder);
        mIsNetworkAccessible = Builder.getAccessNetwork(builder);
        // These are read directly because the Builder has no accessors for them. The Builder
        // fields are final 0.0f, so built requests always carry 0.0f coordinates.
        mLng = builder.mLng;
        mLat = builder.mLat;
        mRingTime = Builder.getRingTime(builder);
        mRecordTime = Builder.getRecordTime(builder);
        mSlotIndex = Builder.getSlotIndex(builder);
        mBirthday = System.currentTimeMillis();
        mMenuLastTime = Builder.getMenuLastTime(builder);
        mSceneType = Builder.getSceneType(builder);
        mShopId = Builder.getShopId(builder);
    }

    /**
     * Reads the same 18 values in the same order that writeToParcel writes them. Adding, removing
     * or reordering a field in one method without the other shifts every later read.
     */
    protected RequestData(Parcel in) {
        mNumber = in.readString();
        mOrigNumber = in.readString();
        mDataType = in.readInt();
        mOperationType = in.readInt();
        mDuration = in.readInt();
        mMsgBody = in.readString();
        mTimeout = in.readLong();
        // The boolean arrives as a byte; any nonzero value means true, which matches the 1/0 that
        // writeToParcel writes.
        mIsNetworkAccessible = in.readByte() != 0;
        mBirthday = in.readLong();
        mLng = in.readFloat();
        mLat = in.readFloat();
        mPrimaryPhone = in.readString();
        mShopId = in.readString();
        mRingTime = in.readInt();
        mRecordTime = in.readLong();
        mSlotIndex = in.readInt();
        mMenuLastTime = in.readLong();
        mSceneType = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        RequestData requestData = (RequestData) o;
        // Only a receiver of type SMS demands a matching type. Example: a PHONE request for "100"
        // equals an SMS request for "100", but the SMS request for "100" does not equal the PHONE
        // one. The check is therefore one-directional.
        if ((mDataType != DATA_TYPE_SMS) || (mDataType == requestData.mDataType)) {
            return mNumber.equals(requestData.mNumber);
        }
        return false;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getNumber() {
        return mNumber;
    }

    public int getOperationType() {
        return mOperationType;
    }

    public String getOrigNumber() {
        return mOrigNumber;
    }

    public int getRingTime() {
        return mRingTime;
    }

    public long getTimeout() {
        return mTimeout;
    }

    @Override
    public int hashCode() {
        // The number alone, since equals lets requests of different non-SMS types be equal.
        return Objects.hash(mNumber);
    }

    public boolean isAccessNetwork() {
        // The result depends on engine readiness at the moment of the call, so it can go from
        // false to true for the same request even though the stored flag never changes.
        return NumberEngineManager.INSTANCE.isReady() && mIsNetworkAccessible;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The number, message body and primary phone go through StringUtil.logGarbleMiddle instead
        // of being printed directly.
        return "num:" + StringUtil.logGarbleMiddle(mNumber)
                +"|dataType:" +mDataType
                +"|operationType:" +mOperationType
                +"|msgBody:" +StringUtil.logGarbleMiddle(mMsgBody)
                +"|duration:" +mDuration
                +"|timeout:" +mTimeout
                +"|isNetworkAccessible:" +mIsNetworkAccessible
                + "|primaryPhone:" + StringUtil.logGarbleMiddle(mPrimaryPhone)
                + "|shopId:" + mShopId
                +"|ringTime:" + mRingTime
                +"|recordTime:" + mRecordTime
                +"|slotIndex:" + mSlotIndex
                +"|menuLastTime" + mMenuLastTime
                +"|sceneType" + mSceneType;
    }

    /**
     * The flags argument is ignored. Field order must match the Parcel constructor exactly.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNumber);
        dest.writeString(mOrigNumber);
        dest.writeInt(mDataType);
        dest.writeInt(mOperationType);
        dest.writeInt(mDuration);
        dest.writeString(mMsgBody);
        dest.writeLong(mTimeout);
        dest.writeByte((byte) (mIsNetworkAccessible ? 1 : 0));
        dest.writeLong(mBirthday);
        dest.writeFloat(mLng);
        dest.writeFloat(mLat);
        dest.writeString(mPrimaryPhone);
        dest.writeString(mShopId);
        dest.writeInt(mRingTime);
        dest.writeLong(mRecordTime);
        dest.writeInt(mSlotIndex);
        dest.writeLong(mMenuLastTime);
        dest.writeInt(mSceneType);
    }

    /**
     * Defaults: data type PHONE, operation IN_CALL, timeout 5000, network allowed, slot
     * INVALID_SLOT_ID, message body "", duration 0. build() can be called more than once, and each
     * call produces a new request with its own creation time.
     */
    public static class Builder {
        private final float mLat = 0.0f;
        private final float mLng = 0.0f;
        private String mNumber;

        private int mDuration = 0;
        private String mMsgBody = "";
        private String mShopId;
        private long mTimeout = 5000;
        private boolean mIsNetworkAccessible = true;
        private long mMenuLastTime;
        private long mRecordTime;
        private int mSceneType;
        private int mRingTime;
        private int mSlotIndex = INVALID_SLOT_ID;
        private int mDataType = DATA_TYPE_PHONE;
        private int mOperationType = OP_TYPE_IN_CALL;

        /**
         * The private constructor uses these package-level static accessors to read each Builder
         * field.
         */
        static int getDataType(Builder builder) {
            return builder.mDataType;
        }

        static int getDuration(Builder builder) {
            return builder.mDuration;
        }

        static boolean getAccessNetwork(Builder builder) {
            return builder.mIsNetworkAccessible;
        }

        static long getMenuLastTime(Builder builder) {
            return builder.mMenuLastTime;
        }

        static String getMsgBody(Builder builder) {
            return builder.mMsgBody;
        }

        static String getNumber(Builder builder) {
            return builder.mNumber;
        }

        static int getOperationType(Builder builder) {
            return builder.mOperationType;
        }

        static long getRecordTime(Builder builder) {
            return builder.mRecordTime;
        }

        static int getRingTime(Builder builder) {
            return builder.mRingTime;
        }

        static int getSceneType(Builder builder) {
            return builder.mSceneType;
        }

        static String getShopId(Builder builder) {
            return builder.mShopId;
        }

        static int getSlotIndex(Builder builder) {
            return builder.mSlotIndex;
        }

        static long getTimeout(Builder builder) {
            return builder.mTimeout;
        }

        @SuppressWarnings("UnusedReturnValue")
        public RequestData build() {
            return new RequestData(this);
        }

        public Builder setAccessNetwork(boolean isAccessNetwork) {
            mIsNetworkAccessible = isAccessNetwork;
            return this;
        }

        public Builder setDataType(int dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setDuration(int duration) {
            mDuration = duration;
            return this;
        }

        public Builder setMenuLastTime(long menuLastTime) {
            mMenuLastTime = menuLastTime;
            return this;
        }

        public Builder setMsgBody(String msgBody) {
            mMsgBody = msgBody;
            return this;
        }

        public Builder setNumber(String number) {
            // A non-empty number is trimmed. Null or "" is stored unchanged, so the constructor's
            // fallback passes that same null or empty value on to mNumber.
            if (!TextUtils.isEmpty(number)) {
                mNumber = number.trim();
            } else {
                mNumber = number;
            }
            return this;
        }

        public Builder setOperationType(int operationType) {
            mOperationType = operationType;
            return this;
        }

        public Builder setRecordTime(long recordTime) {
            mRecordTime = recordTime;
            return this;
        }

        public Builder setRingTime(int ringTime) {
            mRingTime = ringTime;
            return this;
        }

        public Builder setSceneType(int sceneType) {
            mSceneType = sceneType;
            return this;
        }

        public Builder setShopId(String shopId) {
            mShopId = shopId;
            return this;
        }

        public Builder setSlotIndex(int slotIndex) {
            // 只接受卡槽 0 和 1，其余视为无效
            if ((slotIndex == 0) || (slotIndex == 1)) {
                mSlotIndex = slotIndex;
            } else {
                mSlotIndex = INVALID_SLOT_ID;
            }
            return this;
        }

        public Builder setTimeout(long timeout) {
            // The value is stored without any range check, so zero or negative values pass
            // through. If this setter is never called, the timeout stays 5000.
            mTimeout = timeout;
            return this;
        }
    }
}
