/*
 * Stand-in for Epona's response: a result code, a message and the answer in a Bundle.
 */
package com.oplus.epona;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Response implements Parcelable {
    private static final int SUCCESS = 1;
    private static final int ERROR = -1;

    private final int code;
    private final String message;
    private final Bundle bundle;

    private Response(int code, String message, Bundle bundle) {
        this.code = code;
        this.message = message;
        this.bundle = bundle;
    }

    public static Response defaultErrorResponse() {
        return new Response(ERROR, "no component or remote binder answered", new Bundle());
    }

    public static Response newResponse(Bundle bundle) {
        return new Response(SUCCESS, "success", bundle);
    }

    public boolean isSuccessful() {
        return code == SUCCESS;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", bundle=" + bundle + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeBundle(bundle);
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in.readInt(), in.readString(), in.readBundle(Response.class.getClassLoader()));
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
}
