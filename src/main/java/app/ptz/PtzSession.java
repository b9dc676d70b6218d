/*
 * BaseRequest subclass built from an AccountManager; it adds nothing of its own.
 */
package app.ptz;

import app.api.BaseRequest;
import app.core2.AccountManager;

public final class PtzSession extends BaseRequest {
    public PtzSession(AccountManager cmd) {
        super(cmd);
    }
}
