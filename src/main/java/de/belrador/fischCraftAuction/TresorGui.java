/*
 * Builds a paged 54-slot chest view of vault items. The top 45 slots hold one page, and the bottom
 * row is filler panes with a back barrier in its middle slot. The one-based page number goes into
 * the title.
 */
package de.belrador.fischCraftAuction;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * AH-Tresor: abgelaufene, zurückgezogene und entfernte Items. GUIListener erkennt ihn am Titel
 * "Tresor" und liest die Seite nach "Seite:".
 */
public class TresorGui {

    public static void open(Player player) {
        open(player, 0);
    }

    public static void open(Player player, int page) {
        open(player, page, "&#2d2d2d» &#ffaa00Tresor", FischCraftAuction.getInstance().getAuctionManager().getTresorItems(player.getUniqueId()));
    }

    // Auch für den Order-Tresor: 45 Items pro Seite, unten Rahmen und Zurück-Knopf
    static void open(Player player, int page, String name, List<ItemStack> items) {
        int itemsPerPage = 45;
        // Clamps the requested page: 46 items give ceil(46/45) = 2 pages, so page 5 becomes 1, the
        // second page. An empty list still counts as one page and shows page 0.
        int maxPages = (int) Math.ceil((double) items.size() / itemsPerPage);
        if (maxPages == 0) maxPages = 1;
        if (page < 0) page = 0;
        if (page >= maxPages) page = maxPages - 1;

        Inventory inv = Bukkit.createInventory(null, 54, ColorUtils.format(name + " &#2d2d2d| &#ffea00Seite: " + (page + 1)));

        ItemStack bg = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta bgMeta = bg.getItemMeta();
        bgMeta.setDisplayName("§r");
        bg.setItemMeta(bgMeta);
        for (int i = 45; i < 54; i++) inv.setItem(i, bg);

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ColorUtils.format("&#ff5555&lZurück"));
        back.setItemMeta(backMeta);
        inv.setItem(49, back);

        int startIndex = page * itemsPerPage;
        // Example: page 1 of 50 items puts indices 45 to 49 into slots 0 to 4.
        for (int i = startIndex; i < startIndex + itemsPerPage && i < items.size(); i++) {
            inv.setItem(i - startIndex, items.get(i));
        }
        player.openInventory(inv);
    }
}
