/*
 * Opens a 36-slot inventory where a player delivers items for an order. The top three rows start
 * empty to take the items. The bottom row is a frame with a confirm pane in the centre slot, 31.
 * The order's id is written into the title after a black colour code.
 */
package de.belrador.fischCraftAuction;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class OrderDepositGui {
    public static void open(Player p, OrderRequest order) {
        // The title carries the order's UUID after "§0", the black colour code, so the id is
        // present in the view title itself.
        String title = ColorUtils.format("&#2d2d2d» &#00d4ffEinliefern: §0" + order.getId());
        // 4 Reihen, davon 3 für den Eingabebereich
        Inventory inv = Bukkit.createInventory(null, 36, title);

        // Unteres Menü gestalten (Reihe 4)
        ItemStack bg = createItem(Material.BLACK_STAINED_GLASS_PANE, "§r");
        ItemStack accent = createItem(Material.CYAN_STAINED_GLASS_PANE, "§r");
        
        // Only the bottom row, slots 27 to 35, is filled. It has cyan ends and black panes in
        // between. Slots 0 to 26 stay free for the delivered items.
        for (int i = 27; i < 36; i++) {
            if (i == 27 || i == 35) inv.setItem(i, accent);
            else inv.setItem(i, bg);
        }

        // In der Mitte unten: Bestätigen
        inv.setItem(31, createItem(Material.LIME_STAINED_GLASS_PANE, "&#55ff55&lLIEFERUNG ABGEBEN", 
            "&#aaaaaaKlicke, um die Items oben einzureichen.",
            "&#aaaaaaDu erhältst sofort den &#ffea00Preis pro Item&#aaaaaa."));

        p.openInventory(inv);
    }

    /**
     * This works like the helper in OrderCreateGui, but it has no check for missing item meta.
     */
    private static ItemStack createItem(Material m, String n, String... l) {
        ItemStack is = new ItemStack(m);
        ItemMeta im = is.getItemMeta(); im.setDisplayName(ColorUtils.format(n));
        List<String> lore = new ArrayList<>(); for(String s : l) lore.add(ColorUtils.format(s));
        im.setLore(lore); is.setItemMeta(im); return is;
    }
}
