/*
 * Handles clicks on the order-creation summary, which it recognises by a title substring. Every
 * click in such a view is cancelled. The clicked item's material picks the action: the lime pane
 * publishes the order with the amount and price stored on it, the paper sends the player back to
 * typing an amount, and the barrier aborts. The material always comes from the preview item in
 * slot 13.
 */
package de.belrador.fischCraftAuction;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class OrderCreateListener implements Listener {

    @EventHandler
    public void onOrderCreateClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        // Matching on part of the title also catches a view titled "Auftrag erstellen". The
        // fulfilment screen, titled "Auftrag erfüllen?", does not match.
        if (!title.contains("Auftrag bestätigen") && !title.contains("Auftrag erstellen")) return;
        // The click is cancelled before any other check, so items can't be taken out. This covers
        // clicks in the player's own inventory below as well, because it shares the same view.
        event.setCancelled(true);
        Player p = (Player) event.getWhoClicked();
        ItemStack clicked = event.getCurrentItem();
        // The background panes have meta, so clicking them gets past this check and then matches
        // none of the branches below.
        if (clicked == null || clicked.getType() == Material.AIR || !clicked.hasItemMeta()) return;

        // Hole das Item aus der Vorschau (Slot 13)
        ItemStack itemToOrder = event.getInventory().getItem(13);
        if (itemToOrder == null) return;

        if (clicked.getType() == Material.LIME_STAINED_GLASS_PANE) {
            NamespacedKey amountKey = new NamespacedKey(FischCraftAuction.getInstance(), "creation_amount");
            NamespacedKey pppKey = new NamespacedKey(FischCraftAuction.getInstance(), "creation_ppp");

            // Checking for the key means only a lime pane that carries creation data triggers
            // createOrder. The ppp value is unboxed without its own check, so both keys must
            // always be written together.
            if (clicked.getItemMeta().getPersistentDataContainer().has(amountKey, PersistentDataType.INTEGER)) {
                int amount = clicked.getItemMeta().getPersistentDataContainer().get(amountKey, PersistentDataType.INTEGER);
                double ppp = clicked.getItemMeta().getPersistentDataContainer().get(pppKey, PersistentDataType.DOUBLE);

                FischCraftAuction.getInstance().getOrderManager().createOrder(p, itemToOrder.getType(), amount, ppp);
                p.closeInventory();
            }
        } else if (clicked.getType() == Material.PAPER) {
            p.closeInventory();
            p.sendMessage(ColorUtils.format("&#444444&m---------------------------------"));
            p.sendMessage(ColorUtils.format("&#00d4ff&lORDER &#444444» &#aaaaaaWie viele &#ffea00" + itemToOrder.getType().name() + " &#aaaaaamöchtest du suchen?"));
            p.sendMessage(ColorUtils.format("&#555555(Tippe z.B. 100, 1k, oder 'cancel')"));
            p.sendMessage(ColorUtils.format("&#444444&m---------------------------------"));
            FischCraftAuction.getInstance().getGuiListener().getSearchMode().put(p.getUniqueId(), "ORDER_AMOUNT:" + itemToOrder.getType().name());
        } else if (clicked.getType() == Material.BARRIER) {
            p.closeInventory();
            p.sendMessage(ColorUtils.format("&#ff5555Erstellung abgebrochen."));
        }
    }
}
