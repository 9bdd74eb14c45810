// Stand-in for Fabric API's Event; the stand-in game calls its listeners.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    public void register(T listener) { this.listeners.add(listener); }
    /**
     * Fabric's Event exposes no listener list and calls listeners through invoker(), which is
     * missing here.
     */
    public List<T> listeners() { return this.listeners; }
}
