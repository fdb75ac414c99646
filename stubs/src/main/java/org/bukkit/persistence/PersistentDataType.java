// Stand-in for Bukkit's PersistentDataType: the three types the plug-in stores.
package org.bukkit.persistence;

/**
 * A final class here; Bukkit's is an interface.
 */
public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Double, Double> DOUBLE = new PersistentDataType<>(Double.class);

    final Class<C> type;

    private PersistentDataType(Class<C> type) { this.type = type; }
}
