package app.backend;

import account.Account;

/**
 * An account on the hosted cloud service. Screens test for it with instanceof: it shows the PTZ
 * button whatever the device reports.
 */
public class HostedBackend extends Account {
}
