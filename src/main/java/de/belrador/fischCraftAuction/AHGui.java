/*
 * Builds the 54-slot auction browser for one player. It pulls the filtered listings from the
 * auction manager, sorts them and clamps the page. It then draws a glass frame with navigation and
 * control buttons and fills four rows of seven listings. Each listing is a clone of the sold item,
 * tagged with its auction id and given lore for price, seller, remaining time and an action hint.
 * The current filter and sort are written onto the search and sort buttons, so a later click can
 * reopen the view with the same settings.
 */
package de.belrador.fischCraftAuction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class AHGui {
    /**
     * Each display string is a hex-colour template that goes through ColorUtils.format before it
     * is shown on the sort button.
     */
    public enum SortType {
        NEUESTE("&#ffea00Zuletzt gelistet"),
        GUENSTIGSTE("&#55ff55Günstigste"),
        TEUERSTE("&#ff5555Teuerste");

        public final String display;
        SortType(String display) { this.display = display; }
    }

    /**
     * Picks the largest unit the value reaches and keeps one decimal, so 1,500 gives "1.5K" and
     * 2,300,000 gives "2.3M". String.format follows the default locale for the decimal mark.
     * Values under 1,000 are cut to an int, so 999.9 shows as "999".
     */
    public static String formatValue(double value) {
        if (value >= 1_000_000_000_000_000.0) return String.format("%.1fQ", value / 1_000_000_000_000_000.0);
        if (value >= 1_000_000_000_000.0) return String.format("%.1fT", value / 1_000_000_000_000.0);
        if (value >= 1_000_000_000) return String.format("%.1fB", value / 1_000_000_000);
        if (value >= 1_000_000) return String.format("%.1fM", value / 1_000_000);
        if (value >= 1_000) return String.format("%.1fK", value / 1_000);
        return String.valueOf((int) value);
    }

    public static void openAH(Player player, int page, String filter, SortType sort) {
        // getFilteredItems always hands back a new list, so sorting or reversing it here leaves
        // the manager's list untouched.
        List<AuctionItem> items = FischCraftAuction.getInstance().getAuctionManager().getFilteredItems(filter);

        if (sort == SortType.GUENSTIGSTE) {
            items.sort(Comparator.comparingDouble(AuctionItem::getPrice));
        } else if (sort == SortType.TEUERSTE) {
            items.sort((a, b) -> Double.compare(b.getPrice(), a.getPrice()));
        } else {
            // NEUESTE just reverses the manager's order, so the most recently appended listing
            // comes first.
            Collections.reverse(items);
        }

        int itemsPerPage = 28;
        // For example, 57 listings give ceil(57 / 28) = 3 pages. An empty result still gets one
        // page, and an out-of-range request lands on the first or last page.
        int maxPages = (int) Math.ceil((double) items.size() / itemsPerPage);
        if (maxPages == 0) maxPages = 1;
        if (page < 0) page = 0;
        if (page >= maxPages) page = maxPages - 1;

        String title = ColorUtils.format("&#2d2d2d» &#ffaa00Auktionshaus &#2d2d2d| &#ffea00Seite: " + (page + 1));
        Inventory inv = Bukkit.createInventory(null, 54, title);

        ItemStack bg = createItem(Material.BLACK_STAINED_GLASS_PANE, "§r");
        ItemStack accent = createItem(Material.ORANGE_STAINED_GLASS_PANE, "§r");

        // Frame panes go down first. The arrows and buttons set afterwards replace the panes in
        // slots 45, 46, 48, 49, 50 and 53.
        int[] bgSlots = {1, 2, 3, 4, 5, 6, 7, 9, 17, 18, 26, 27, 35, 36, 44, 47, 49, 51};
        int[] accentSlots = {0, 8, 45, 53, 46, 48, 50, 52};
        for (int i : bgSlots) inv.setItem(i, bg);
        for (int i : accentSlots) inv.setItem(i, accent);

        if (page > 0) inv.setItem(45, createItem(Material.ARROW, "&#ffea00« Vorherige Seite"));
        if (page < maxPages - 1) inv.setItem(53, createItem(Material.ARROW, "&#ffea00Nächste Seite »"));

        inv.setItem(46, createItem(Material.CHEST, "&#ffaa00&lMEINE ITEMS", "&#aaaaaaKlicke, um deine", "&#aaaaaaAngebote zu verwalten."));
        inv.setItem(49, createItem(Material.SUNFLOWER, "&#ffaa00&lAKTUALISIEREN", "&#aaaaaaKlicke zum Neuladen"));
        inv.setItem(48, tag(createItem(Material.HOPPER, "&#55ffff&lSUCHEN", "&#aaaaaaFilter: &#ffffff" + (filter.isEmpty() ? "Alle" : filter), "", "&#ffea00Linksklick: &#aaaaaaSuchen", "&#ffea00Rechtsklick: &#aaaaaaReset Filter"), "filter", filter));
        inv.setItem(50, tag(createItem(Material.COMPARATOR, "&#ff55ff&lSORTIERUNG", "&#aaaaaaAktuell: " + sort.display, "", "&#ffea00Klicke zum Ändern"), "sort", sort.name()));

        int startIndex = page * itemsPerPage;
        int slot = 10;
        for (int i = startIndex; i < startIndex + itemsPerPage && i < items.size(); i++) {
            AuctionItem ai = items.get(i);
            ItemStack is = ai.getItemStack().clone();
            ItemMeta im = is.getItemMeta();

            // The auction_id tag ties the displayed clone back to its AuctionItem by id string.
            NamespacedKey key = new NamespacedKey(FischCraftAuction.getInstance(), "auction_id");
            im.getPersistentDataContainer().set(key, PersistentDataType.STRING, ai.getId().toString());

            // Any lore the item already has is kept, and the auction details are appended below
            // it.
            List<String> lore = im.hasLore() ? im.getLore() : new ArrayList<>();
            lore.add(ColorUtils.format("&#444444&m-----------------------"));
            // The bracket shows the exact price, truncated to a whole number, next to the
            // shortened form.
            lore.add(ColorUtils.format("&#aaaaaaPreis: &#55ff55" + formatValue(ai.getPrice()) + " Money &#444444(" + (long)ai.getPrice() + ")"));
            lore.add(ColorUtils.format("&#aaaaaaVerkäufer: &#ffea00" + Bukkit.getOfflinePlayer(ai.getSeller()).getName()));
            lore.add(ColorUtils.format("&#aaaaaaEndet in: &#ffffff" + ai.getRemainingTime()));
            lore.add("");

            // Sellers see a remove hint on their own listings, and everyone else sees a buy hint.
            if (ai.getSeller().equals(player.getUniqueId())) {
                lore.add(ColorUtils.format("&#ff5555» Klicke zum Entfernen"));
            } else {
                lore.add(ColorUtils.format("&#55ff55» Klicke zum Kaufen"));
                lore.add(ColorUtils.format("&#555555&o(Shift+Rechts für Admin-Delete)"));
            }

            lore.add(ColorUtils.format("&#444444&m-----------------------"));
            im.setLore(lore);
            is.setItemMeta(im);
            // Listings start at slot 10. After the seventh in a row, slot reaches 17 and (17 + 1)
            // % 9 == 0, so it jumps to 19. This gives rows 10-16, 19-25, 28-34 and 37-43, which is
            // 28 per page.
            inv.setItem(slot++, is);
            // Randspalten überspringen
            if (((slot + 1) % 9 == 0)) slot += 2;
        }
        player.openInventory(inv);
    }

    // Filter und Sortierung liegen auf den Knöpfen, GUIListener liest sie dort (extractFilter/extractSort)
    private static ItemStack tag(ItemStack item, String key, String value) {
        // Writes the value under a plugin-namespaced key, replacing any earlier value stored under
        // that key on this button.
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey(FischCraftAuction.getInstance(), key), PersistentDataType.STRING, value);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Every name and lore line goes through ColorUtils.format. The meta null check lets materials
     * without meta, such as air, come back unnamed.
     */
    private static ItemStack createItem(Material m, String name, String... lore) {
        ItemStack item = new ItemStack(m);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtils.format(name));
            List<String> l = new ArrayList<>();
            for (String s : lore) l.add(ColorUtils.format(s));
            meta.setLore(l);
            item.setItemMeta(meta);
        }
        return item;
    }
}
