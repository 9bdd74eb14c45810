// Stand-in for Fabric API's KeyBindingHelper.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    /**
     * A binding registered twice is simply listed twice here, while Fabric's helper throws on a
     * repeat.
     */
    public static KeyMapping registerKeyBinding(KeyMapping key) {
        KeyMapping.ALL.add(key);
        return key;
    }
}
