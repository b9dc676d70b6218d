package app.backend;

import account.Account;

/**
 * An account served by a local recorder rather than the hosted cloud. Screens test for it with
 * instanceof: it loses the cloud setup guides, the camera password reset, the alert trigger, rule
 * and schedule rows, and always shows the talkback button.
 */
public class LocalBackend extends Account {
}
