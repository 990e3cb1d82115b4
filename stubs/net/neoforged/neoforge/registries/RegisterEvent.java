// Stand-in for NeoForge's RegisterEvent: mod-bus event during which deferred registers put their entries into the registries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    public RegisterEvent() {
    }
}
