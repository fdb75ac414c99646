/*
 * Builds the 27-slot screen where a player confirms fulfilling an existing order. A cyan frame
 * surrounds a black middle row. The row holds a confirm pane, a copy of the requested item and a
 * cancel pane. The order's id is stored in the confirm pane's persistent data, so a click handler
 * can find the order from the clicked item itself.
 */
package de.belrador.fischCraftAuction;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class OrderConfirmGui {

    public static void open(Player player, OrderRequest order) {
        Inventory inv = Bukkit.createInventory(null, 27, ColorUtils.format("&#2d2d2d» &#00d4ffAuftrag erfüllen?"));

        ItemStack bg = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta bgMeta = bg.getItemMeta();
        if (bgMeta != null) { bgMeta.setDisplayName("§r"); bg.setItemMeta(bgMeta); }

        ItemStack accent = new ItemStack(Material.CYAN_STAINED_GLASS_PANE);
        ItemMeta accMeta = accent.getItemMeta();
        if (accMeta != null) { accMeta.setDisplayName("§r"); accent.setItemMeta(accMeta); }

        // Slots 10 to 16 get the black pane. Every other slot gets the cyan accent, which covers
        // rows 0 and 2 and the row ends 9 and 17.
        for (int i = 0; i < 27; i++) {
            if (i >= 9 && i < 18 && i != 9 && i != 17) inv.setItem(i, bg);
            else inv.setItem(i, accent);
        }

        ItemStack confirm = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta confMeta = confirm.getItemMeta();
        confMeta.setDisplayName(ColorUtils.format("&#55ff55&lBESTÄTIGEN"));
        List<String> confLore = new ArrayList<>();
        confLore.add(ColorUtils.format("&#aaaaaaKlicke, um die Items abzugeben"));
        confLore.add(ColorUtils.format("&#aaaaaaund &#ffea00" + order.getReward() + " Money &#aaaaaazu erhalten."));
        confMeta.setLore(confLore);
        NamespacedKey key = new NamespacedKey(FischCraftAuction.getInstance(), "order_confirm_id");
        // The UUID is stored as a string under the plugin key "order_confirm_id" and can be read
        // back from the clicked item.
        confMeta.getPersistentDataContainer().set(key, PersistentDataType.STRING, order.getId().toString());
        confirm.setItemMeta(confMeta);

        ItemStack cancel = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta cancMeta = cancel.getItemMeta();
        cancMeta.setDisplayName(ColorUtils.format("&#ff5555&lABBRECHEN"));
        cancel.setItemMeta(cancMeta);

        // Info vom Order-Item selbst
        ItemStack info = order.getRequestedItem().clone();

        inv.setItem(11, confirm);
        inv.setItem(13, info);
        inv.setItem(15, cancel);

        player.openInventory(inv);
    }
}
