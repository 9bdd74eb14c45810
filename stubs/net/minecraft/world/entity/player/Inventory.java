// Stand-in for the game's Inventory: 36 slots of stacks of up to 64.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() { Arrays.fill(this.items, ItemStack.EMPTY); }
    /**
     * The game's count adds armor and offhand slots.
     */
    public int getContainerSize() { return this.items.length; }
    public ItemStack getItem(int slot) { return this.items[slot]; }

    // Tops up stacks of the same item first, then fills empty slots; what does not fit stays in the stack.
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < this.items.length && !stack.isEmpty(); i++) {
                boolean empty = this.items[i].isEmpty();
                if (pass == 0 ? empty || !this.items[i].is(stack.getItem()) : !empty) continue;
                if (empty) this.items[i] = stack.copyWithCount(0);
                // Fixed at 64; the game uses each item's limit.
                int moved = Math.min(64 - this.items[i].getCount(), stack.getCount());
                this.items[i].grow(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
