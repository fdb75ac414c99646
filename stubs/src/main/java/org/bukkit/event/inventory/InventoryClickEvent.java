// Stand-in for Bukkit's InventoryClickEvent: a click on a raw slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot;
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, int rawSlot, Inventory clicked, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
        this.action = action;
    }

    /**
     * Typed Player here, HumanEntity in Bukkit.
     */
    public Player getWhoClicked() { return getView().getPlayer(); }

    public int getRawSlot() { return rawSlot; }

    public Inventory getClickedInventory() { return clicked; }

    /**
     * Throws when the clicked inventory is null; Bukkit gives null outside the window.
     */
    public ItemStack getCurrentItem() { return clicked.getItem(slot); }

    public void setCurrentItem(ItemStack item) { clicked.setItem(slot, item); }

    public ClickType getClick() { return click; }

    public InventoryAction getAction() { return action; }
}
