/*
 * Parcelable carrying two strings across a binder call. writeToParcel writes the action and then
 * the model JSON, and the private Parcel constructor reads them back in that order, so the two
 * must change together. CREATOR is the static field Android looks up to rebuild instances on the
 * receiving side.
 */
package com.skt.aidev.updaterlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a bound client asks of the install service: an action and the app model as JSON.
 */
public class UpdateRequest implements Parcelable {

    private final String action;
    private final String appModelJson;

    public UpdateRequest(String action, String appModelJson) {
        this.action = action;
        this.appModelJson = appModelJson;
    }

    private UpdateRequest(Parcel in) {
        action = in.readString();
        appModelJson = in.readString();
    }

    public String getAction() {
        return action;
    }

    public String getAppModelJson() {
        return appModelJson;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(appModelJson);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so there are no content flags to report.
        return 0;
    }

    public static final Creator<UpdateRequest> CREATOR = new Creator<UpdateRequest>() {
        @Override
        public UpdateRequest createFromParcel(Parcel in) {
            return new UpdateRequest(in);
        }

        @Override
        public UpdateRequest[] newArray(int size) {
            return new UpdateRequest[size];
        }
    };
}
