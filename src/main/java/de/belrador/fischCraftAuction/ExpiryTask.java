/*
 * Moves every expired listing out of the auction house into its seller's vault and logs each move.
 */
package de.belrador.fischCraftAuction;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.scheduler.BukkitRunnable;

public class ExpiryTask extends BukkitRunnable {
    @Override
    public void run() {
        long now = System.currentTimeMillis();

        // Kopie machen, da während der Iteration Auktionen entfernt werden
        List<AuctionItem> allItems = new ArrayList<>(FischCraftAuction.getInstance().getAuctionManager().getAllItems());

        for (AuctionItem ai : allItems) {
            // A listing counts as expired once now reaches its expiry. removeAuction drops it from
            // memory at once and deletes it from the database asynchronously, and then addToTresor
            // stores the item for the seller.
            if (now >= ai.getExpiry()) {
                // 1. Aus Auktion nehmen
                FischCraftAuction.getInstance().getAuctionManager().removeAuction(ai);

                // 2. In Tresor legen
                FischCraftAuction.getInstance().getAuctionManager().addToTresor(ai.getSeller(), ai.getItemStack());

                FischCraftAuction.getInstance().getLogger().info("Item von " + ai.getSeller() + " ist abgelaufen und im Tresor.");
            }
        }
    }
}
