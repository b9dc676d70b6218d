package api;

import com.google.gson.annotations.SerializedName;

/**
 * The API's reply envelope: the payload (here the IoT link) sits under "data".
 */
public class CaLinkEnvelope<T> {

    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
