// Stand-in for io.rong.eventbus.EventBus, the IM kit's copy of greenrobot EventBus: hands on to
// de.greenrobot.event.EventBus 2.4 (subscribers' onEvent / onEventMainThread / onEventBackgroundThread /
// onEventAsync methods, as there).
package io.rong.eventbus;

public class EventBus {
    private static final EventBus sDefault = new EventBus();
    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
