/*
 * Request type built on BaseRequest that only passes the AccountManager through to it.
 */
package britetor;

import app.core2.AccountManager;
import app.api.BaseRequest;

public final class BritetorTask extends BaseRequest{
    public BritetorTask(AccountManager accountManager) {
        super(accountManager);
    }
}
