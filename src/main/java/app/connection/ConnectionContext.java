package app.connection;

/**
 * A connection the setup presenters share through their host; IotShadowClient is the one kind.
 */
public interface ConnectionContext {
}
