package app.setup;

/**
 * The setup session a recorder installer reports back to: once the recorder's operator account
 * exists, the session registers the recorder's active channels.
 */
public interface RequestRunner {

    void registerChannels();
}
