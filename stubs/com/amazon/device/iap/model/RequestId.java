// Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap.model.RequestId): the id of one request.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
