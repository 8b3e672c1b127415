/*
 * Stand-in for Epona's request: the component and action called, the caller's package and the
 * arguments in a Bundle.
 */
package com.oplus.epona;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Request implements Parcelable {
    private final String componentName;
    private final String actionName;
    private final String callerPackageName;
    private final Bundle bundle;

    private Request(String componentName, String actionName, String callerPackageName, Bundle bundle) {
        this.componentName = componentName;
        this.actionName = actionName;
        this.callerPackageName = callerPackageName;
        this.bundle = bundle;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallerPackageName() {
        return callerPackageName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(componentName);
        dest.writeString(actionName);
        dest.writeString(callerPackageName);
        dest.writeBundle(bundle);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in.readString(), in.readString(), in.readString(), in.readBundle(Request.class.getClassLoader()));
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    public static class Builder {
        private String componentName;
        private final Bundle bundle = new Bundle();

        public Builder setComponentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public Builder withByteArray(String key, byte[] value) {
            bundle.putByteArray(key, value);
            return this;
        }

        public Request build() {
            return new Request(componentName, null, Application.getProcessName(), bundle);
        }
    }
}
