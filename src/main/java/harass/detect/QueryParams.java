/*
 * Carries the inputs for one number lookup: the number, SIM slot, context and country, plus
 * optional call details. The constructor sets duration, operation type, ring time and contact to
 * -1. buildQueryRequest treats -1 as "not given" and leaves those fields out of the request.
 * setQueryParams fills duration, operation type, ring time and area code in one call. The nested
 * CorrectionInfo holds the fields of a correction report; RequestOnlineData reads its
 * package-visible fields directly.
 */
package harass.detect;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class QueryParams {
    private int duration ;
    private int operationType ;
    private int ringTime ;
    private String areaCode;
    private int contact ;
    private String phoneNumber;
    private int slot;
    private Context context;
    private int type ;
    private int flags = 0;
    private String country;

    /**
     * A null or empty country falls back to the country of the default Locale. For example, with a
     * default Locale of en_US, passing "" stores "US".
     */
    public QueryParams(String phoneNumber, int slot, Context context, String country) {
        duration = -1;
        operationType = -1;
        ringTime = -1;
        contact = -1;
        this.phoneNumber = phoneNumber;
        this.slot = slot;
        this.context = context;
        type = 2;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        this.country = country;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public int getContact() {
        return contact;
    }

    public int getDuration() {
        return duration;
    }

    public int getOperationType() {
        return operationType;
    }

    public int getRingTime() {
        return ringTime;
    }

    public Context getContext() {
        return context;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getType() {
        return type;
    }

    /**
     * All four values are replaced together, so a caller that sets only one must pass -1 for the
     * other numbers and null or "" for areaCode to keep them out of the request.
     */
    public void setQueryParams(int duration ,int operationType,int ringTime,String areaCode){
        this.duration = duration;
        this.operationType = operationType;
        this.ringTime = ringTime;
        this.areaCode = areaCode;
    }

    /**
     * Only setters are provided. buildCorrectionRequest reads the fields directly, and
     * correctNumber rejects a supplier outside 0..4 or an errorType outside 0..6 before any
     * request is built.
     */
    public static class CorrectionInfo {
        String contactInfo;
        int errorType;
        String name;
        String oldName;
        String remark;
        int supplier;

        public void setContactInfo(String contactInfo) {
            this.contactInfo = contactInfo;
        }

        public void setErrorType(int errorType) {
            this.errorType = errorType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOldName(String oldName) {
            this.oldName = oldName;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSupplier(int supplier) {
            this.supplier = supplier;
        }
    }
}
