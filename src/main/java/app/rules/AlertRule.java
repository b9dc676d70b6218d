package app.rules;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One alert rule of a camera as the analytics server returns it (GET .../alerts/rules). The rule
 * keeps the server's JSON object whole, so it travels to the rules screen in the "RuleList" extra
 * unchanged; id is the server's "id" field ("" when absent).
 */
public final class AlertRule implements Parcelable {
    public final String id;
    public final JSONObject json;

    public AlertRule(JSONObject json) {
        this.json = json;
        this.id = json.optString("id");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    public static final Parcelable.Creator<AlertRule> CREATOR = new Parcelable.Creator<AlertRule>() {
        @Override
        public AlertRule createFromParcel(Parcel source) {
            try {
                return new AlertRule(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AlertRule[] newArray(int size) {
            return new AlertRule[size];
        }
    };
}
