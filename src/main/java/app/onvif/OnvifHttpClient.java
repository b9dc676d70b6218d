/*
 * Subclasses DeviceMatcher, passing null to its constructor, and adds no members.
 */
package app.onvif;

import app.camera3.DeviceMatcher;

public final class OnvifHttpClient extends DeviceMatcher {

    public OnvifHttpClient() {
        super(null);
    }
}
