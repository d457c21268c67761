/*
 * Rebuilds a DXLatLonPoint from a Parcel by reading latitude and then longitude as doubles. The
 * writing side must write them in that order.
 */
package com.evvavio.utlis;

import android.os.Parcel;
import android.os.Parcelable;

class LatLonPointCreator implements Parcelable.Creator {

    @Override
    public DXLatLonPoint createFromParcel(Parcel source) {

        double latitude = source.readDouble();
        double longitude = source.readDouble();

        return new DXLatLonPoint(latitude,longitude);
    }

    @Override
    public DXLatLonPoint[] newArray(int size) {
        return new DXLatLonPoint[size];
    }
}
