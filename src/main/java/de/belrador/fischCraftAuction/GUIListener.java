/*
 * Handles every inventory click, drag and close for the auction house, the vaults, the buy-order
 * list, order deliveries and the purchase confirmation, and it tells these windows apart only by
 * substrings of the view title. Each click branch cancels the event and reads the page, filter and
 * sort back out of the open window. The page comes from the title, and the filter and sort come
 * from tagged button items in fixed slots. The branch then reopens the matching GUI with the
 * changed values. Search and order creation continue in chat: a branch stores a mode string in
 * searchMode, a lowest-priority chat handler hides the message, and a monitor-priority handler
 * consumes the mode and reopens a GUI on the main thread. Vault pickups hold a per-player cooldown
 * until the asynchronous database removal finishes.
 */
package de.belrador.fischCraftAuction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class GUIListener implements Listener {

    private final Map<UUID, AHGui.SortType> playerSort = new HashMap<>();
    /**
     * Maps a player to the pending chat step, written as a tag such as AH_SEARCH, ORDER_SEARCH,
     * ORDER_AMOUNT or ORDER_PRICE_PER_ITEM followed by colon-separated data. It is concurrent
     * because the chat handlers read and remove entries off the main thread, while the click
     * handlers write them on it.
     */
    private final Map<UUID, String> searchMode = new ConcurrentHashMap<>();
    /**
     * Players whose vault pickup is still being removed from the database. Entries are added and
     * removed only on the main thread, and while one is present every further vault click is
     * ignored.
     */
    private final Set<UUID> cooldown = new HashSet<>();

    /**
     * Hands out the live map rather than a copy, so a mode put by another class is picked up by
     * the next chat message in onChat.
     */
    public Map<UUID, String> getSearchMode() {
        return searchMode;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Clicks on empty slots or plain items are cancelled in every plugin window except the
        // delivery window, whose title is not in this list. That way ordinary items can still be
        // moved there from the player's own inventory.
        if (event.getCurrentItem() == null || !event.getCurrentItem().hasItemMeta()) {
            // Items ohne Meta (auch aus dem eigenen Inventar) dürfen nur ins Einliefern-Fenster
            String viewTitle = event.getView().getTitle();
            if (viewTitle.contains("Tresor") || viewTitle.contains("AH") || viewTitle.contains("Auktionshaus")
                    || viewTitle.contains("Aufträge") || viewTitle.contains("Kauf bestätigen?")) event.setCancelled(true);
            return;
        }
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        ItemStack clicked = event.getCurrentItem();
        String displayName = clicked.getItemMeta().getDisplayName();

        // --- 1. TRESOR ---
        if (title.contains("Tresor") || title.contains("AHTresor")) {
            // Vault titles are checked before the auction house branch because a title like
            // AHTresor also contains AH. Cancelling first keeps items from being taken out by
            // normal inventory handling.
            event.setCancelled(true);
            // A pickup that is still waiting on the database blocks further clicks, so the same
            // stored entry cannot be handed out twice.
            if (cooldown.contains(player.getUniqueId())) return;

            // Nur Klicks ins GUI-Inventar
            if (event.getClickedInventory() == null || event.getClickedInventory().equals(player.getInventory())) return;
            if (clicked.getType() == Material.AIR || clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) return;

            // Read before any reopen so the vault can be redrawn on the same page after the
            // removal; extractPage converts it to a zero-based index.
            int currentPage = extractPage(title);
            // Zurück Listener
            if (displayName.contains("Zurück") || displayName.contains("Schließen") || clicked.getType() == Material.BARRIER) {
                // Vault windows whose title contains Order return to the order list; all others
                // return to the auction house on page 0 with the default sort.
                if (title.contains("Order")) OrderGui.open(player, 0, "");
                else AHGui.openAH(player, 0, "", AHGui.SortType.NEUESTE);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
                return;
            }

            if (clicked.getType() == Material.ARROW) return; // Ignoriere Pfeile

            // Vault ID Logik
            NamespacedKey idKey = new NamespacedKey(FischCraftAuction.getInstance(), "vault_id");
            ItemMeta meta = clicked.getItemMeta();
            // Only items tagged with a vault id can be withdrawn, and that id is the database row
            // removed further down.
            if (meta == null || !meta.getPersistentDataContainer().has(idKey, PersistentDataType.INTEGER)) return;

            int dbId = meta.getPersistentDataContainer().get(idKey, PersistentDataType.INTEGER);

            // Sofort aus GUI nehmen
            event.setCurrentItem(null);

            // The slot is cleared before the space check, so when the inventory has no empty slot
            // the clicked stack has to be put back here.
            if (player.getInventory().firstEmpty() == -1) {
                player.sendMessage(FischCraftAuction.getInstance().getMsg("InventoryFull", title.contains("Order")));
                event.setCurrentItem(clicked); // Zurücklegen
                return;
            }

            // Set before the asynchronous work starts and cleared only by the main-thread callback
            // below.
            cooldown.add(player.getUniqueId());
            boolean isOrder = title.contains("Order");
            // Gives the player a copy with the vault_id tag stripped, so the received item carries
            // no vault id and can stack with identical untagged items.
            ItemStack toGive = clicked.clone();
            ItemMeta cleanMeta = toGive.getItemMeta();
            if (cleanMeta != null) {
                cleanMeta.getPersistentDataContainer().remove(idKey);
                toGive.setItemMeta(cleanMeta);
            }
            // An empty slot was confirmed above, so this single stack fits.
            player.getInventory().addItem(toGive);
            player.sendMessage(FischCraftAuction.getInstance().getMsg("TresorPickup", isOrder));
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.5f, 1.5f);

            // Async DB
            Bukkit.getScheduler().runTaskAsynchronously(FischCraftAuction.getInstance(), () -> {
                // Runs off the main thread. The callback switches back to the main thread because
                // the cooldown set and the reopening of inventories are only touched there.
                FischCraftAuction.getInstance().getDataHandler().removeFromTresorById(dbId);
                Bukkit.getScheduler().runTask(FischCraftAuction.getInstance(), () -> {
                    cooldown.remove(player.getUniqueId());
                    // Reopens only if the player is still looking at a vault, so a window the
                    // player closed or switched away from in the meantime is not replaced.
                    if (player.getOpenInventory().getTitle().contains("Tresor")) {
                        if (isOrder) OrderTresorGui.open(player, currentPage);
                        else TresorGui.open(player, currentPage);
                    }
                });
            });
            return;
        }

        // --- 2. AUKTIONSHAUS (AH) ---
        if (title.contains("AH") || title.contains("Auktionshaus")) {
            event.setCancelled(true);
            // Shift-left clicks are dropped, while shift-right passes through so admins can use it
            // to remove listings further down.
            if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY && event.getClick() != ClickType.SHIFT_RIGHT) return;
            if (event.getClickedInventory() != null && event.getClickedInventory().equals(player.getInventory())) return;

            if (clicked == null || clicked.getType() == Material.AIR || !clicked.hasItemMeta()) return;

            int currentPage = extractPage(title);
            // Filter and sort are not stored in the title but on the button items in slots 48 and
            // 50, so those slots must keep their tags for paging to preserve them.
            String currentFilter = extractFilter(event.getInventory().getItem(48));
            AHGui.SortType currentSort = extractSort(event.getInventory().getItem(50));

            if (displayName.contains("Nächste Seite")) {
                AHGui.openAH(player, currentPage + 1, currentFilter, currentSort);
            } else if (displayName.contains("Vorherige Seite")) {
                // Page 0 is the first page, so going back from it does nothing.
                if (currentPage > 0) {
                    AHGui.openAH(player, currentPage - 1, currentFilter, currentSort);
                }
            } else if (displayName.contains("MEINE ITEMS")) {
                // A right click opens the player's own vault; any other click filters the listing
                // by the player's name.
                if (event.getClick() == ClickType.RIGHT) TresorGui.open(player);
                else AHGui.openAH(player, 0, player.getName(), currentSort);
            } else if (displayName.contains("SUCHEN")) {
                if (event.getClick() == ClickType.RIGHT) {
                    AHGui.openAH(player, 0, "", currentSort);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
                } else {
                    player.closeInventory();
                    // The current sort is packed into the mode, for example AH_SEARCH:NEUESTE, so
                    // the search result opens with the same sort.
                    searchMode.put(player.getUniqueId(), "AH_SEARCH:" + currentSort.name());
                    player.sendMessage(ColorUtils.format("&#ffaa00&lAH &#444444» &#aaaaaaSchreibe deinen &#ffea00Suchbegriff &#aaaaaa in den Chat."));
                    player.sendMessage(ColorUtils.format("&#555555(Tippe 'cancel' zum Abbrechen)"));
                }
            } else if (displayName.contains("SORTIERUNG")) {
                // Cycles through the sort types and wraps after the last one: with N types,
                // ordinal N-1 gives (N-1+1)%N = 0. Paging restarts at 0 because the order of the
                // entries changes.
                int nextIdx = (currentSort.ordinal() + 1) % AHGui.SortType.values().length;
                AHGui.openAH(player, 0, currentFilter, AHGui.SortType.values()[nextIdx]);
            } else if (displayName.contains("AKTUALISIEREN")) {
                AHGui.openAH(player, currentPage, currentFilter, currentSort);
            } else {
                NamespacedKey key = new NamespacedKey(FischCraftAuction.getInstance(), "auction_id");
                // Listing items carry their auction id as a string tag; a button without that tag
                // falls through and nothing happens.
                String idStr = clicked.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
                if (idStr != null) {
                    // The listing is looked up again because it may have been sold or removed
                    // since the window was drawn.
                    AuctionItem ai = FischCraftAuction.getInstance().getAuctionManager().getItem(UUID.fromString(idStr));
                    if (ai == null) {
                        player.sendMessage(FischCraftAuction.getInstance().getMsg("ItemNotFound", false));
                        AHGui.openAH(player, currentPage, currentFilter, currentSort);
                    } else {
                        // The admin check comes before the owner check, so an admin shift-right
                        // removes any listing, including the admin's own, and returns the item to
                        // the seller's vault.
                        if (player.hasPermission("system.ah.admin") && event.getClick() == ClickType.SHIFT_RIGHT) {
                            FischCraftAuction.getInstance().getAuctionManager().removeAuction(ai);
                            FischCraftAuction.getInstance().getAuctionManager().addToTresor(ai.getSeller(), ai.getItemStack());
                            player.sendMessage(FischCraftAuction.getInstance().getMsg("AdminDelete", false));
                            AHGui.openAH(player, currentPage, currentFilter, currentSort);
                            return;
                        }
                        // A seller who clicks their own listing withdraws it into their vault
                        // instead of buying it.
                        if (ai.getSeller().equals(player.getUniqueId())) {
                            FischCraftAuction.getInstance().getAuctionManager().removeAuction(ai);
                            FischCraftAuction.getInstance().getAuctionManager().addToTresor(player.getUniqueId(), ai.getItemStack());
                            player.sendMessage(FischCraftAuction.getInstance().getMsg("AuctionCancelled", false));
                            AHGui.openAH(player, currentPage, currentFilter, currentSort);
                        } else {
                            ConfirmGui.open(player, ai);
                        }
                    }
                }
            }
        }
        else if (title.contains("Einliefern:")) {
            // Clicks in the player's own inventory stay uncancelled so items can be moved toward
            // the deposit area.
            if (event.getClickedInventory() != null && event.getClickedInventory().equals(player.getInventory())) return;
            // Raw slots 0 to 26 are the deposit area and also stay uncancelled; only the button
            // row below them is locked.
            if (event.getRawSlot() >= 0 && event.getRawSlot() < 27) return;
            event.setCancelled(true);

            // Only the deliver button in raw slot 31 starts a delivery; other clicks in the locked
            // row do nothing.
            if (event.getRawSlot() == 31 && displayName != null && displayName.contains("LIEFERUNG ABGEBEN")) {
                try {
                    // The order id is the text after the last §0 colour code in the title. A
                    // malformed id makes UUID.fromString throw, which ends in the GeneralError
                    // message.
                    String idStr = title.substring(title.lastIndexOf("§0") + 2);
                    UUID orderId = UUID.fromString(idStr);
                    OrderRequest order = FischCraftAuction.getInstance().getOrderManager().getOrder(orderId);

                    if (order != null) {
                        // Takes at most the outstanding amount and matches by material only, so a
                        // stack's name or other meta is not compared.
                        int stillNeeded = order.getAmount();
                        int amountTakenTotal = 0;
                        ItemStack targetType = order.getRequestedItem();
                        for (int i = 0; i < 27; i++) {
                            if (stillNeeded <= 0) break;
                            ItemStack is = event.getInventory().getItem(i);
                            if (is != null && is.getType() == targetType.getType()) {
                                int stackAmount = is.getAmount();
                                // Example with 70 needed and stacks of 64 and 20: the 64 is taken
                                // whole, leaving 6 needed; then the 20 is cut to 14 and 6 more are
                                // taken, 70 in total. Anything left in the slots goes back to the
                                // player when the window closes.
                                if (stackAmount <= stillNeeded) {
                                    amountTakenTotal += stackAmount;
                                    stillNeeded -= stackAmount;
                                    event.getInventory().setItem(i, null);
                                } else {
                                    is.setAmount(stackAmount - stillNeeded);
                                    amountTakenTotal += stillNeeded;
                                    stillNeeded = 0;
                                }
                            }
                        }
                        if (amountTakenTotal > 0) {
                            FischCraftAuction.getInstance().getOrderManager().processDelivery(player, order, amountTakenTotal);
                            // The order's amount is read again after processDelivery, and the
                            // window closes only when that amount is zero or below.
                            if (order.getAmount() <= 0) {
                                player.sendMessage(FischCraftAuction.getInstance().getMsg("OrderComplete", true));
                                player.closeInventory();
                            } else {
                                player.sendMessage(FischCraftAuction.getInstance().getMsg("DeliveryPartial", true)
                                        .replace("%amount%", String.valueOf(amountTakenTotal))
                                        .replace("%needed%", String.valueOf(order.getAmount())));
                            }
                        } else {
                            player.sendMessage(FischCraftAuction.getInstance().getMsg("NoItemsFound", true));
                        }
                    } else {
                        player.sendMessage(FischCraftAuction.getInstance().getMsg("OrderNotFound", true));
                        player.closeInventory();
                    }
                } catch (Exception e) {
                    // Catches a malformed title id as well as any other failure during the
                    // delivery, and answers both with a general error message.
                    player.sendMessage(FischCraftAuction.getInstance().getMsg("GeneralError", false));
                }
            }
        }
        else if (title.contains("Aufträge")) {
            event.setCancelled(true);
            // Unlike the auction house, this window drops every shift-click.
            if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) return;
            if (event.getClickedInventory() != null && event.getClickedInventory().equals(player.getInventory())) return;
            // The search filter is kept on the hopper button in slot 46 and the sort on slot 48;
            // both are read before the clicked-item check.
            ItemStack hopper = event.getInventory().getItem(46);
            String currentFilter = "";
            if (hopper != null && hopper.hasItemMeta()) {
                NamespacedKey filterKey = new NamespacedKey(FischCraftAuction.getInstance(), "filter");
                currentFilter = hopper.getItemMeta().getPersistentDataContainer().getOrDefault(filterKey, PersistentDataType.STRING, "");
            }
            if (clicked == null || clicked.getType() == Material.AIR || !clicked.hasItemMeta()) return;
            int currentPage = extractPage(title);
            OrderGui.SortType currentOrderSort = extractOrderSort(event.getInventory().getItem(48));

            // These two buttons are matched by slot as well as by name, so a listing whose name
            // happens to contain SUCHEN or SORTIERUNG is not treated as a button.
            if (event.getRawSlot() == 46 && displayName.contains("SUCHEN")) {
                if (event.getClick() == ClickType.RIGHT) {
                    OrderGui.open(player, 0, "", currentOrderSort);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
                } else {
                    player.closeInventory();
                    searchMode.put(player.getUniqueId(), "ORDER_SEARCH:" + currentOrderSort.name());
                    player.sendMessage(ColorUtils.format("&#00d4ff&lORDER &#444444» &#aaaaaaSchreibe deinen &#ffea00Suchbegriff &#aaaaaa in den Chat."));
                    player.sendMessage(ColorUtils.format("&#555555(Tippe 'cancel' zum Abbrechen)"));
                }
            } else if (event.getRawSlot() == 48 && displayName.contains("SORTIERUNG")) {
                int nextIdx = (currentOrderSort.ordinal() + 1) % OrderGui.SortType.values().length;
                // Unlike the auction house sort button, this one keeps the current page.
                OrderGui.open(player, currentPage, currentFilter, OrderGui.SortType.values()[nextIdx]);
            } else if (displayName.contains("Nächste Seite")) OrderGui.open(player, currentPage + 1, currentFilter, currentOrderSort);
            else if (displayName.contains("Vorherige Seite")) { if (currentPage > 0) OrderGui.open(player, currentPage - 1, currentFilter, currentOrderSort); }
            else if (displayName.contains("AKTUALISIEREN")) OrderGui.open(player, currentPage, currentFilter, currentOrderSort);
            else if (displayName.contains("MEIN TRESOR")) OrderTresorGui.open(player, 0);
            else if (displayName.contains("ZURÜCK ZUM AH")) AHGui.openAH(player, 0, "", AHGui.SortType.NEUESTE);
            else {
                NamespacedKey key = new NamespacedKey(FischCraftAuction.getInstance(), "order_id");
                String idStr = clicked.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
                if (idStr != null) {
                    OrderRequest order = FischCraftAuction.getInstance().getOrderManager().getOrder(UUID.fromString(idStr));
                    if (order == null) {
                        player.sendMessage(FischCraftAuction.getInstance().getMsg("OrderNotFound", true));
                        OrderGui.open(player, currentPage, currentFilter, currentOrderSort);
                        return;
                    }
                    // Clicking your own order cancels it; anyone else's order opens the delivery
                    // window for it.
                    if (order.getRequester().equals(player.getUniqueId())) {
                        FischCraftAuction.getInstance().getOrderManager().cancelOrder(player, order);
                        OrderGui.open(player, currentPage, currentFilter, currentOrderSort);
                    } else {
                        OrderDepositGui.open(player, order);
                    }
                }
            }
        }
        else if (title.contains("Kauf bestätigen?")) {
            event.setCancelled(true);
            if(clicked == null || !clicked.hasItemMeta()) return;
            // Only the green confirm button carries the buy_id tag; the red one returns to the
            // auction house on page 0.
            if (clicked.getType() == Material.LIME_CONCRETE) {
                NamespacedKey key = new NamespacedKey(FischCraftAuction.getInstance(), "buy_id");
                String idStr = clicked.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
                if (idStr != null) {
                    UUID auctionId = UUID.fromString(idStr);
                    // Fetched again by id, so a listing that was bought or cancelled while this
                    // window was open reports ItemNotFound.
                    AuctionItem ai = FischCraftAuction.getInstance().getAuctionManager().getItem(auctionId);
                    if (ai == null) {
                        player.sendMessage(FischCraftAuction.getInstance().getMsg("ItemNotFound", false));
                        player.closeInventory();
                        return;
                    }
                    double price = ai.getPrice();
                    // The balance is checked first. If pay still returns false, nothing further
                    // happens and the window stays open.
                    if (EcoBridge.hasEnough(player, price)) {
                        if (EcoBridge.pay(player, price)) {
                            EcoBridge.addMoney(ai.getSeller(), price);
                            // The listing is removed only after the buyer's payment succeeded and
                            // the seller was credited.
                            FischCraftAuction.getInstance().getAuctionManager().removeAuction(ai);
                            // With no empty slot, the bought item goes to the buyer's vault
                            // instead of being dropped.
                            if (player.getInventory().firstEmpty() == -1) {
                                player.sendMessage(FischCraftAuction.getInstance().getMsg("InventoryFullVault", false));
                                FischCraftAuction.getInstance().getAuctionManager().addToTresor(player.getUniqueId(), ai.getItemStack());
                            } else {
                                player.getInventory().addItem(ai.getItemStack());
                            }
                            player.sendMessage(FischCraftAuction.getInstance().getMsg("BuySuccess", false).replace("%price%", AHGui.formatValue(price)));
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
                            player.closeInventory();
                        }
                    } else {
                        player.sendMessage(FischCraftAuction.getInstance().getMsg("NotEnoughMoney", false).replace("%price%", AHGui.formatValue(price)));
                        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                    }
                }
            } else if (clicked.getType() == Material.RED_CONCRETE) AHGui.openAH(player, 0, "", AHGui.SortType.NEUESTE);
        }
    }

    /**
     * Runs first, at lowest priority, and cancels the message and empties its recipient list, so a
     * search term or price typed for a pending mode is not shown to other players.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onChatBlocker(AsyncPlayerChatEvent event) {
        Player p = event.getPlayer();
        if (searchMode.containsKey(p.getUniqueId())) {
            event.setCancelled(true);
            event.getRecipients().clear();
        }
    }

    /**
     * Runs at monitor priority with ignoreCancelled left false, so it still receives the message
     * cancelled by onChatBlocker. It runs on the asynchronous chat thread, which is why every GUI
     * opening below is scheduled back onto the main thread.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onChat(AsyncPlayerChatEvent event) {
        Player p = event.getPlayer();
        String mode = searchMode.get(p.getUniqueId());
        if (mode == null) return;
        String msg = event.getMessage().trim();
        // The mode is removed before validation, so an invalid entry or cancel ends the step and
        // the player has to start again; only a valid amount sets a follow-up mode.
        searchMode.remove(p.getUniqueId());
        if (msg.equalsIgnoreCase("cancel")) {
            p.sendMessage(ColorUtils.format("&#ff5555Vorgang abgebrochen."));
            return;
        }
        if (mode.startsWith("ORDER_AMOUNT:")) {
            // Example: 2,5k becomes 2500. The result is cast to int when stored, so 1.9 becomes 1.
            double amount = parseSmartNumber(msg);
            if (amount < 1 || amount > 1000000) {
                p.sendMessage(ColorUtils.format("&#ff5555Ungültige Menge! Bitte nutze eine Zahl zwischen 1 und 1.000.000."));
                return;
            }
            String matName = mode.split(":")[1];
            // The mode changes to ORDER_PRICE_PER_ITEM:<material>:<amount>, for example
            // ORDER_PRICE_PER_ITEM:DIAMOND:64, and the next chat message is read as the price.
            searchMode.put(p.getUniqueId(), "ORDER_PRICE_PER_ITEM:" + matName + ":" + (int) amount);
            p.sendMessage(ColorUtils.format("&#444444&m---------------------------------"));
            p.sendMessage(ColorUtils.format("&#00d4ff&lORDER &#444444» &#aaaaaaBitte gib nun den gewünschten &#55ff55Preis pro Stück &#aaaaaaein."));
            p.sendMessage(ColorUtils.format("&#555555(Tippe z.B. 50, 2.5k, oder 'cancel')"));
            p.sendMessage(ColorUtils.format("&#444444&m---------------------------------"));
            return;
        }
        if (mode.startsWith("ORDER_PRICE_PER_ITEM:")) {
            double pricePerItem = parseSmartNumber(msg);
            // Zero passes this check; only negative values are rejected, including the -1 returned
            // for unparseable text.
            if (pricePerItem < 0) {
                p.sendMessage(ColorUtils.format("&#ff5555Ungültiger Preis!"));
                return;
            }
            try {
                String[] parts = mode.split(":");
                Material mat = Material.matchMaterial(parts[1]);
                int amount = Integer.parseInt(parts[2]);
                // Example: 1,000,000 items at 1t each gives 1e18, which exceeds the 1e17 limit and
                // is refused.
                double totalValue = amount * pricePerItem;
                if (!Double.isFinite(totalValue) || totalValue > 1e17) {
                    p.sendMessage(ColorUtils.format("&#ff5555Der Gesamtwert des Auftrags ist zu hoch!"));
                    return;
                }
                Bukkit.getScheduler().runTask(FischCraftAuction.getInstance(), () -> {
                    ItemStack displayItem = new ItemStack(mat, 1);
                    OrderCreateGui.open(p, displayItem, amount, pricePerItem);
                });
            } catch (Exception e) {
                p.sendMessage(ColorUtils.format("&#ff5555Ein Fehler ist aufgetreten. Bitte versuche es erneut."));
            }
            return;
        }
        if (mode.startsWith("AH_SEARCH:")) {
            AHGui.SortType sort;
            // An unknown sort name falls back to NEUESTE instead of failing.
            try { sort = AHGui.SortType.valueOf(mode.split(":")[1]); } catch (Exception e) { sort = AHGui.SortType.NEUESTE; }
            final AHGui.SortType finalSort = sort;
            Bukkit.getScheduler().runTask(FischCraftAuction.getInstance(), () -> AHGui.openAH(p, 0, msg, finalSort));
        } else if (mode.startsWith("ORDER_SEARCH:")) {
            OrderGui.SortType sort;
            try { sort = OrderGui.SortType.valueOf(mode.split(":")[1]); } catch (Exception e) { sort = OrderGui.SortType.NEUESTE; }
            final OrderGui.SortType finalSort = sort;
            Bukkit.getScheduler().runTask(FischCraftAuction.getInstance(), () -> OrderGui.open(p, 0, msg, finalSort));
        } else if (mode.equals("WAITING")) {
            Bukkit.getScheduler().runTask(FischCraftAuction.getInstance(), () -> AHGui.openAH(p, 0, msg, AHGui.SortType.NEUESTE));
        }
    }

    private void openSignSearch(Player player) {
        searchMode.put(player.getUniqueId(), "SIGN_SEARCH");
        player.sendMessage(FischCraftAuction.getInstance().getMsg("SearchPrompt", false));
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        String title = event.getView().getTitle();
        // Drags are blocked in every plugin window, the delivery window included, so items can
        // only be placed there by clicking.
        if (title.contains("Tresor") || title.contains("AHTresor") || title.contains("AH") ||
                title.contains("Auktionshaus") || title.contains("Einliefern:") ||
                title.contains("Aufträge") || title.contains("Kauf bestätigen") || title.contains("Auftrag")) {
            event.setCancelled(true);
        }
    }

    private double parseSmartNumber(String input) {
        // Commas count as decimal points, so 2,5 and 2.5 give the same value.
        input = input.toLowerCase().replace(",", ".").trim();
        double multiplier = 1;
        // Only one trailing suffix is removed: 3m gives 3,000,000 and 1.5b gives 1,500,000,000.
        if (input.endsWith("k")) { multiplier = 1000; input = input.substring(0, input.length() - 1); }
        else if (input.endsWith("m")) { multiplier = 1000000; input = input.substring(0, input.length() - 1); }
        else if (input.endsWith("b")) { multiplier = 1000000000; input = input.substring(0, input.length() - 1); }
        else if (input.endsWith("t")) { multiplier = 1000000000000.0; input = input.substring(0, input.length() - 1); }
        else if (input.endsWith("q")) { multiplier = 1e15; input = input.substring(0, input.length() - 1); }
        // Any text that still fails to parse yields -1, which both callers reject as below their
        // minimum.
        try { return Double.parseDouble(input) * multiplier; } catch (NumberFormatException e) { return -1; }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        String title = event.getView().getTitle();

        // Wir prüfen auf "Einliefern:"
        if (title.contains("Einliefern:")) {
            // Returns whatever is still in the 27 deposit slots, such as an over-delivery or items
            // of the wrong material. addItem returns what did not fit, and that is dropped at the
            // player's feet.
            Player player = (Player) event.getPlayer();
            Inventory inv = event.getInventory();

            // Nur die Items der 27 Slots (im Top-Inventory)
            for (int i = 0; i < 27; i++) {
                ItemStack is = inv.getItem(i);
                if (is != null && is.getType() != Material.AIR) {
                    // 1. Versuchen ins Inventar zu legen
                    player.getInventory().addItem(is).values().forEach(remaining -> {
                        // 2. Was nicht passt -> Droppen
                        player.getWorld().dropItemNaturally(player.getLocation(), remaining);
                    });
                }
            }
            // Empties the slots after their contents were handed back, so the same stacks do not
            // stay in the window.
            inv.clear();
        }
    }

    /**
     * Turns the one-based page in the title into the zero-based index the GUIs use: a title ending
     * in Seite: 3 gives 2, and a missing or unparseable number gives page 0.
     */
    private int extractPage(String title) {
        try {
            if (!title.contains("Seite:")) return 0;
            String pageNum = title.split("Seite:")[1].trim();
            return Integer.parseInt(pageNum) - 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the filter text stored on a button item; a missing item, missing meta or missing tag
     * each give the empty filter.
     */
    private String extractFilter(ItemStack item) {
        if (item != null && item.hasItemMeta()) {
            NamespacedKey key = new NamespacedKey(FischCraftAuction.getInstance(), "filter");
            return item.getItemMeta().getPersistentDataContainer().getOrDefault(key, PersistentDataType.STRING, "");
        }
        return "";
    }

    /**
     * Reads the sort name tagged on the auction house sort button; a missing tag, or a name that
     * is not a SortType constant, falls back to NEUESTE.
     */
    private AHGui.SortType extractSort(ItemStack item) {
        if (item != null && item.hasItemMeta()) {
            NamespacedKey key = new NamespacedKey(FischCraftAuction.getInstance(), "sort");
            String sortStr = item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
            try { return sortStr != null ? AHGui.SortType.valueOf(sortStr) : AHGui.SortType.NEUESTE; }
            catch(Exception e) { return AHGui.SortType.NEUESTE; }
        }
        return AHGui.SortType.NEUESTE;
    }

    /**
     * Works like extractSort but for the order list, using the order_sort tag and OrderGui's own
     * sort types.
     */
    private OrderGui.SortType extractOrderSort(ItemStack item) {
        if (item != null && item.hasItemMeta()) {
            NamespacedKey key = new NamespacedKey(FischCraftAuction.getInstance(), "order_sort");
            String sortStr = item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
            try { return sortStr != null ? OrderGui.SortType.valueOf(sortStr) : OrderGui.SortType.NEUESTE; }
            catch(Exception e) { return OrderGui.SortType.NEUESTE; }
        }
        return OrderGui.SortType.NEUESTE;
    }
}
