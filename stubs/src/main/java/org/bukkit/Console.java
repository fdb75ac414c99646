// The stand-in server's console: starts a Server in the folder given as argument (default
// "server"), then reads one action a line from standard input until "stop" or the end of input.
// After each action one tick passes. The actions:
//   join <name> · op <name> · give <name> <MATERIAL> [amount] · money <name> [amount] · wait <ticks> · stop
//   <name> /<command line> · <name> tab /<command line> · <name> say <text>
//   <name> click <raw slot> [left|right|shift_left|shift_right] · <name> close · <name> inv
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;

import su.nightexpress.coinsengine.api.CoinsEngineAPI;
import su.nightexpress.coinsengine.api.currency.Currency;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"));
        server.out = System.out::println;
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            line = line.stripLeading();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println("? " + e);
            }
            server.getScheduler().tick(1);
        }
        server.stop();
    }

    private static void run(Server server, String line) {
        String[] w = line.split(" ");
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "op" -> player(server, w[1]).setOp(true);
            case "give" -> player(server, w[1]).getInventory().addItem(
                    new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "money" -> money(server, player(server, w[1]), w.length > 2 ? Double.parseDouble(w[2]) : 0);
            case "wait" -> server.getScheduler().tick(Long.parseLong(w[1]));
            default -> {
                Player p = player(server, w[0]);
                String rest = line.substring(w[0].length()).trim();
                if (rest.startsWith("/")) server.dispatch(p, rest);
                else if (rest.startsWith("tab /")) server.tabComplete(p, line.substring(line.indexOf("tab /") + 4));
                else if (rest.startsWith("say ")) server.chat(p, rest.substring(4));
                else if (w.length > 2 && w[1].equals("click")) server.click(p, Integer.parseInt(w[2]),
                        w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
                else if (rest.equals("close")) p.closeInventory();
                else if (rest.equals("inv")) server.show(p, "view", true);
                else throw new IllegalArgumentException("unknown action");
            }
        }
    }

    private static Player player(Server server, String name) {
        Player p = server.getPlayer(name);
        if (p == null || !p.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** Credits the amount in each stand-in economy, then prints the balances. */
    private static void money(Server server, Player p, double amount) {
        RegisteredServiceProvider<Economy> vault = server.getServicesManager().getRegistration(Economy.class);
        Currency money = CoinsEngineAPI.getCurrency("money");
        if (amount > 0) {
            if (vault != null) vault.getProvider().depositPlayer(p, amount);
            PlayerPoints.getInstance().getAPI().give(p.getUniqueId(), (int) amount);
            CoinsEngineAPI.addBalance(p.getUniqueId(), money, amount);
        }
        System.out.println("[money] " + p.getName() + ": Vault " + (vault == null ? "-" : vault.getProvider().getBalance(p))
                + ", PlayerPoints " + PlayerPoints.getInstance().getAPI().look(p.getUniqueId())
                + ", CoinsEngine " + CoinsEngineAPI.getBalance(p.getUniqueId(), money));
    }
}
