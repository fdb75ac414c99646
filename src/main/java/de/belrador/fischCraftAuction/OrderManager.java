/*
 * Keeps the active orders in memory, backed by the plugin's data handler, and handles the money
 * and items that move with them. Creating an order charges the requester amount × price per piece
 * up front. Cancelling refunds the remaining amount's value, and a delivery pays the deliverer per
 * piece and places the items in the requester's "ORDER" vault. A delivery also lowers the order's
 * amount, and the order is removed once that reaches zero or below. The vault methods pass
 * straight through to the data handler with the category "ORDER".
 */
package de.belrador.fischCraftAuction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds the active orders in memory. Saves run at once on the main thread, so an async delete
 * queued later always comes after them; the other database writes run on async tasks, so this
 * list changes before the database does.
 */
public class OrderManager {
    
    /**
     * This list is handed out without copying by getAllOrders, and the order view relies on its
     * insertion order to show the newest orders first.
     */
    private final List<OrderRequest> activeOrders = new ArrayList<>();
    private final FischCraftAuction plugin;

    /**
     * The plugin instance and its data handler must already exist, because orders are loaded
     * during construction.
     */
    public OrderManager() {
        this.plugin = FischCraftAuction.getInstance();
        loadOrdersFromDatabase();
    }

    public void reloadFromDatabase() {
        // Clearing first makes a reload replace the contents instead of appending duplicates.
        activeOrders.clear();
        activeOrders.addAll(plugin.getDataHandler().loadAllOrders());
    }

    // --- TRESOR METHODEN ---

    public void addToOrderTresor(UUID uuid, ItemStack item) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> plugin.getDataHandler().addItemToTresor(uuid, item.clone(), "ORDER"));
    }

    public List<ItemStack> getOrderTresorItems(UUID uuid) {
        // This reads synchronously on the caller's thread, unlike the vault writes around it.
        return plugin.getDataHandler().getTresorItems(uuid, "ORDER");
    }

    public void removeItemFromTresor(UUID uuid, ItemStack item) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> plugin.getDataHandler().removeFromTresor(uuid, item, "ORDER"));
    }

    // --- ORDER LOGIK ---

    public void createOrder(Player requester, Material material, int amount, double pricePerPiece) {
        // An int times a double gives a double: 100 pieces at 2.5 cost 250.0.
        double totalCost = amount * pricePerPiece;

        // Abbuchung mit Fehlerprüfung
        boolean success = EcoBridge.pay(requester, totalCost);
        // If the payment fails, nothing is created or saved and only the message is sent.
        if (!success) {
            // Nutzt "NotEnoughMoney" inkl. Preis-Platzhalter
            String msg = plugin.getMsg("NotEnoughMoney", true).replace("%price%", AHGui.formatValue(totalCost));
            requester.sendMessage(msg);
            return;
        }

        // The fresh one-item stack is reduced to amount 1 by the OrderRequest constructor, and the
        // id is random.
        OrderRequest order = new OrderRequest(
            UUID.randomUUID(), 
            requester.getUniqueId(), 
            new ItemStack(material), 
            amount, 
            pricePerPiece
        );
        
        // Added to memory, so the GUI shows it immediately, and saved before any delete is queued.
        activeOrders.add(order);
        plugin.getDataHandler().saveOrder(order);
        
        // Nutzt "OrderCreated" mit Platzhaltern
        String msg = plugin.getMsg("OrderCreated", true)
                .replace("%amount%", String.valueOf(amount))
                .replace("%item%", material.name());
        requester.sendMessage(msg);
    }

    public void cancelOrder(Player player, OrderRequest order) {
        // The refund uses the current amount, so a partly filled order refunds only what is still
        // open. For example, 100 pieces ordered at 2, with 40 delivered, refund 60 × 2 = 120.
        double refund = order.getAmount() * order.getPricePerPiece();
        
        // A refund of zero or less sends no money and no message, but the order is still removed.
        if (refund > 0) {
            EcoBridge.addMoney(player.getUniqueId(), refund);
            
            // Nutzt "OrderRefund" Key
            String msg = plugin.getMsg("OrderRefund", true).replace("%price%", AHGui.formatValue(refund));
            player.sendMessage(msg);
        }
        
        removeOrder(order);
    }

    public void processDelivery(Player provider, OrderRequest order, int deliveredAmount) {
        // For example, delivering 70 pieces at 1.5 each pays 105.0.
        double payout = deliveredAmount * order.getPricePerPiece();
        
        EcoBridge.addMoney(provider.getUniqueId(), payout);
        
        // Nutzt "DeliveryPayout" Key
        String pMsg = plugin.getMsg("DeliveryPayout", true).replace("%price%", AHGui.formatValue(payout));
        provider.sendMessage(pMsg);
        
        int left = deliveredAmount;
        // The items are split into stacks of at most 64, each queued as its own async vault write:
        // 150 pieces become 64, 64 and 22.
        while (left > 0) {
            ItemStack stack = order.getRequestedItem().clone();
            int toAdd = Math.min(left, 64);
            stack.setAmount(toAdd);
            addToOrderTresor(order.getRequester(), stack);
            left -= toAdd;
        }

        // 100 open minus 70 delivered leaves 30, which is saved. A result of zero or less removes
        // the order.
        int remaining = order.getAmount() - deliveredAmount;
        order.setAmount(remaining);

        if (remaining <= 0) {
            removeOrder(order);
            // The requester is told only if they are online, because getPlayer returns null
            // otherwise.
            Player requester = Bukkit.getPlayer(order.getRequester());
            if (requester != null) {
                // Nutzt "OrderFulfilled" Key
                String rMsg = plugin.getMsg("OrderFulfilled", true).replace("%item%", order.getRequestedItem().getType().name());
                requester.sendMessage(rMsg);
            }
        } else {
            plugin.getDataHandler().saveOrder(order);
        }
    }

    public void removeOrder(OrderRequest order) {
        // OrderRequest does not override equals, so removal matches by identity. The instance
        // passed in must be the one held in this list, for example the one returned by getOrder.
        activeOrders.remove(order);
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> plugin.getDataHandler().deleteOrder(order.getId().toString()));
    }

    private void loadOrdersFromDatabase() {
        activeOrders.addAll(plugin.getDataHandler().loadAllOrders());
    }

    public List<OrderRequest> getAllOrders() { return activeOrders; }
    
    public OrderRequest getOrder(UUID id) {
        // This is a linear scan by id that returns null when no order matches.
        return activeOrders.stream().filter(o -> o.getId().equals(id)).findFirst().orElse(null);
    }
}
