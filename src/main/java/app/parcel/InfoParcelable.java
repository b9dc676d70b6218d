package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.helpers.ImageLoadListener;
import app.payment.PaymentInfo;
import app.purchase.PurchaseInfo;
import app.safeparcel.ParcelableBase;

/**
 * Parcelable holding a code with a purchase and a payment, written as numbered fields inside one
 * header block.
 */
public final class InfoParcelable extends ParcelableBase {

    /**
     * Android finds this field by name when it recreates the object from a Parcel.
     */
    public static final Parcelable.Creator<InfoParcelable> CREATOR = new InfoCreator();

    public final int code;
    public final PurchaseInfo info;
    public final PaymentInfo payment;

    public InfoParcelable(int code, PurchaseInfo info, PaymentInfo payment) {
        this.code = code;
        this.info = info;
        this.payment = payment;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The field ids 1 to 3 written here must match the switch cases in InfoCreator.
        int header = ImageLoadListener.beginHeader(dest, 20293);
        ImageLoadListener.writeInt(dest, 1, code);
        ImageLoadListener.writeParcelable(dest, 2, info, flags);
        ImageLoadListener.writeParcelable(dest, 3, payment, flags);
        // Closes the block opened above so the reader can find where this object ends.
        ImageLoadListener.finishHeader(dest, header);
    }
}
