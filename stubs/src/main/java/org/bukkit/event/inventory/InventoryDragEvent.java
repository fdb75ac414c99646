// Stand-in for Bukkit's InventoryDragEvent; the stand-in console has no drag, so only its type is here.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent {
    public InventoryDragEvent(InventoryView view) { super(view); }
}
