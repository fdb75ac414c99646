/*
 * Handles the /ah command for players. With no arguments it opens the auction browser. "search"
 * opens the browser filtered, and "sell" lists the main-hand item at a parsed price. "tresor"
 * opens the vault, and every other first argument falls through to the admin branch. Selling
 * builds an AuctionItem, hands it to the auction manager, which saves it, and only then empties
 * the hand. Prices pass through parseSmartNumber, which turns shorthand such as 2.5k into a plain
 * number.
 */
package de.belrador.fischCraftAuction;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AHCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders get no reply. Returning true keeps Bukkit from
        // printing the usage text.
        if (!(sender instanceof Player)) return true;
        Player player = (Player) sender;
        FischCraftAuction plugin = FischCraftAuction.getInstance();

        if (args.length == 0) {
            AHGui.openAH(player, 0, "", AHGui.SortType.NEUESTE);
            return true;
        }

        if (args[0].equalsIgnoreCase("search")) {
            if (args.length < 2) {
                player.sendMessage(plugin.getMsg("SearchUsage", false));
                return true;
            }

            // Rejoins every word after "search" with single spaces, so "/ah search gold ingot"
            // filters on "gold ingot".
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                sb.append(args[i]).append(" ");
            }
            String search = sb.toString().trim();

            AHGui.openAH(player, 0, search, AHGui.SortType.NEUESTE);
            return true;
        }

        if (args[0].equalsIgnoreCase("sell")) {
            if (!player.hasPermission("system.ah.sell")) {
                player.sendMessage(plugin.getMsg("NoPermission", false));
                return true;
            }

            if (args.length < 2) {
                player.sendMessage(plugin.getMsg("SellUsage", false));
                return true;
            }

            ItemStack itemInHand = player.getInventory().getItemInMainHand();
            if (itemInHand == null || itemInHand.getType() == Material.AIR) {
                player.sendMessage(plugin.getMsg("NoItemInHand", false));
                return true;
            }

            // parseSmartNumber returns -1 for anything it cannot read. The price <= 0 check below
            // rejects that, along with zero, NaN, infinities and values above 1e20.
            double price = parseSmartNumber(args[1]);
            if (!Double.isFinite(price) || price <= 0 || price > 1e20) {
                player.sendMessage(plugin.getMsg("InvalidPrice", false));
                return true;
            }

            if (itemInHand.getType().name().contains("COMMAND_BLOCK") || itemInHand.getType() == Material.BARRIER) {
                player.sendMessage("§cDieses Item darf nicht verkauft werden!");
                return true;
            }

            // The stored listing holds a clone of the hand item, and the hand is emptied only
            // after addAuction has saved the listing.
            AuctionItem ai = new AuctionItem(UUID.randomUUID(), player.getUniqueId(), itemInHand.clone(), price);
            plugin.getAuctionManager().addAuction(ai);
            player.getInventory().setItemInMainHand(null);

            String msg = plugin.getMsg("Sold", false).replace("%price%", AHGui.formatValue(price));
            player.sendMessage(msg);
            return true;
        }

        if (args[0].equalsIgnoreCase("tresor")) {
            TresorGui.open(player);
            return true;
        }

        // Reached for any first argument other than search, sell and tresor. The reload runs
        // whenever the second argument is "reload" and the player has the admin permission. It
        // reloads the config and refills both managers from the database. Otherwise the admin help
        // is shown.
        if (args.length > 1 && args[1].equalsIgnoreCase("reload")) {
            if (!player.hasPermission("system.ah.admin")) {
                player.sendMessage(plugin.getMsg("NoPermission", false));
                return true;
            }
            plugin.reloadConfig();
            plugin.getAuctionManager().reloadFromDatabase();
            plugin.getOrderManager().reloadFromDatabase();
            player.sendMessage(plugin.getMsg("Reload", false));
        } else {
            player.sendMessage("§8§m      §r §6§lAH ADMIN §8§m      ");
            player.sendMessage("§e/ah admin reload §7- Config & DB-Cache neu laden");
            player.sendMessage("§8§m                        ");
        }
        return true;
    }

    /**
     * Commas count as decimal points, and one trailing k, m, b, t or q multiplies by a thousand up
     * to a quadrillion. For example "1,5m" becomes "1.5m", then 1.5 * 1,000,000 = 1,500,000. Empty
     * input, a bare suffix, unparsable text, infinities and negative results all give -1.
     */
    private double parseSmartNumber(String input) {
        if (input == null || input.isEmpty()) return -1;
        input = input.toLowerCase().replace(",", ".").trim();
        double multiplier = 1;
        char lastChar = input.charAt(input.length() - 1);

        switch (lastChar) {
            case 'k': multiplier = 1_000; break;
            case 'm': multiplier = 1_000_000; break;
            case 'b': multiplier = 1_000_000_000; break;
            case 't': multiplier = 1_000_000_000_000.0; break;
            case 'q': multiplier = 1_000_000_000_000_000.0; break;
        }

        // Only a recognized suffix is cut off. Any other final character stays in the text handed
        // to parseDouble.
        if (multiplier > 1) {
            input = input.substring(0, input.length() - 1).trim();
        }

        try {
            if (input.isEmpty()) return -1;
            double value = Double.parseDouble(input);
            if (!Double.isFinite(value)) return -1;

            double finalPrice = value * multiplier;
            if (!Double.isFinite(finalPrice) || finalPrice < 0) return -1;

            return finalPrice;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
