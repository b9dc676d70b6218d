/*
 * Holds the purchased and remaining counts per image, filled by Gson from the JSON keys
 * "purchased" and "remaining", each value giving a rom and a continuous count.
 */
package com.pelvilor.manythingviewer.Classes.license;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public final class LicenseInfo {
    @SerializedName("purchased") private Map<String, LicenseCount> purchased;
    @SerializedName("remaining") private Map<String, LicenseCount> remaining;

    public final Map<String, LicenseCount> getPurchased() {
        // A fresh empty map is returned when the field is unset, so entries put into it are not
        // kept on this object.
        if (purchased == null) return new HashMap<>();
        return purchased;
    }

    public final class LicenseCount {
        @SerializedName("rom") int romCount;
        @SerializedName("continuous") int continuousCount;
    }
}
