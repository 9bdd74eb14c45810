// Stand-in for the game's Style.
package net.minecraft.network.chat;

public record Style(boolean bold) {
    /**
     * A null bold throws on unboxing here, while the game's Style keeps null as unset.
     */
    public Style withBold(Boolean bold) { return new Style(bold); }
}
