/*
 * Builds the 27-slot summary shown before a new order is published. The centre preview shows the
 * material and planned amount. Other slots hold a price-info paper, a total-cost ingot, a confirm
 * pane and a cancel barrier. OrderCreateListener handles this screen: it finds it by the "Auftrag
 * bestätigen" title, reads the material from the preview in slot 13, and reads amount and price
 * per piece from the confirm pane's persistent data.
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

public class OrderCreateGui {

    public static void open(Player player, ItemStack item, int amount, double pricePerPiece) {
        Inventory inv = Bukkit.createInventory(null, 27, ColorUtils.format("&#2d2d2d» &#00d4ffAuftrag bestätigen"));

        // Rahmen
        ItemStack bg = createItem(Material.BLACK_STAINED_GLASS_PANE, "§r");
        ItemStack accent = createItem(Material.CYAN_STAINED_GLASS_PANE, "§r");
        for (int i = 0; i < 27; i++) {
            // This is the same frame as the confirm screen: black panes in slots 10 to 16 and cyan
            // everywhere else.
            if (i >= 9 && i < 18 && i != 9 && i != 17) inv.setItem(i, bg);
            else inv.setItem(i, accent);
        }

        // Vorschau in der Mitte
        ItemStack preview = item.clone();
        // The preview is a clone set to amount 1, with its lore replaced. Only its type matters
        // later, when the listener reads slot 13.
        preview.setAmount(1);
        ItemMeta previewMeta = preview.getItemMeta();
        if (previewMeta != null) {
            List<String> lore = new ArrayList<>();
            lore.add(ColorUtils.format("&#444444&m-----------------------"));
            lore.add(ColorUtils.format("&#aaaaaaGewähltes Material: &#ffffff" + item.getType().name()));
            lore.add(ColorUtils.format("&#aaaaaaGeplante Menge: &#ffea00" + amount + "x"));
            lore.add(ColorUtils.format("&#444444&m-----------------------"));
            previewMeta.setLore(lore);
            preview.setItemMeta(previewMeta);
        }
        inv.setItem(13, preview);

        // Kosten-Info
        double totalCost = amount * pricePerPiece;
        inv.setItem(11, createItem(Material.PAPER, "&#00d4ff&lInformationen", 
            "&#aaaaaaMenge: &#ffffff" + amount,
            "&#aaaaaaPreis pro Stück: &#55ff55" + AHGui.formatValue(pricePerPiece)));

        inv.setItem(15, createItem(Material.GOLD_INGOT, "&#ffea00&lGesamtkosten", 
            "&#aaaaaaBetrag: &#ffaa00" + AHGui.formatValue(totalCost) + " Money",
            "&#555555(" + (long)totalCost + ")"));

        // Bestätigen Button
        ItemStack confirm = createItem(Material.LIME_STAINED_GLASS_PANE, "&#55ff55&lAUFTRAG ERSTELLEN",
            "&#aaaaaaKlicke, um den Auftrag für",
            "&#ffea00" + AHGui.formatValue(totalCost) + " &#aaaaaazu veröffentlichen.",
            "",
            "&#55ff55» Jetzt zahlungspflichtig erstellen");
        
        ItemMeta confirmMeta = confirm.getItemMeta();
        if (confirmMeta != null) {
            NamespacedKey amountKey = new NamespacedKey(FischCraftAuction.getInstance(), "creation_amount");
            NamespacedKey pppKey = new NamespacedKey(FischCraftAuction.getInstance(), "creation_ppp");
            // Amount and price per piece travel on the button under "creation_amount" and
            // "creation_ppp". The listener reads them back as INTEGER and DOUBLE, so these types
            // must stay the same on both sides.
            confirmMeta.getPersistentDataContainer().set(amountKey, PersistentDataType.INTEGER, amount);
            confirmMeta.getPersistentDataContainer().set(pppKey, PersistentDataType.DOUBLE, pricePerPiece);
            confirm.setItemMeta(confirmMeta);
        }
        inv.setItem(16, confirm);

        // Abbrechen
        inv.setItem(18, createItem(Material.BARRIER, "&#ff5555&lABBRECHEN", "&#aaaaaaVorgang verwerfen"));

        player.openInventory(inv);
    }

    /**
     * Every lore line and the name go through ColorUtils.format. If the item has no meta, it is
     * returned bare.
     */
    private static ItemStack createItem(Material m, String name, String... lore) {
        ItemStack is = new ItemStack(m);
        ItemMeta im = is.getItemMeta();
        if (im != null) {
            im.setDisplayName(ColorUtils.format(name));
            List<String> l = new ArrayList<>();
            for (String s : lore) l.add(ColorUtils.format(s));
            im.setLore(l);
            is.setItemMeta(im);
        }
        return is;
    }
}
