/*
 * Printer paper sizes, each with a fixed numeric code, passed between components as Parcelables.
 */
package com.e1c.mobile;

import android.os.Parcel;
import android.os.Parcelable;

public enum PaperSize implements Parcelable {
    AUTO(-1),
    CUSTOM(0),
    LETTER(1),
    LEGAL(5),
    EXECUTIVE(7),
    A4(9),
    A5(11),
    B5(13),
    ENV_10(20),
    ENV_DL(27),
    ENV_C6(31),
    JAPANESE_POSTCARD(43),
    A6(70),
    DBL_JAPANESE_POSTCARD_ROTATED(82);
    
    public static final Parcelable.Creator<PaperSize> CREATOR = new PaperSizeCreator();
    public final int code;

    /**
     * Turns the constant name into display text: underscores become spaces and only the first
     * letter stays upper case, so ENV_DL gives Env dl.
     */
    public final String toString() {
        String name = super.toString().replace('_', ' ');
        return name.length() == 0 ? "" : name.length() == 1 ? name.toUpperCase() : name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
    }

    private PaperSize(int code) {
        this.code = code;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // Writes the ordinal, not code, so PaperSizeCreator must read it against the same constant
        // order.
        parcel.writeInt(ordinal());
    }
}
