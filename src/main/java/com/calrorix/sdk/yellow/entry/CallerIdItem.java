/*
 * Holds the caller-ID data for a number: an icon URI, a display name, a flag and an optional
 * MarkerData. MarkerData links each mark-category text to a numeric code, which is the text's
 * position in MARK_ARRAY. It also caches the system categories read from the mark.cfg asset as
 * decimal code strings in one static list, filled the first time it is requested. MarkerData and
 * IconData each write their fields to a Parcel in a fixed order, and their Parcel constructors
 * read them back in that same order.
 */
package com.calrorix.sdk.yellow.entry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calrorix.number.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 黄页号码对应的回话信息 */
@SuppressWarnings("unused")
public class CallerIdItem {

    /**
     * 图标数据：bgColor:背景颜色,fgColor:前景颜色,description:图标中显示的文字
     */
    public static class IconData implements Parcelable {
        private final String mBgColor;
        private final String mFgColor;
        private final String mDescription;

        /**
         * Reads background colour, foreground colour and description in that order. The order must
         * stay identical to writeToParcel, or the values land in the wrong fields.
         */
        protected IconData(Parcel in) {
            mBgColor = in.readString();
            mFgColor = in.readString();
            mDescription = in.readString();
        }

        public static final Creator<IconData> CREATOR = new Creator<IconData>() {
            @Override
            public IconData createFromParcel(Parcel in) {
                return new IconData(in);
            }

            @Override
            public IconData[] newArray(int size) {
                return new IconData[size];
            }
        };

        public String getDescription() {
            return mDescription;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order here must stay in step with the Parcel constructor above.
            dest.writeString(mBgColor);
            dest.writeString(mFgColor);
            dest.writeString(mDescription);
        }
    }

    /** 标记数据 */
    public static class MarkerData implements Parcelable {

        /**
         * Log tag, used only when loadMark hits an IOException.
         */
        private static final String TAG = "MarkerData";

        /** 号码对应的业务分类 */
        public static final String NO_MARK = "无标记";
        /**
         * These texts are what mark.cfg lines and mClassify are compared against. The numeric code
         * comes from each text's position in MARK_ARRAY, not from the order of these declarations.
         */
        public static final String PROMOTE_SALES = "广告推销"; // such advertisement number
        public static final String INSURANCE_SALES = "保险销售"; // Insurance sales
        public static final String DECORATION = "装修维修"; // Renovation and repair
        public static final String UNKNOWN_BUSINESS = "高频呼叫号码"; // Unknown business
        public static final String CUSTOMER_SERVICE = "客服号码";

        public static final String EXPRESS_SERVICE = "快递服务"; // Express service

        public static final String PHISHING_CALL = "疑似诈骗"; // Suspected fraud call
        public static final String HARASSING_CALL = "骚扰电话"; // Harassing call
        public static final String REAL_ESTATE = "房产中介"; // Real Estate

        public static final String TAKEAWAY_FOOD = "外卖送餐"; // Takeaway food

        public static final String TAXI_DRIVER = "出租司机"; // Car rental company driver
        public static final String HUNTER = "招聘猎头"; // Recruiting headhunters

        public static final String FINANCIAL_ADVISER = "金融理财"; // Financial adviser
        public static final String ILLEGAL = "违法号码"; // Illegal number

        /* 标记分类按下标 0-14 依次排列，下标即分类编号 */
        public static final String[] MARK_ARRAY = new String[] {
            NO_MARK, /* 0 */
            PROMOTE_SALES, /* 1 */
            INSURANCE_SALES, /* 2 */
            PHISHING_CALL, /* 3 */
            HARASSING_CALL, /* 4 */
            REAL_ESTATE, /* 5 */
            EXPRESS_SERVICE, /* 6 */
            TAKEAWAY_FOOD, /* 7 */
            TAXI_DRIVER, /* 8 */
            HUNTER, /* 9 */
            FINANCIAL_ADVISER, /* 10 */
            DECORATION, /* 11 */
            UNKNOWN_BUSINESS, /* 12 */
            CUSTOMER_SERVICE, /* 13 */
            ILLEGAL /* 14 */
        };

        /**
         * Shared static cache filled by loadMark. It holds codes as decimal strings, not texts;
         * for example a mark.cfg line "疑似诈骗" adds "3". getSystemMarkClassifies returns this same
         * list instance to every caller.
         */
        private static final ArrayList<String> SYSTEM_MARK_CLASSIFIES = new ArrayList<>();
        /**
         * Fixed-size list view over MARK_ARRAY, used for indexOf and contains lookups. It is
         * declared before the CLASSIFY_* constants because their static initialisers call indexOf
         * on it.
         */
        private static final List<String> ALL_CLASSIFIES = Arrays.asList(MARK_ARRAY);

        /** 无标记分类 */
        public static final int CLASSIFY_NO_MARK = ALL_CLASSIFIES.indexOf(NO_MARK); // 0
        /** 广告推销分类 */
        public static final int CLASSIFY_PROMOTE_SALES = ALL_CLASSIFIES.indexOf(PROMOTE_SALES); // 1
        /**
         * Each code is the text's index in MARK_ARRAY, so reordering that array changes these
         * values. For example, INSURANCE_SALES sits at position 2.
         */
        public static final int CLASSIFY_INSURANCE_SALES = ALL_CLASSIFIES.indexOf(INSURANCE_SALES); // 2
        public static final int CLASSIFY_PHISHING_CALL = ALL_CLASSIFIES.indexOf(PHISHING_CALL); // 3
        public static final int CLASSIFY_HARASSING_CALL = ALL_CLASSIFIES.indexOf(HARASSING_CALL); // 4
        public static final int CLASSIFY_REAL_ESTATE = ALL_CLASSIFIES.indexOf(REAL_ESTATE); // 5
        public static final int CLASSIFY_EXPRESS_SERVICE = ALL_CLASSIFIES.indexOf(EXPRESS_SERVICE); // 6
        public static final int CLASSIFY_TAKEAWAY_FOOD = ALL_CLASSIFIES.indexOf(TAKEAWAY_FOOD); // 7
        public static final int CLASSIFY_TAXI_DRIVER = ALL_CLASSIFIES.indexOf(TAXI_DRIVER); // 8
        public static final int CLASSIFY_HUNTER = ALL_CLASSIFIES.indexOf(HUNTER); // 9
        public static final int CLASSIFY_FINANCIAL_ADVISER = ALL_CLASSIFIES.indexOf(FINANCIAL_ADVISER); // 10
        public static final int CLASSIFY_DECORATION = ALL_CLASSIFIES.indexOf(DECORATION); // 11
        public static final int CLASSIFY_UNKNOWN_BUSINESS = ALL_CLASSIFIES.indexOf(UNKNOWN_BUSINESS); // 12

        /** 当前号码具体标记次数 */
        private int mCounter;
        /** 标记类型 */
        private int mIType;
        /** 标记内容 */
        private String mClassify;
        /** 风险等级 */
        private int mRiskLevel;
        /** 无标记 */
        private boolean mIsNoMark;
        /** 是否已提交到服务器 */
        private boolean mIsUploaded;
        /** true: 用户自定义标记 false: 系统标记 */
        private boolean mIsCustomMark;

        /**
         * Leaves mClassify null, all counters zero and all flags false.
         */
        public MarkerData() {}

        /**
         * Loads only while the cache is empty. If mark.cfg is missing, empty or matches no
         * category, the list stays empty, and each later call tries to load again.
         */
        public static ArrayList<String> getSystemMarkClassifies(Context context) {
            if (SYSTEM_MARK_CLASSIFIES.isEmpty()) {
                loadMark(context);
            }
            return SYSTEM_MARK_CLASSIFIES;
        }

        /**
         * True for any string that is not exactly one of the 15 category texts. This includes null
         * and the empty string, and also texts with extra whitespace.
         */
        public static boolean isUserManualMark(String markString) {
            return !ALL_CLASSIFIES.contains(markString);
        }

        /**
         * Appends to the shared list without clearing it first. Calling this directly after the
         * cache is already filled adds each matched code a second time.
         */
        public static void loadMark(Context context) {
            try (InputStream ins = context.getAssets().open("mark.cfg")) {
                // An asset that reports no available bytes returns at once and adds nothing.
                if (ins.available() <= 0) { // 判断inputStream是否可用
                    return;
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    // Blank lines are skipped. Any other line must equal a category text exactly,
                    // or indexOf returns -1 and the line is silently ignored.
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    int classifyIndex = ALL_CLASSIFIES.indexOf(line);
                    if (classifyIndex >= 0) {
                        // Stores the index as a string, for example "保险销售" at position 2 becomes
                        // "2".
                        SYSTEM_MARK_CLASSIFIES.add(classifyIndex + "");
                    }
                }
            } catch (IOException e) {
                // The failure is only logged; any codes added before it stay in the list.
                LogUtil.e(TAG, "IOException is emitted: " + e);
            }
        }

        public int getCounter() {
            return mCounter;
        }

        public void setCounter(int counter) {
            mCounter = counter;
        }

        /**
         * Returns the tag type held in mIType.
         */
        public int getTagTyp() {
            return mIType;
        }

        public void setTagTyp(int tagTyp) {
            mIType = tagTyp;
        }

        public String getClassify() {
            return mClassify;
        }

        public void setClassify(String classify) {
            mClassify = classify;
        }

        public void setIsNoMark(boolean noMark) {
            mIsNoMark = noMark;
        }

        public boolean isCustomMark() {
            return mIsCustomMark;
        }

        public void setIsCustomMark(boolean isCustomMark) {
            mIsCustomMark = isCustomMark;
        }

        /**
         * Compares the category text, not its code. Only promote sales, phishing, harassing and
         * real estate count as negative; a null classify or any other category, such as ILLEGAL,
         * gives false.
         */
        public boolean isNegativeMark() {
            return PROMOTE_SALES.equals(mClassify)
                    || PHISHING_CALL.equals(mClassify)
                    || HARASSING_CALL.equals(mClassify)
                    || REAL_ESTATE.equals(mClassify);
        }

        /**
         * Rebuilds a MarkerData through the protected Parcel constructor.
         */
        public static final Creator<MarkerData> CREATOR = new Creator<MarkerData>() {
            @Override
            public MarkerData createFromParcel(Parcel in) {
                return new MarkerData(in);
            }

            @Override
            public MarkerData[] newArray(int size) {
                return new MarkerData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Three ints, the classify string, another int, then three booleans as single bytes (1
            // for true, 0 for false). The constructor below reads them in exactly this order.
            dest.writeInt(mCounter);
            dest.writeInt(mIType);
            dest.writeString(mClassify);
            dest.writeInt(mRiskLevel);
            dest.writeByte((byte) (mIsNoMark ? 1 : 0));
            dest.writeByte((byte) (mIsUploaded ? 1 : 0));
            dest.writeByte((byte) (mIsCustomMark ? 1 : 0));
        }

        /**
         * Any nonzero byte reads back as true.
         */
        protected MarkerData(Parcel in) {
            mCounter = in.readInt();
            mIType = in.readInt();
            mClassify = in.readString();
            mRiskLevel = in.readInt();
            mIsNoMark = in.readByte() != 0;
            mIsUploaded = in.readByte() != 0;
            mIsCustomMark = in.readByte() != 0;
        }

        @Override
        public String toString() {
            // Lists every parcelled field, including the flags that have no getter.
            return "MarkerData{"
                    + "mCounter="
                    + mCounter
                    + ", mIType="
                    + mIType
                    + ", mClassify='"
                    + mClassify
                    + '\''
                    + ", mRiskLevel="
                    + mRiskLevel
                    + ", mIsNoMark="
                    + mIsNoMark
                    + ", mIsUploaded="
                    + mIsUploaded
                    + ", mIsCustomMark="
                    + mIsCustomMark
                    + '}';
        }
    }

    /** 图标地址 */
    private String mIconUri;
    /** 标记数据 */
    private MarkerData mMarkerData;
    /** 号码对应姓名 */
    private String mDisplayName;
    private boolean mIsHuPush;

    public String getIconUri() {
        return mIconUri;
    }

    /**
     * Null until setMarkerData is called with a value.
     */
    public MarkerData getMarkerData() {
        return mMarkerData;
    }

    public void setMarkerData(MarkerData markerData) {
        mMarkerData = markerData;
    }

    public String getName() {
        return mDisplayName;
    }

    public boolean isHuPush() {
        return mIsHuPush;
    }
}
