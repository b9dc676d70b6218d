package app.session;

import app.core2.AccountManager;

/**
 * The signed-in account a chained request is made for (ResultHandler reads its account for the
 * API base and token).
 */
public class SessionScope {

    public final AccountManager account;

    public SessionScope(AccountManager account) {
        this.account = account;
    }
}
