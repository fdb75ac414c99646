// Stand-in for Bukkit's InventoryView: what a player has open, titled by its top inventory.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Player player;
    private final Inventory top;

    /** A null top is the player's own inventory screen. */
    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() { return player; }

    public Inventory getTopInventory() { return top; }

    public String getTitle() { return top == null ? "Crafting" : top.getTitle(); }
}
