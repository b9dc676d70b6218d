/*
 * Holds an adapter, an iterable, a callback and a delay. Its c method calls o on the adapter's c
 * field with the iterable, then l with the shifted value and the callback, and returns null.
 */
package app.device.tasks;

public final class ScheduledTask implements w1.b_2.a_2 {
    public final DeviceListAdapter owner;
    public final Iterable items;
    public final n1.s_2 callback;
    public final long delayMillis;

    public ScheduledTask(DeviceListAdapter owner, Iterable items, n1.s_2 callback, long delayMillis) {
        this.owner = owner;
        this.items = items;
        this.callback = callback;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object c() {
        DeviceListAdapter adapter = owner;
        v1.d_2 cache = adapter.c;
        cache.o(items);
        // The first argument is adapter.g.a() plus delayMillis; for example, 1000 plus 500 gives
        // 1500.
        cache.l(adapter.g.a() + delayMillis, callback);
        return null;
    }
}
