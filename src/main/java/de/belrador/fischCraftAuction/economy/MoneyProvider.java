/*
 * Common contract for currency backends: balance by UUID, affordability, withdrawal from an online
 * player, deposit by UUID.
 */
package de.belrador.fischCraftAuction.economy;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface MoneyProvider {

    String getName();

    double getBalance(UUID uuid);

    boolean hasEnough(Player player, double amount);

    boolean pay(Player player, double amount);

    void addMoney(UUID uuid, double amount);
}
