/*
 * Stand-in for Play services' ComplianceOptions: an opaque parcelable that ApiMetadata carries.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ComplianceOptions implements Parcelable {
    public static final Parcelable.Creator<ComplianceOptions> CREATOR = new Parcelable.Creator<>() {
        @Override
        public ComplianceOptions createFromParcel(Parcel source) {
            return new ComplianceOptions();
        }

        @Override
        public ComplianceOptions[] newArray(int size) {
            return new ComplianceOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; the Play services class parcels its option fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
