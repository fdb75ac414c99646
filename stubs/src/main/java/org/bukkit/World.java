// Stand-in for Bukkit's World: an item dropped on the ground is only reported.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().out.accept("[world] dropped " + item.getType() + " x" + item.getAmount());
    }
}
