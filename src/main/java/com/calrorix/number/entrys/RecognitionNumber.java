/*
 * Holds the result of a phone-number lookup and moves it between processes. writeToParcel flattens
 * the sixteen fields, and the Parcel constructor, reached through CREATOR, rebuilds them in the
 * same sequence. The service fills an instance through the setters and returns it in an
 * INumberService reply or passes it to INumCallback or INumListCallback. The receiving side then
 * reads it through the getters.
 */
package com.calrorix.number.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorix.sdk.yellow.entry.CallerIdItem;
import com.calrorix.sdk.yellow.entry.MessageItem;

import java.util.List;

/**
 * A lookup result as client apps receive it over the binder. The parcel carries the fields in
 * their declaration order.
 */
public class RecognitionNumber implements Parcelable {
    /** extraType of a number the fraud center reports. */
    public static final int EXTRA_TYPE_FRAUD_NAFC = 7;

    private String mName;
    private String mLogo;
    private String mSource;
    private String mDesc;
    private String mRealNumber;
    private String mNumber;
    /**
     * Marker data is written with writeTypedObject, which puts a presence int first, so a null
     * value comes back as null.
     */
    private CallerIdItem.MarkerData mMarkerData;
    private boolean mHuPush;
    private List<MessageItem.MessageMenu> mMessageMenus;
    private String mShopId;
    private List<MessageItem.MessageMenu> mContactMenus;
    private String mAddress;
    private List<MessageItem.SpItem> mDealItems;
    private List<String> mOtherTels;
    /**
     * The -1 only survives in an instance made with the no-arg constructor and never given a
     * supplier type. A parceled copy holds whatever int the sender wrote.
     */
    private int mNumberSupplierType = -1;
    /**
     * Zero by default, so isFraudNumberFromNAFC is false until setExtraType stores 7.
     */
    private int mExtraType;

    /**
     * Parcel and the binder stubs call this to rebuild instances. INumCallback, INumListCallback
     * and INumberService all read results through it.
     */
    public static final Creator<RecognitionNumber> CREATOR = new Creator<RecognitionNumber>() {
        @Override
        public RecognitionNumber createFromParcel(Parcel in) {
            return new RecognitionNumber(in);
        }

        @Override
        public RecognitionNumber[] newArray(int size) {
            return new RecognitionNumber[size];
        }
    };

    public RecognitionNumber() {
    }

    /**
     * Reads must follow writeToParcel value for value. A field added to one side only, or two
     * reads swapped, shifts every later read. For example, reading mExtraType before
     * mNumberSupplierType would silently exchange the two ints.
     */
    protected RecognitionNumber(Parcel in) {
        mName = in.readString();
        mLogo = in.readString();
        mSource = in.readString();
        mDesc = in.readString();
        mRealNumber = in.readString();
        mNumber = in.readString();
        // Passing the marker data's own CREATOR lets the parcel rebuild that type, or null when
        // the presence int is 0.
        mMarkerData = in.readTypedObject(CallerIdItem.MarkerData.CREATOR);
        // The boolean travels as one byte, and any nonzero byte reads as true.
        mHuPush = in.readByte() != 0;
        // A list written as null (count -1) comes back as null, not as an empty list.
        mMessageMenus = in.createTypedArrayList(MessageItem.MessageMenu.CREATOR);
        mShopId = in.readString();
        mContactMenus = in.createTypedArrayList(MessageItem.MessageMenu.CREATOR);
        mAddress = in.readString();
        mDealItems = in.createTypedArrayList(MessageItem.SpItem.CREATOR);
        mOtherTels = in.createStringArrayList();
        mNumberSupplierType = in.readInt();
        mExtraType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mLogo);
        dest.writeString(mSource);
        dest.writeString(mDesc);
        dest.writeString(mRealNumber);
        dest.writeString(mNumber);
        // The flags are passed on to the marker data, so a return-value flag from a binder reply
        // reaches it too.
        dest.writeTypedObject(mMarkerData, flags);
        dest.writeByte((byte) (mHuPush ? 1 : 0));
        dest.writeTypedList(mMessageMenus);
        dest.writeString(mShopId);
        dest.writeTypedList(mContactMenus);
        dest.writeString(mAddress);
        dest.writeTypedList(mDealItems);
        dest.writeStringList(mOtherTels);
        dest.writeInt(mNumberSupplierType);
        dest.writeInt(mExtraType);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getRealNumber() {
        return mRealNumber;
    }

    public void setRealNumber(String realNumber) {
        mRealNumber = realNumber;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public CallerIdItem.MarkerData getMarkerData() {
        return mMarkerData;
    }

    public void setMarkerData(CallerIdItem.MarkerData markerData) {
        mMarkerData = markerData;
    }

    public void setHuPush(boolean huPush) {
        mHuPush = huPush;
    }

    public void setMessageMenus(List<MessageItem.MessageMenu> messageMenus) {
        mMessageMenus = messageMenus;
    }

    public String getShopId() {
        return mShopId;
    }

    public void setShopId(String shopId) {
        mShopId = shopId;
    }

    public void setContactMenus(List<MessageItem.MessageMenu> contactMenus) {
        mContactMenus = contactMenus;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setDealItems(List<MessageItem.SpItem> dealItems) {
        mDealItems = dealItems;
    }

    public void setOtherTels(List<String> otherTels) {
        mOtherTels = otherTels;
    }

    public void setNumberSupplierType(int numberSupplierType) {
        mNumberSupplierType = numberSupplierType;
    }

    public void setExtraType(int extraType) {
        mExtraType = extraType;
    }

    public boolean isFraudNumberFromNAFC() {
        // With mExtraType 7 this gives true. With the default 0, or any other value, it gives
        // false.
        return mExtraType == EXTRA_TYPE_FRAUD_NAFC;
    }

    @Override
    public String toString() {
        // Only the scalar fields and the marker data are printed. Logo, shop id, address, the menu
        // lists, deal items and other numbers are left out.
        return "RecognitionNumber{name=" + mName + ", number=" + mNumber + ", realNumber=" + mRealNumber
                + ", markerData=" + mMarkerData + ", desc=" + mDesc + ", source=" + mSource
                + ", numberSupplierType=" + mNumberSupplierType + ", extraType=" + mExtraType + "}";
    }
}
