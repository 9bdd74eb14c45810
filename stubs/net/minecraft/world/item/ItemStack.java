// Stand-in for the game's ItemStack.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }
    public boolean is(Item item) { return item.equals(this.item); }
    /**
     * The game returns air for any empty stack.
     */
    public Item getItem() { return this.item; }
    public int getCount() { return this.count; }
    public boolean isEmpty() { return this.count <= 0; }
    public void grow(int amount) { this.count += amount; }
    public void shrink(int amount) { this.count -= amount; }
    public ItemStack copyWithCount(int count) { return new ItemStack(this.item, count); }
}
