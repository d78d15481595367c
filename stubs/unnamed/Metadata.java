/*
 * Stand-in for Play services' abstract SafeParcelable base that ApiMetadata extends.
 */
package unnamed;

import android.os.Parcelable;

public abstract class Metadata implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
