/*
 * Rebuilds an InfoParcelable from a parcel in the safe-parcel layout that
 * InfoParcelable.writeToParcel produces. That layout is an object header giving the end position,
 * followed by tagged fields that may come in any order.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class InfoCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        return new InfoParcelable[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // end is the parcel position where this object's data stops; the loop reads fields until
        // it reaches it.
        int end = SafeParcelReader.validateObjectHeader(in);
        int code = 0;
        // Fields missing from the parcel keep these defaults: code 0 and null objects.
        ConnectionResult info = null;
        ResolveAccountResponse payment = null;
        while (in.dataPosition() < end) {
            int header = in.readInt();
            // The cast to char keeps the low 16 bits of the header, which hold the field number.
            // Numbers 1 to 3 match the writer, and any other field is skipped using its encoded
            // size.
            switch ((char) header) {
                case 1:
                    code = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    info = SafeParcelReader.createParcelable(in, header, ConnectionResult.CREATOR);
                    break;
                case 3:
                    payment = SafeParcelReader.createParcelable(in, header, ResolveAccountResponse.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Throws if reading did not end exactly at end.
        SafeParcelReader.ensureAtEnd(in, end);
        return new InfoParcelable(code, info, payment);
    }
}
