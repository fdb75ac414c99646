// Stand-in for the PlayerPoints plug-in: its instance and API, loaded by the stand-in server.
package org.black_ixx.playerpoints;

public class PlayerPoints {
    private static PlayerPoints instance;
    private final PlayerPointsAPI api = new PlayerPointsAPI();

    /** Installs a fresh PlayerPoints with no points. */
    public static void load() { instance = new PlayerPoints(); }

    public static PlayerPoints getInstance() { return instance; }

    public PlayerPointsAPI getAPI() { return api; }
}
