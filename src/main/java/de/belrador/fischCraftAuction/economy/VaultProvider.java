/*
 * Moves money through whatever economy is registered with Vault. The constructor looks up the
 * Economy service once. Each method returns zero, false or does nothing while none was found.
 * isLoaded lets callers test this.
 */
package de.belrador.fischCraftAuction.economy;

import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultProvider implements MoneyProvider {

    private Economy econ = null;

    public VaultProvider() {
        setupEconomy();
    }

    /**
     * Returns false when the Vault plugin is absent or no Economy service is registered, leaving
     * econ null.
     */
    private boolean setupEconomy() {
        if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) return false;

        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;

        econ = rsp.getProvider();
        return econ != null;
    }

    public boolean isLoaded() {
        return econ != null;
    }

    @Override
    public String getName() {
        return "Vault";
    }

    @Override
    public double getBalance(UUID uuid) {
        if (econ == null) return 0.0;
        // Balances and deposits go through an OfflinePlayer, so they work for players who are not
        // online.
        OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
        return econ.getBalance(op);
    }

    @Override
    public boolean hasEnough(Player player, double amount) {
        // Unlike the other providers, a missing economy gives false even for zero amounts.
        if (econ == null) return false;
        return econ.has(player, amount);
    }

    @Override
    public boolean pay(Player player, double amount) {
        if (amount <= 0) return false;
        if (econ == null) return false;
        if (!econ.has(player, amount)) return false;
        // The transaction's success flag, not the earlier check, decides the result.
        return econ.withdrawPlayer(player, amount).transactionSuccess();
    }

    @Override
    public void addMoney(UUID uuid, double amount) {
        // Zero or negative deposits are dropped before reaching the economy.
        if (amount <= 0) return;
        if (econ == null) return;
        OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
        econ.depositPlayer(op, amount);
    }
}
