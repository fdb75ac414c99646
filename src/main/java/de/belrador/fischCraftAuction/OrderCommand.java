/*
 * Handles /order. Without arguments it opens the order browser, sorted newest first. The search,
 * tresor and create subcommands each check their own permission on top of the base one. Create
 * does not build an order itself. It puts the player into an amount-entry state in GUIListener's
 * search-mode map, and the rest of the creation flow takes over from there.
 */
package de.belrador.fischCraftAuction;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class OrderCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Nur Spieler können diesen Befehl nutzen.");
            return true;
        }
        Player player = (Player) sender;
        FischCraftAuction plugin = FischCraftAuction.getInstance();

        // The base permission is checked before any subcommand, so the tresor and create
        // permissions only add to it.
        if (!player.hasPermission("fischcraft.order.use")) {
            player.sendMessage(plugin.getMsg("NoPermission", true));
            return true;
        }

        // Sorting starts at NEUESTE on page 0 with an empty query.
        if (args.length == 0) {
            OrderGui.open(player, 0, "", OrderGui.SortType.NEUESTE);
            return true;
        }

        // Unterbefehl: /order search
        if (args[0].equalsIgnoreCase("search")) {
            if (args.length < 2) {
                player.sendMessage(plugin.getMsg("OrderSearchUsage", true));
                return true;
            }
            StringBuilder sb = new StringBuilder();
            // The query is made from every word after "search". For example, "/order search
            // diamond sword" gives the query "diamond sword".
            for (int i = 1; i < args.length; i++) sb.append(args[i]).append(" ");
            String query = sb.toString().trim();
            OrderGui.open(player, 0, query, OrderGui.SortType.NEUESTE);
            return true;
        }

        // Unterbefehl: /order tresor
        if (args[0].equalsIgnoreCase("tresor")) {
            if (!player.hasPermission("fischcraft.order.tresor")) {
                player.sendMessage(plugin.getMsg("NoPermission", true));
                return true;
            }
            OrderTresorGui.open(player, 0);
            return true;
        }

        // Unterbefehl: /order create [Item]
        if (args[0].equalsIgnoreCase("create")) {
            if (!player.hasPermission("fischcraft.order.create")) {
                player.sendMessage(plugin.getMsg("NoPermission", true));
                return true;
            }

            Material material = null;
            // An explicit name other than "hand" is upper-cased and resolved with
            // Material.matchMaterial, which returns null for unknown names. Otherwise the
            // main-hand item type is used.
            if (args.length >= 2 && !args[1].equalsIgnoreCase("hand")) {
                material = Material.matchMaterial(args[1].toUpperCase());
            } else {
                ItemStack handItem = player.getInventory().getItemInMainHand();
                if (handItem != null && handItem.getType() != Material.AIR) {
                    material = handItem.getType();
                }
            }

            // This rejects unknown names, an empty hand and materials that can't exist as items,
            // such as some blocks.
            if (material == null || !material.isItem()) {
                player.sendMessage(ColorUtils.format("&#00d4ff&lORDER &#444444» &#ff5555Bitte nimm ein gültiges Item in die Hand oder nutze &8/order create <Item>&c."));
                return true;
            }

            // The value "ORDER_AMOUNT:<MATERIAL>" marks the player as waiting to type an amount.
            // OrderCreateListener writes the same format when the amount is changed.
            plugin.getGuiListener().getSearchMode().put(player.getUniqueId(), "ORDER_AMOUNT:" + material.name());
            player.sendMessage(ColorUtils.format("&#444444&m---------------------------------"));
            player.sendMessage(ColorUtils.format("&#00d4ff&lORDER &#444444» &#aaaaaaWie viele &#ffea00" + material.name() + " &#aaaaaamöchtest du suchen?"));
            player.sendMessage(ColorUtils.format("&#555555(Tippe z.B. 100, 1k, oder 'cancel' in den Chat)"));
            player.sendMessage(ColorUtils.format("&#444444&m---------------------------------"));
            return true;
        }

        // Returning false for an unknown subcommand makes Bukkit show the command's usage text.
        return false;
    }
}
