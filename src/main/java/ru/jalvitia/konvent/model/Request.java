/*
 * Fieldless request object that is both Serializable and Parcelable. Its parcel form is empty:
 * writeToParcel writes nothing and the Parcel constructor reads nothing, while CREATOR lets
 * Android rebuild instances and arrays from a Parcel.
 */
package ru.jalvitia.konvent.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Request implements Serializable, Parcelable {

    public Request() {    }


    @Override
    public int describeContents() {
        // No file descriptors are part of the flattened form.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public Request(Parcel in) {
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
