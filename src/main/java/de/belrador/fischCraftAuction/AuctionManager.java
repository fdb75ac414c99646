/*
 * Keeps the active listings in an in-memory list that mirrors the database through the plugin's
 * data handler. The browser, the sell command and the expiry task all work from this list. Adding
 * writes to the database on the calling thread, while removals and vault additions and removals
 * run as async tasks; the memory list changes at once either way. Vault methods use the "AH" store
 * for a player, and addToTresor messages the owner if they are online.
 */
package de.belrador.fischCraftAuction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AuctionManager {
    private final List<AuctionItem> activeAuctions = new ArrayList<>();
    /**
     * Resolved when the manager is built. The constructor loads at once, so the plugin instance
     * and its data handler must exist before construction.
     */
    private final FischCraftAuction plugin = FischCraftAuction.getInstance();

    public AuctionManager() {
        loadAuctionsFromDatabase();
    }

    public void loadAuctionsFromDatabase() {
        activeAuctions.clear();
        // Wir laden die Liste und adden sie komplett zu unserer Master-Liste
        List<AuctionItem> loadedItems = plugin.getDataHandler().loadAllAuctions();
        activeAuctions.addAll(loadedItems);

        if (!activeAuctions.isEmpty()) {
            Bukkit.getLogger().info("[FischCraft] " + activeAuctions.size() + " Auktionen erfolgreich aus der Datenbank geladen.");
        }
    }

    // --- DER WICHTIGE FILTER FÜR DAS AUKTIONSHAUS ---
    public List<AuctionItem> getFilteredItems(String query) {
        // A null or empty query returns a copy of every listing, and matches also come back as a
        // new list, so callers may reorder freely.
        if (query == null || query.isEmpty()) {
            return new ArrayList<>(activeAuctions);
        }

        return activeAuctions.stream()
                .filter(ai -> {
                    // Suche nach Item-Typ Name
                    boolean matchesType = ai.getItemStack().getType().name().toLowerCase().contains(query.toLowerCase());
                    // Suche nach Custom Display Name
                    boolean matchesName = ai.getItemStack().hasItemMeta() &&
                            ai.getItemStack().getItemMeta().hasDisplayName() &&
                            ai.getItemStack().getItemMeta().getDisplayName().toLowerCase().contains(query.toLowerCase());
                    // Suche nach Verkäufer Name
                    String sellerName = Bukkit.getOfflinePlayer(ai.getSeller()).getName();
                    boolean matchesSeller = sellerName != null && sellerName.equalsIgnoreCase(query);

                    return matchesType || matchesName || matchesSeller;
                })
                .collect(Collectors.toList());
    }

    public void addAuction(AuctionItem ai) {
        activeAuctions.add(ai);
        // Speichere jedes neue Item sofort in die Datenbank, vor jedem späteren Async-Löschen
        plugin.getDataHandler().saveAuction(ai);
    }

    public void removeAuction(AuctionItem ai) {
        // remove relies on equals, which AuctionItem leaves at identity, so callers must pass the
        // instance obtained from this manager.
        activeAuctions.remove(ai);
        // Lösche das Item endgültig aus der Datenbank
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> plugin.getDataHandler().deleteAuction(ai.getId().toString()));
    }

    /**
     * Same refill as loadAuctionsFromDatabase, without the log line.
     */
    public void reloadFromDatabase() {
        activeAuctions.clear();
        activeAuctions.addAll(plugin.getDataHandler().loadAllAuctions());
    }

    /**
     * Returns the live list itself, and ExpiryTask copies it before removing entries.
     */
    public List<AuctionItem> getAllItems() { return activeAuctions; }

    public AuctionItem getItem(UUID id) {
        return activeAuctions.stream().filter(ai -> ai.getId().equals(id)).findFirst().orElse(null);
    }

    public void addToTresor(UUID uuid, ItemStack item) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            plugin.getDataHandler().addItemToTresor(uuid, item.clone(), "AH");
            // Hops back to the main thread to look up and message the player after the async save.
            Bukkit.getScheduler().runTask(plugin, () -> {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) p.sendMessage(plugin.getMsg("ItemToVault", false));
            });
        });
    }

    /**
     * Unlike the other vault calls, this queries the data handler on the calling thread.
     */
    public List<ItemStack> getTresorItems(UUID uuid) {
        return plugin.getDataHandler().getTresorItems(uuid, "AH");
    }

    public void removeItemFromTresor(UUID uuid, ItemStack item) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> plugin.getDataHandler().removeFromTresor(uuid, item, "AH"));
    }
}
