package app.rules;

import app.core2.AccountManager;
import app.session.SessionScope;

/**
 * Session scope of the alert-rules requests: after a rule is created, the rule list is fetched
 * again for the same account.
 */
public final class RulesScope extends SessionScope {

    public RulesScope(AccountManager account) {
        super(account);
    }
}
