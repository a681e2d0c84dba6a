/*
 * Rebuilds a PaperSize from a parcel by using the stored int as an index into values().
 */
package com.e1c.mobile;

import android.os.Parcel;
import android.os.Parcelable;

public final class PaperSizeCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        return PaperSize.values()[parcel.readInt()];
    }

    public final Object[] newArray(int size) {
        return new PaperSize[size];
    }
}
