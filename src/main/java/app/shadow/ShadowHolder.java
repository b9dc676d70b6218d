package app.shadow;

/**
 * Holds the shadow document model an IoT client keeps up to date from the device's MQTT shadow.
 */
public final class ShadowHolder<M> {
    public final M shadow;

    public ShadowHolder(M shadow) {
        this.shadow = shadow;
    }
}
