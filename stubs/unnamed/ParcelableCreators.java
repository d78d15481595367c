/*
 * Stand-in for the generated SafeParcel creators: reads back what ApiMetadata.writeToParcel wrote.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableCreators {
    public static final Parcelable.Creator<ApiMetadata> API_METADATA = new Parcelable.Creator<>() {
        @Override
        public ApiMetadata createFromParcel(Parcel parcel) {
            // Unlike Play services' SafeParcelReader, which throws a ParseException on a wrong
            // object header id or an out-of-range size, this stub checks neither.
            parcel.readInt(); // the marker int written before the object header
            int end = readSize(parcel, parcel.readInt()) + parcel.dataPosition();
            ComplianceOptions options = null;
            boolean enabled = false;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                int size = readSize(parcel, header);
                int next = parcel.dataPosition() + size;
                if ((header & 0xffff) == 1) {
                    options = ComplianceOptions.CREATOR.createFromParcel(parcel);
                } else if ((header & 0xffff) == 2) {
                    enabled = parcel.readInt() != 0;
                }
                parcel.setDataPosition(next);
            }
            return new ApiMetadata(options, enabled);
        }

        @Override
        public ApiMetadata[] newArray(int size) {
            return new ApiMetadata[size];
        }
    };

    private static int readSize(Parcel parcel, int header) {
        return (header & 0xffff0000) == 0xffff0000 ? parcel.readInt() : header >>> 16;
    }
}
