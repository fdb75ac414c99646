// Stand-in for Bukkit's Material: the materials the plug-in names, a few ordinary items to trade
// and WATER, a block that is no item.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, OAK_LOG, DIAMOND, IRON_INGOT, GOLD_INGOT, PAPER, ARROW, CHEST, ENDER_CHEST, HOPPER,
    COMPARATOR, SUNFLOWER, BARRIER, COMMAND_BLOCK, CHAIN_COMMAND_BLOCK, LIME_CONCRETE, RED_CONCRETE,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, CYAN_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, WATER;

    public boolean isItem() { return this != WATER; }

    public boolean isAir() { return this == AIR; }

    /** Finds a material by name, case-insensitively and with or without "minecraft:"; null if none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
