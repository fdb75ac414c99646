/*
 * Suggests /ah subcommands for the first argument and a fixed hint for the second after sell,
 * admin or search. Only entries that start with the typed text, ignoring case, are kept, and the
 * result is returned sorted.
 */
package de.belrador.fischCraftAuction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

public class AHTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            List<String> suggestions = Arrays.asList("sell", "admin", "tresor", "search");
            // Typing "s" keeps "sell" and "search", and an empty argument keeps all four.
            StringUtil.copyPartialMatches(args[0], suggestions, completions);
        }
        else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("sell")) {
                List<String> suggestions = Arrays.asList("100", "500", "1000", "5000");
                StringUtil.copyPartialMatches(args[1], suggestions, completions);
            } else if (args[0].equalsIgnoreCase("admin")) {
                List<String> suggestions = Collections.singletonList("reload");
                StringUtil.copyPartialMatches(args[1], suggestions, completions);
            } else if (args[0].equalsIgnoreCase("search")) {
                // "<Begriff>" is only a hint, offered while the typed text still matches its
                // start. Argument positions past the second get an empty list.
                List<String> suggestions = Collections.singletonList("<Begriff>");
                StringUtil.copyPartialMatches(args[1], suggestions, completions);
            }
        }

        Collections.sort(completions);
        return completions;
    }
}
