/*
 * Moves money through PlayerPoints, which stores whole points. The API handle is fetched once at
 * construction and reused. When it is null, balances read as zero and payments and deposits do
 * nothing. Money amounts become integer points before any change.
 */
package de.belrador.fischCraftAuction.economy;

import java.util.UUID;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.entity.Player;

public class PlayerPointsProvider implements MoneyProvider {

    private final PlayerPointsAPI ppAPI;

    public PlayerPointsProvider() {
        this.ppAPI = PlayerPoints.getInstance().getAPI();
    }

    @Override
    public String getName() {
        return "PlayerPoints";
    }

    @Override
    public double getBalance(UUID uuid) {
        // Null handle means zero balance, so hasEnough is true only for amounts of zero or less.
        if (ppAPI == null) return 0.0;
        return ppAPI.look(uuid);
    }

    @Override
    public boolean hasEnough(Player player, double amount) {
        return getBalance(player.getUniqueId()) >= amount;
    }

    @Override
    public boolean pay(Player player, double amount) {
        if (amount <= 0) return false;
        if (ppAPI == null) return false;

        // Points are whole numbers; fractional amounts are rounded up
        int pts = (int) Math.ceil(amount);
        // The rounded count is checked, not the raw amount, so pay fails before take is attempted.
        if (ppAPI.look(player.getUniqueId()) < pts) return false;

        // The result reported by PlayerPoints decides success.
        return ppAPI.take(player.getUniqueId(), pts);
    }

    @Override
    public void addMoney(UUID uuid, double amount) {
        if (amount <= 0) return;
        if (ppAPI == null) return;

        // Points are whole numbers; fractional amounts are rounded up
        int pts = (int) Math.ceil(amount);
        ppAPI.give(uuid, pts);
    }
}
