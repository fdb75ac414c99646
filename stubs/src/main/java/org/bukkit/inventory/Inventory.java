// Stand-in for Bukkit's Inventory: numbered slots of ItemStacks. Stacks are stored as copies and
// handed out as they lie, so a change to a handed-out stack changes the slot, as on a server.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }

    public String getTitle() { return title; }

    public ItemStack getItem(int slot) { return slots[slot]; }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public void clear() { Arrays.fill(slots, null); }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
        return -1;
    }

    /** Fills matching stacks up to 64, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack rest = items[n].clone();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < slots.length && rest.getAmount() > 0; i++) {
                    if (pass == 0 ? slots[i] == null || !slots[i].isSimilar(rest) : slots[i] != null) continue;
                    if (slots[i] == null) {
                        slots[i] = rest.clone();
                        slots[i].setAmount(0);
                    }
                    int move = Math.min(rest.getAmount(), 64 - slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() + move);
                    rest.setAmount(rest.getAmount() - move);
                }
            }
            if (rest.getAmount() > 0) left.put(n, rest);
        }
        return left;
    }
}
