/*
 * Static pass-through to the plugin's money provider, which is checked for null on every call.
 * Without a provider, balances read as 0, hasEnough and pay return false so no payment goes
 * through, and addMoney does nothing. Each call fetches the provider afresh from the plugin
 * instance.
 */
package de.belrador.fischCraftAuction;

import java.util.UUID;

import org.bukkit.entity.Player;

public class EcoBridge {
    public static double getBalance(UUID uuid) {
        if (FischCraftAuction.getInstance().getMoneyProvider() == null) return 0;
        return FischCraftAuction.getInstance().getMoneyProvider().getBalance(uuid);
    }

    public static boolean hasEnough(Player p, double amount) {
        if (FischCraftAuction.getInstance().getMoneyProvider() == null) return false;
        return FischCraftAuction.getInstance().getMoneyProvider().hasEnough(p, amount);
    }

    public static boolean pay(Player p, double amount) {
        if (FischCraftAuction.getInstance().getMoneyProvider() == null) return false;
        return FischCraftAuction.getInstance().getMoneyProvider().pay(p, amount);
    }

    public static void addMoney(UUID uuid, double amount) {
        if (FischCraftAuction.getInstance().getMoneyProvider() == null) return;
        FischCraftAuction.getInstance().getMoneyProvider().addMoney(uuid, amount);
    }
}
