/*
 * Computes an absolute call time from the owner's clock plus delayMs and hands it, with the
 * action, to the owner's store; schedule() always returns null.
 */
package app.device.tasks;

public final class DelayedAlarmTask implements sync.Guard.Section {

    public final DeviceListAdapter owner;

    public final transport.DeliveryTarget action;

    public final long delayMs;

    public DelayedAlarmTask(DeviceListAdapter owner, transport.DeliveryTarget action, long delayMs) {
        this.owner = owner;
        this.action = action;
        this.delayMs = delayMs;
    }

    @Override
    public final Object schedule() {
        DeviceListAdapter deviceListAdapter = this.owner;
        long now = deviceListAdapter.clock.now();
        // Example: now 1000 and delayMs 500 give a call time of 1500.
        long alarm2 = now + this.delayMs;
        deviceListAdapter.store.setNextCallTime(alarm2, this.action);
        return null;
    }

}
