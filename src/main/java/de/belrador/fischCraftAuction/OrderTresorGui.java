package de.belrador.fischCraftAuction;

import org.bukkit.entity.Player;

/**
 * Order-Tresor: die gelieferten Items der eigenen Aufträge. "Order" im Titel schickt GUIListener
 * beim Zurück-Knopf zur Auftragsliste.
 */
public class OrderTresorGui {

    public static void open(Player player, int page) {
        TresorGui.open(player, page, "&#2d2d2d» &#00d4ffOrder-Tresor", FischCraftAuction.getInstance().getOrderManager().getOrderTresorItems(player.getUniqueId()));
    }
}
