/*
 * Stand-in for Play Core's ReviewInfo: the token of one in-app review flow.
 */
package com.google.android.play.core.review;

import android.os.Parcel;
import android.os.Parcelable;

public class ReviewInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
