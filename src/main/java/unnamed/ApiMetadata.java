/*
 * Parcelable metadata made of compliance options and an enabled flag, plus a mutable flagged bit.
 * equals and hashCode cover all three values, while toString shows only the compliance options.
 * writeToParcel either writes a SafeParcel-style object or, when flagged, drops the last int from
 * the parcel. DEFAULT holds null options with the object disabled and unflagged.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ApiMetadata extends Metadata {
    public static final Parcelable.Creator<ApiMetadata> CREATOR = ParcelableCreators.API_METADATA;
    public final ComplianceOptions complianceOptions;
    public final boolean enabled;
    /**
     * The only mutable field. It changes both equality and what writeToParcel emits.
     */
    public boolean flagged;
    public static final ApiMetadata DEFAULT;

    public ApiMetadata(ComplianceOptions complianceOptions, boolean enabled) {
        this.complianceOptions = complianceOptions;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(final Object to) {
        if (to instanceof ApiMetadata) {
            final var obj = (ApiMetadata)to;
            if (ObjectUtils.equal(complianceOptions, obj.complianceOptions) && flagged == obj.flagged && enabled == obj.enabled) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Boxes the same three values that equals compares, so equal objects hash alike.
        return Arrays.hashCode(new Object[]{complianceOptions, flagged, enabled});
    }

    @Override
    public final String toString() {
        return "ApiMetadata(complianceOptions=" + complianceOptions + ")";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        if (flagged) {
            // Steps the parcel's position and size back by 4 bytes, the width of one int, dropping
            // the last int written.
            parcel.setDataPosition(parcel.dataPosition() - 4);
            parcel.setDataSize(parcel.dataSize() - 4);
        } else {
            // Writes a fixed marker int and then the object header. Field 1 holds the options, and
            // field 2 holds a 4-byte int that is 1 for enabled and 0 otherwise.
            parcel.writeInt(-204102970);
            final var headerStart = SafeParcelWriter.beginObjectHeader(parcel, 20293);
            SafeParcelWriter.writeParcelable(parcel, 1, complianceOptions, flags);
            SafeParcelWriter.writeHeader(parcel, 2, 4);
            parcel.writeInt(enabled ? 1 : 0);
            // Closes the header opened above, using the start position it returned.
            SafeParcelWriter.finishObjectHeader(parcel, headerStart);
        }
    }

    static {
        DEFAULT = new ApiMetadata(null, false);
    }
}
