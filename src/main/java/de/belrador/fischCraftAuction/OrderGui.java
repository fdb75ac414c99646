/*
 * Builds and opens a 54-slot chest view of the active orders for one player. It reads the order
 * list from the order manager and keeps orders whose requested material name contains the filter
 * text, ignoring case. It then sorts them, clamps the page and draws the border panes and the
 * navigation, vault, refresh, search and sort buttons, followed by up to 28 order items. The
 * view's state lives only in item data: the current filter, the sort constant's name and each
 * order's id are stored under the keys "filter", "order_sort" and "order_id". Each order's lore
 * offers cancelling to its requester and delivering to everyone else.
 */
package de.belrador.fischCraftAuction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class OrderGui {

    /**
     * Each constant's display text is a colour-coded label shown in the sort button's lore, while
     * name() is what gets written into item data, so renaming a constant changes the stored value.
     */
    public enum SortType {
        NEUESTE("&#00d4ffZuletzt erstellt"),
        TEUERSTE("&#ff5555Höchste Belohnung"),
        GUENSTIGSTE("&#55ff55Niedrigste Belohnung");

        public final String display;

        SortType(String display) {
            this.display = display;
        }
    }

    // Standard Aufruf (Standard: Neueste)
    public static void open(Player player, int page, String filter) {
        // Opening without a sort argument shows the most recently added orders first.
        open(player, page, filter, SortType.NEUESTE);
    }

    /**
     * filter must not be null, because isEmpty() and toLowerCase() are called on it. page is
     * zero-based and is clamped into range, so any int is accepted.
     */
    public static void open(Player player, int page, String filter, SortType sort) {
        // The stream collects into a new list, so the sorting and reversing below reorder only
        // that copy and never the manager's list. The newest-first case reverses the manager's
        // order, which puts the last order added at the front; the timestamp is not consulted.
        List<OrderRequest> allOrders = FischCraftAuction.getInstance().getOrderManager().getAllOrders();

        // 1. FILTERN
        List<OrderRequest> orders = allOrders.stream()
                .filter(o -> filter.isEmpty() || o.getRequestedItem().getType().name().toLowerCase().contains(filter.toLowerCase()))
                .collect(Collectors.toList());

        // 2. SORTIEREN
        if (sort == SortType.TEUERSTE) {
            // b is compared before a, so the highest price per piece comes first.
            orders.sort((a, b) -> Double.compare(b.getPricePerPiece(), a.getPricePerPiece()));
        } else if (sort == SortType.GUENSTIGSTE) {
            // Ascending by price per piece, so the cheapest order comes first.
            orders.sort(Comparator.comparingDouble(OrderRequest::getPricePerPiece));
        } else {
            // NEUESTE: Reihenfolge umkehren
            Collections.reverse(orders);
        }

        // 3. PAGINATION & GUI
        int itemsPerPage = 28;
        // With 28 orders per page, 29 orders give ceil(29/28) = 2 pages. With no orders the result
        // is 0, and the next line raises it to 1 so that page clamps to 0 instead of -1.
        int maxPages = (int) Math.ceil((double) orders.size() / itemsPerPage);
        if (maxPages == 0) maxPages = 1;
        if (page < 0) page = 0;
        if (page >= maxPages) page = maxPages - 1;

        String title = ColorUtils.format("&#2d2d2d» &#00d4ffAufträge &#2d2d2d| " + (filter.isEmpty() ? "" : "&#ffea00" + filter + " ") + "&#ffffffSeite: " + (page + 1));
        // 54 slots make six rows, and no holder is attached.
        Inventory inv = Bukkit.createInventory(null, 54, title);

        // Design-Items & Ränder
        ItemStack bg = createItem(Material.BLACK_STAINED_GLASS_PANE, "§r");
        ItemStack accent = createItem(Material.CYAN_STAINED_GLASS_PANE, "§r");
        
        // These slots cover the top row between the corners, the outer columns of rows 1 to 4, and
        // slots 47 and 49. Slots 10-16, 19-25, 28-34 and 37-43 stay free for exactly 28 orders.
        // Slots 49 and 52 are overwritten further down.
        int[] bgSlots = {1,2,3,4,5,6,7, 9,17, 18,26, 27,35, 36,44, 47, 49};
        int[] accentSlots = {0,8, 45,53, 52};
        
        for (int i : bgSlots) inv.setItem(i, bg);
        for (int i : accentSlots) inv.setItem(i, accent);

        // Navigation
        if (page > 0) inv.setItem(45, createItem(Material.ARROW, "&#00d4ff« Vorherige Seite", "&#aaaaaaZurück zu Seite " + (page)));
        // page + 2 is the one-based number of the next page. On the last page the accent pane in
        // slot 53 stays.
        if (page < maxPages - 1) inv.setItem(53, createItem(Material.ARROW, "&#00d4ffNächste Seite »", "&#aaaaaaWeiter zu Seite " + (page + 2)));
        
        inv.setItem(52, createItem(Material.BARRIER, "&#ff5555&lZURÜCK ZUM AH", "&#aaaaaaKlicke, um zum Auktionshaus zu wechseln"));
        inv.setItem(51, createItem(Material.SUNFLOWER, "&#00d4ff&lAKTUALISIEREN", "&#aaaaaaKlicke, um die Liste neu zu laden"));
        inv.setItem(49, createItem(Material.ENDER_CHEST, "&#ffaa00&lMEIN TRESOR", "&#aaaaaaHier liegen deine gelieferten", "&#aaaaaaItems und Rückerstattungen.", "", "&#00d4ff» Klicke zum Öffnen"));
        
        // Such-Block
        ItemStack searchItem = createItem(Material.HOPPER, "&#00d4ff&lSUCHEN", "&#aaaaaaAktueller Filter: &#ffea00" + (filter.isEmpty() ? "Keiner" : filter), "", "&#00d4ffLinksklick: &#aaaaaaChat-Eingabe", "&#ffea00Rechtsklick: &#aaaaaaFilter zurücksetzen");
        ItemMeta searchMeta = searchItem.getItemMeta();
        if (searchMeta != null) {
            NamespacedKey filterKey = new NamespacedKey(FischCraftAuction.getInstance(), "filter");
            // The filter is stored even when it is empty, so the search button always carries the
            // key.
            searchMeta.getPersistentDataContainer().set(filterKey, PersistentDataType.STRING, filter);
            searchItem.setItemMeta(searchMeta);
        }
        inv.setItem(46, searchItem);

        // Sortier-Block
        ItemStack sortItem = createItem(Material.COMPARATOR, "&#ff55ff&lSORTIERUNG", "&#aaaaaaAktuell: " + sort.display, "", "&#ffea00Klicke zum Ändern");
        ItemMeta sortMeta = sortItem.getItemMeta();
        if (sortMeta != null) {
            NamespacedKey sortKey = new NamespacedKey(FischCraftAuction.getInstance(), "order_sort");
            // Stores the constant name, such as "TEUERSTE", not the display text.
            sortMeta.getPersistentDataContainer().set(sortKey, PersistentDataType.STRING, sort.name());
            sortItem.setItemMeta(sortMeta);
        }
        inv.setItem(48, sortItem);

        // Auftragsanzeige
        int startIndex = page * itemsPerPage;
        // Slot 10 is row 1, column 1, the first cell inside the border.
        int slot = 10;
        for (int i = startIndex; i < startIndex + itemsPerPage; i++) {
            if (i >= orders.size()) break;
            OrderRequest order = orders.get(i);
            // The lore and id are written to a clone, so the order's stored item stays unchanged.
            ItemStack is = order.getRequestedItem().clone();
            ItemMeta im = is.getItemMeta();
            if (im != null) {
                NamespacedKey key = new NamespacedKey(FischCraftAuction.getInstance(), "order_id");
                im.getPersistentDataContainer().set(key, PersistentDataType.STRING, order.getId().toString());
                List<String> lore = new ArrayList<>();
                lore.add(ColorUtils.format("&#444444&m-----------------------"));
                lore.add(ColorUtils.format("&#aaaaaaGesucht von: &#ffea00" + Bukkit.getOfflinePlayer(order.getRequester()).getName()));
                lore.add("");
                lore.add(ColorUtils.format("&#aaaaaaGesuchte Menge: &#ffffff" + order.getAmount() + "x"));
                lore.add(ColorUtils.format("&#aaaaaaPreis pro Stück: &#55ff55" + AHGui.formatValue(order.getPricePerPiece())));
                // The total uses the remaining amount: for example, 40 pieces at 2.5 each show
                // 100.0.
                lore.add(ColorUtils.format("&#aaaaaaGesamtwert: &#ffaa00" + AHGui.formatValue(order.getAmount() * order.getPricePerPiece())));
                lore.add("");
                // Only the order's own requester sees the cancel prompt, and every other player
                // sees the delivery prompt.
                if (order.getRequester().equals(player.getUniqueId())) {
                    lore.add(ColorUtils.format("&#ff5555» Klicke zum Abbrechen"));
                    lore.add(ColorUtils.format("&#555555(Guthaben wird erstattet)"));
                } else {
                    lore.add(ColorUtils.format("&#00d4ff» Klicke zum Einliefern"));
                    lore.add(ColorUtils.format("&#aaaaaaÖffnet das Abgabefenster."));
                }
                lore.add(ColorUtils.format("&#444444&m-----------------------"));
                im.setLore(lore);
                is.setItemMeta(im);
            }
            inv.setItem(slot, is);
            slot++;
            // This skips the right and left border columns. After slot 16, slot becomes 17, and
            // since 18 % 9 == 0 it jumps to 19, so the 28 orders fill 10-16, 19-25, 28-34 and
            // 37-43.
            if ((slot + 1) % 9 == 0) slot += 2;
        }
        player.openInventory(inv);
    }

    /**
     * The name and every lore line go through ColorUtils.format. With no lore arguments the lore
     * is set to an empty list. The panes' "§r" name yields a blank-looking title.
     */
    private static ItemStack createItem(Material m, String name, String... lore) {
        ItemStack item = new ItemStack(m);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtils.format(name));
            List<String> l = new ArrayList<>(); for (String s : lore) l.add(ColorUtils.format(s));
            meta.setLore(l); item.setItemMeta(meta);
        }
        return item;
    }
}
