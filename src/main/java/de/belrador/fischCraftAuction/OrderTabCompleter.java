/*
 * Suggests tab completions for the order command. The first argument completes to "create",
 * "tresor" or "search". The second argument of "create" or "search" completes against "hand" and
 * every item material name in lower case. The third and fourth arguments of "create" get fixed
 * sample amounts and prices.
 */
package de.belrador.fischCraftAuction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

public class OrderTabCompleter implements TabCompleter {

    /**
     * The cache is static, so it is shared by all instances and built once, on the first material
     * completion by either subcommand. "hand" comes first, followed by the lower-case names of
     * item materials other than air.
     */
    private static List<String> materialCache = null;

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Hauptbefehle für /order
            return StringUtil.copyPartialMatches(args[0], Arrays.asList("create", "tresor", "search"), new ArrayList<>());
        }

        if (args[0].equalsIgnoreCase("create")) {
            if (args.length == 2) {
                // Material-Vorschlag
                if (materialCache == null) {
                    materialCache = new ArrayList<>();
                    materialCache.add("hand");
                    for (Material m : Material.values()) {
                        if (m.isItem() && !m.isAir()) materialCache.add(m.name().toLowerCase());
                    }
                }
                // The typed text is lower-cased before matching, so "DIA" still matches "diamond".
                return StringUtil.copyPartialMatches(args[1].toLowerCase(), materialCache, new ArrayList<>());
            } 
            if (args.length == 3) {
                // Menge
                return Arrays.asList("64", "100", "1k", "10k");
            }
            if (args.length == 4) {
                // Stk-Preis
                return Arrays.asList("10", "100", "500.50");
            }
        }

        if (args[0].equalsIgnoreCase("search")) {
            if (args.length == 2) {
                // Auch beim Suchen Material-Vorschlag
                if (materialCache == null) {
                    materialCache = new ArrayList<>();
                    materialCache.add("hand");
                    for (Material m : Material.values()) {
                        if (m.isItem() && !m.isAir()) materialCache.add(m.name().toLowerCase());
                    }
                }
                return StringUtil.copyPartialMatches(args[1].toLowerCase(), materialCache, new ArrayList<>());
            }
        }

        // All other positions return an empty list, so no suggestions appear; Bukkit's fallback to
        // player names happens only when null is returned.
        return completions;
    }
}
