package nl.obrorex.codex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A piece of software (name and address) under a licence; parcelable, to pass in arguments.
 */
public class LicensedSoftware implements Parcelable {

    private final String mName;
    private final String mUrl;
    private final License mLicense;

    public LicensedSoftware(String name, String url, License license) {
        mName = name;
        mUrl = url;
        mLicense = license;
    }

    public String getName() {
        return mName;
    }

    public License getLicense() {
        return mLicense;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mName);
        out.writeString(mUrl);
        out.writeString(mLicense.getName());
        out.writeString(mLicense.getUrl());
    }

    public static final Parcelable.Creator<LicensedSoftware> CREATOR = new Parcelable.Creator<LicensedSoftware>() {
        @Override
        public LicensedSoftware createFromParcel(Parcel in) {
            return new LicensedSoftware(in.readString(), in.readString(), new License(in.readString(), in.readString()));
        }

        @Override
        public LicensedSoftware[] newArray(int size) {
            return new LicensedSoftware[size];
        }
    };
}
