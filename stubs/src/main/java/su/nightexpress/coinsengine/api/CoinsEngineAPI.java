// Stand-in for CoinsEngine's API: one currency, "money", with balances in memory.
package su.nightexpress.coinsengine.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import su.nightexpress.coinsengine.api.currency.Currency;

public final class CoinsEngineAPI {
    private static final Map<String, Currency> currencies = new HashMap<>();
    private static final Map<String, Double> balances = new HashMap<>();

    private CoinsEngineAPI() {}

    /** Installs CoinsEngine afresh, with the currency "money" and no balances. */
    public static synchronized void load() {
        currencies.clear();
        balances.clear();
        currencies.put("money", new Currency("money"));
    }

    /** null when no currency has that id. */
    public static synchronized Currency getCurrency(String id) { return currencies.get(id); }

    public static synchronized double getBalance(UUID player, Currency currency) {
        return balances.getOrDefault(currency.getId() + ":" + player, 0.0);
    }

    public static synchronized void addBalance(UUID player, Currency currency, double amount) {
        balances.put(currency.getId() + ":" + player, getBalance(player, currency) + amount);
    }

    /** The balance does not go below zero. */
    public static synchronized void removeBalance(UUID player, Currency currency, double amount) {
        balances.put(currency.getId() + ":" + player, Math.max(0, getBalance(player, currency) - amount));
    }
}
