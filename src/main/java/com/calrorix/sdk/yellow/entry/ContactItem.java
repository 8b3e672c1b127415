/*
 * Holds a yellow-page number's contact details: menus, address, deals, related numbers and shop
 * id. The getters return the stored lists themselves rather than copies, so changing a returned
 * list changes this item.
 */
package com.calrorix.sdk.yellow.entry;

import java.util.List;

/** 黄页号码对应的联系信息：菜单、地址、服务项、相关号码、店铺 id */
public class ContactItem {
    private List<MessageItem.MessageMenu> mMenuList;
    private String mAddress;
    private List<MessageItem.SpItem> mDealList;
    private List<String> mRelevantNumbers;
    private String mShopId;

    public List<MessageItem.MessageMenu> getMenuList() {
        return mMenuList;
    }

    public String getAddress() {
        return mAddress;
    }

    public List<MessageItem.SpItem> getDealList() {
        return mDealList;
    }

    public List<String> getRelevantNumbers() {
        return mRelevantNumbers;
    }

    public String getShopId() {
        return mShopId;
    }
}
