/*
 * Defines the parcelable parts of a message card. MessageMenu forms a tree: each entry holds a
 * title, a level, a command and alert, a list of SpItem SMS targets and nested sub-menus. SpItem
 * is created through SpBuilder or read from a Parcel. Both types write their fields in a fixed
 * order that their Parcel constructors must read back identically. getMenuList and getShopId
 * return null, so callers must handle that.
 */
package com.calrorix.sdk.yellow.entry;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** 存放消息卡片的所有信息 */
public class MessageItem {

    /**
     * 获取消息的菜单内容
     *
     * @return 始终为 null
     */
    public List<MessageMenu> getMenuList() {
        return null;
    }

    /** SP item, define sp item data */
    public static class SpItem implements Parcelable {
        /** sms type */
        public enum SpType {
            NONE,
            CM, // 中国移动
            CU, // 中国联通
            CE // 中国电信
        }

        private final SpType mSpType;
        private final String mSendTo;
        private final String mSmsContent;
        /**
         * Starts as an empty Bundle. SpBuilder never fills it, while the Parcel constructor
         * replaces it with whatever readBundle returns.
         */
        private Bundle mSpCodeMap = new Bundle();

        public static final Creator<SpItem> CREATOR = new Creator<SpItem>() {
            @Override
            public SpItem createFromParcel(Parcel in) {
                return new SpItem(in);
            }

            @Override
            public SpItem[] newArray(int size) {
                return new SpItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mSendTo);
            dest.writeString(mSmsContent);
            dest.writeBundle(mSpCodeMap);
            // The type is written last, as its ordinal, and read back by position in
            // SpType.values(). Inserting or reordering constants changes which type is restored.
            // SpBuilder gives NONE unless a type is set.
            dest.writeInt(mSpType.ordinal());
        }

        /**
         * Package-private, so outside code obtains instances through SpBuilder.build. The code map
         * stays the empty default.
         */
        SpItem(SpBuilder builder) {
            mSpType = builder.mSpType;
            mSendTo = builder.mSendTo;
            mSmsContent = builder.mSmsContent;
        }

        /**
         * Fields are read in the same order writeToParcel wrote them. The final int is an index
         * into SpType.values(); for example, 2 restores CU. A value outside 0 to 3 throws
         * ArrayIndexOutOfBoundsException.
         */
        private SpItem(Parcel in) {
            mSendTo = in.readString();
            mSmsContent = in.readString();
            mSpCodeMap = in.readBundle();
            mSpType = SpType.values()[in.readInt()];
        }
    }

    /** Sp builder */
    public static class SpBuilder {
        /**
         * writeToParcel calls ordinal() on this type, so a null here would fail when the item is
         * parcelled.
         */
        SpItem.SpType mSpType = SpItem.SpType.NONE;
        /**
         * Package-private with no setters, so only code in the same package can assign these
         * before calling build.
         */
        String mSendTo;
        String mSmsContent;

        public SpItem build() {
            return new SpItem(this);
        }
    }

    public String getShopId() {
        // Callers must handle a null shop id.
        return null;
    }

    /** 菜单数据，存放菜单内容 */
    public static class MessageMenu implements Parcelable {

        public static final Creator<MessageMenu> CREATOR =
                new Creator<MessageMenu>() {
                    @Override
                    public MessageMenu createFromParcel(Parcel in) {
                        return new MessageMenu(in);
                    }

                    @Override
                    public MessageMenu[] newArray(int size) {
                        return new MessageMenu[size];
                    }
                };

        /** 菜单标题 */
        private final String mTitle;
        /** 菜单等级 */
        private final int mLevel;
        /** 子菜单列表 */
        private final List<MessageMenu> mSubMenuList;
        /** 命令类型 */
        private final int mCmdType;

        /** 命令内容 */
        private final String mCommand;

        /** 提示信息 */
        private final String mAlert;

        /** SP 列表 */
        private final List<SpItem> mSpList;

        private final String mExtendData;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The level is written before the title, even though the fields are declared the other
            // way round. The Parcel constructor must keep this exact order of eight values.
            dest.writeInt(mLevel);
            dest.writeString(mTitle);
            dest.writeInt(mCmdType);
            dest.writeString(mCommand);
            dest.writeString(mAlert);
            // Each SpItem writes itself through its own writeToParcel, and each sub-menu does the
            // same, recursing down the menu tree.
            dest.writeTypedList(mSpList);
            dest.writeTypedList(mSubMenuList);
            dest.writeString(mExtendData);
        }

        protected MessageMenu(Parcel in) {
            mLevel = in.readInt();
            mTitle = in.readString();
            mCmdType = in.readInt();
            mCommand = in.readString();
            mAlert = in.readString();
            // Returns a new list rebuilt through each type's CREATOR; a list written as null reads
            // back as null.
            mSpList = in.createTypedArrayList(SpItem.CREATOR);
            mSubMenuList = in.createTypedArrayList(MessageMenu.CREATOR);
            mExtendData = in.readString();
        }
    }
}
