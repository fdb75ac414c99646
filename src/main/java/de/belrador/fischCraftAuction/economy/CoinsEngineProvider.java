/*
 * Moves money through one named CoinsEngine currency: reads balances, checks affordability,
 * withdraws from an online player and deposits by UUID. Every operation resolves the currency
 * fresh, and an unknown currency makes reads return zero and changes do nothing.
 */
package de.belrador.fischCraftAuction.economy;

import java.util.UUID;

import org.bukkit.entity.Player;

import su.nightexpress.coinsengine.api.CoinsEngineAPI;
import su.nightexpress.coinsengine.api.currency.Currency;

public class CoinsEngineProvider implements MoneyProvider {

    /**
     * Currency name given at construction and resolved by name on every call, so nothing is cached
     * here.
     */
    private final String currencyName;

    public CoinsEngineProvider(String currencyName) {
        this.currencyName = currencyName;
    }

    private Currency getCurrency() {
        return CoinsEngineAPI.getCurrency(currencyName);
    }

    @Override
    public String getName() {
        return "CoinsEngine";
    }

    @Override
    public double getBalance(UUID uuid) {
        Currency c = getCurrency();
        // An unresolvable currency reads as a zero balance, so hasEnough then passes only for
        // amounts of zero or less.
        if (c == null) return 0.0;
        return CoinsEngineAPI.getBalance(uuid, c);
    }

    @Override
    public boolean hasEnough(Player player, double amount) {
        return getBalance(player.getUniqueId()) >= amount;
    }

    @Override
    public boolean pay(Player player, double amount) {
        if (amount <= 0) return false;
        Currency c = getCurrency();
        if (c == null) return false;
        // The balance is checked before removing, so pay refuses rather than overdraws.
        if (getBalance(player.getUniqueId()) < amount) return false;
        CoinsEngineAPI.removeBalance(player.getUniqueId(), c, amount);
        return true;
    }

    @Override
    public void addMoney(UUID uuid, double amount) {
        // Zero or negative deposits are ignored silently.
        if (amount <= 0) return;
        Currency c = getCurrency();
        if (c == null) return;
        CoinsEngineAPI.addBalance(uuid, c, amount);
    }
}
