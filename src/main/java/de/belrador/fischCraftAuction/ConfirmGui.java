/*
 * Opens a 27-slot confirmation screen for buying one listing: a framed row with a confirm button,
 * a preview of the item and a cancel button. The confirm button carries the listing id under the
 * buy_id key, so the listing can be identified from the clicked button alone. The cancel button
 * carries no tag.
 */
package de.belrador.fischCraftAuction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ConfirmGui {

    public static void open(Player player, AuctionItem ai) {
        Inventory inv = Bukkit.createInventory(null, 27, ColorUtils.format("&#2d2d2d» &#55ff55Kauf bestätigen?"));

        ItemStack bg = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta bgMeta = bg.getItemMeta();
        if (bgMeta != null) {
            bgMeta.setDisplayName("§r");
            bg.setItemMeta(bgMeta);
        }

        ItemStack accent = new ItemStack(Material.CYAN_STAINED_GLASS_PANE);
        ItemMeta accMeta = accent.getItemMeta();
        if (accMeta != null) {
            accMeta.setDisplayName("§r");
            accent.setItemMeta(accMeta);
        }

        // Black panes go in slots 10 to 16 of the middle row. Cyan accents fill rows 0 and 2 and
        // the row's end slots 9 and 17. Slots 11, 13 and 15 are replaced below.
        for (int i = 0; i < 27; i++) {
            if (i >= 9 && i < 18 && i != 9 && i != 17) inv.setItem(i, bg);
            else inv.setItem(i, accent);
        }

        // Cloned so the seller and price lore stays on the preview and never reaches the stored
        // listing item.
        ItemStack displayItem = ai.getItemStack().clone();
        ItemMeta dMeta = displayItem.getItemMeta();
        if (dMeta != null) {
            List<String> lore = dMeta.hasLore() ? dMeta.getLore() : new ArrayList<>();
            lore.add(" ");
            lore.add(ColorUtils.format("&#aaaaaaVerkäufer: &#ffffff" + Bukkit.getOfflinePlayer(ai.getSeller()).getName()));
            // The price appears only in shortened form, such as "1.5K", without the exact figure
            // the browser also shows.
            lore.add(ColorUtils.format("&#aaaaaaPreis: &#55ff55" + AHGui.formatValue(ai.getPrice())));
            dMeta.setLore(lore);
            displayItem.setItemMeta(dMeta);
        }

        ItemStack confirm = new ItemStack(Material.LIME_CONCRETE);
        ItemMeta cMeta = confirm.getItemMeta();
        if (cMeta != null) {
            cMeta.setDisplayName(ColorUtils.format("&#55ff55&lBESTÄTIGEN"));
            cMeta.setLore(Arrays.asList(
                    ColorUtils.format("&#aaaaaaPreis: &#ffea00" + AHGui.formatValue(ai.getPrice())),
                    " ",
                    ColorUtils.format("&#aaaaaaKlicke hier, um den Kauf"),
                    ColorUtils.format("&#aaaaaaverbindlich abzuschließen.")
            ));
            // The buy_id tag stores the auction's UUID as a string.
            NamespacedKey key = new NamespacedKey(FischCraftAuction.getInstance(), "buy_id");
            cMeta.getPersistentDataContainer().set(key, PersistentDataType.STRING, ai.getId().toString());
            confirm.setItemMeta(cMeta);
        }

        ItemStack cancel = new ItemStack(Material.RED_CONCRETE);
        ItemMeta caMeta = cancel.getItemMeta();
        if (caMeta != null) {
            caMeta.setDisplayName(ColorUtils.format("&#ff5555&lABBRECHEN"));
            caMeta.setLore(Arrays.asList(
                    ColorUtils.format("&#aaaaaaKlicke hier, um zum"),
                    ColorUtils.format("&#aaaaaaAuktionshaus zurückzukehren.")
            ));
            cancel.setItemMeta(caMeta);
        }

        // Set after the frame, so these three replace its panes.
        inv.setItem(11, confirm);
        inv.setItem(13, displayItem);
        inv.setItem(15, cancel);

        player.openInventory(inv);
    }
}
