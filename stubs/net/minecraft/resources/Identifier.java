// Stand-in for the game's Identifier: a namespaced id such as minecraft:diamond.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * No character check here, unlike the game, which throws on an invalid namespace or path.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }
    public String getPath() { return this.path; }
    @Override public String toString() { return this.namespace + ":" + this.path; }

    // As in the game, an id without a namespace is minecraft's, and one with other characters is refused.
    public static Identifier tryParse(String text) {
        if (!text.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) return null;
        int colon = text.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
    }
}
