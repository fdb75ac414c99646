// Stand-in for PlayerPoints' API: whole points per player, in memory.
package org.black_ixx.playerpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new HashMap<>();

    public synchronized int look(UUID player) { return points.getOrDefault(player, 0); }

    public synchronized boolean give(UUID player, int amount) {
        if (amount <= 0) return false;
        points.put(player, look(player) + amount);
        return true;
    }

    /** Refused when the player has fewer points than asked. */
    public synchronized boolean take(UUID player, int amount) {
        if (amount <= 0 || look(player) < amount) return false;
        points.put(player, look(player) - amount);
        return true;
    }
}
