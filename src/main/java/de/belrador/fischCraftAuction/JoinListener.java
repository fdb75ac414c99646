/*
 * Tells a joining player how many expired auction items are waiting in their tresor. The lookup
 * runs off the main thread, and the chat notice is scheduled back onto the main thread. Nothing is
 * sent when the list is empty.
 */
package de.belrador.fischCraftAuction;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class JoinListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Prüfung im Hintergrund
        Bukkit.getScheduler().runTaskAsynchronously(FischCraftAuction.getInstance(), () -> {
            // This runs on an async thread, so getTresorItems is called off the server's main
            // thread.
            List<ItemStack> expiredItems = FischCraftAuction.getInstance().getAuctionManager().getTresorItems(player.getUniqueId());

            if (!expiredItems.isEmpty()) {
                // Zurück auf den Main-Thread für die Nachricht
                Bukkit.getScheduler().runTaskLater(FischCraftAuction.getInstance(), () -> {
                    player.sendMessage("§8§m--------------------------------------");
                    player.sendMessage("§6§lAUKTIONSHAUS §8» §eDu hast §6" + expiredItems.size() + " abgelaufene Items!");
                    player.sendMessage("§7Nutze §e/ah tresor§7, um sie abzuholen.");
                    player.sendMessage("§8§m--------------------------------------");
                }, 40L); // 2 Sekunden Verzögerung
            }
        });
    }
}
