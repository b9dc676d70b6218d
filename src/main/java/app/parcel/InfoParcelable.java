/*
 * Carries an int code and two nullable Play services objects through a parcel. writeToParcel and
 * InfoCreator must use the same field numbers, 1 to 3, so that a round trip restores the same
 * values.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Parcelable holding a code with a ConnectionResult and a ResolveAccountResponse (Play services sign-in response), written as numbered fields inside one
 * header block.
 */
public final class InfoParcelable extends AbstractSafeParcelable {

    /**
     * Android looks up this static CREATOR to unparcel the class; the reading is done by
     * InfoCreator.
     */
    public static final Parcelable.Creator<InfoParcelable> CREATOR = new InfoCreator();

    public final int code;
    public final ConnectionResult info;
    public final ResolveAccountResponse payment;

    public InfoParcelable(int code, ConnectionResult info, ResolveAccountResponse payment) {
        this.code = code;
        this.info = info;
        this.payment = payment;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader reserves a length slot and returns its position; finishObjectHeader
        // fills in the size once every field is written.
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, code);
        // With the last argument false, a null object writes no field at all, so the reader leaves
        // it null.
        SafeParcelWriter.writeParcelable(dest, 2, info, flags, false);
        SafeParcelWriter.writeParcelable(dest, 3, payment, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
