/*
 * Persists auctions, orders and vault items as SQLite rows, with each ItemStack stored as a
 * Bukkit-serialized BLOB built by toBytes and read back by fromBytes. The constructor opens the
 * one connection and creates the three tables. Every synchronized method then shares that
 * connection, and close releases it. All writes pass through update, which binds parameters in
 * order and logs failures instead of throwing. Each loader returns whatever rows it read before an
 * error.
 */
package de.belrador.fischCraftAuction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * SQLite-Speicher für Auktionen, Aufträge und beide Tresore ("AH" und "ORDER") in database.db im
 * Plugin-Ordner. Die Methoden kommen aus Async-Tasks und vom Main-Thread, daher synchronized.
 */
public class DataHandler {
    /**
     * Supplies the data folder, the logger and the namespace for the vault_id key.
     */
    private final FischCraftAuction plugin;
    /**
     * Stays null when opening fails; close checks for that.
     */
    private Connection connection;

    public DataHandler(FischCraftAuction plugin) {
        this.plugin = plugin;
        try {
            // SQLite creates the database file but not its parent folder, so the folder must exist
            // before connecting.
            plugin.getDataFolder().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db").getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                // IF NOT EXISTS keeps the rows of earlier runs, so the three tables are created
                // once and then reused.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS auctions (id TEXT PRIMARY KEY, seller TEXT, item BLOB, price REAL, expiry INTEGER)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS orders (id TEXT PRIMARY KEY, requester TEXT, item BLOB, amount INTEGER, price REAL)");
                // The autoincrement id of each vault row is what getTresorItems stamps as vault_id
                // and what the removal methods delete by.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS tresor (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, type TEXT, item BLOB)");
            }
        } catch (SQLException e) {
            // Only logged: the plugin keeps running without a connection.
            plugin.getLogger().severe("Datenbank konnte nicht geöffnet werden: " + e.getMessage());
        }
    }

    public synchronized void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Datenbank konnte nicht geschlossen werden: " + e.getMessage());
        }
    }

    // --- AUKTIONEN ---

    // In der Reihenfolge, in der sie eingestellt wurden
    public synchronized List<AuctionItem> loadAllAuctions() {
        List<AuctionItem> list = new ArrayList<>();
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT id, seller, item, price, expiry FROM auctions ORDER BY rowid")) {
            while (rs.next()) {
                list.add(new AuctionItem(UUID.fromString(rs.getString(1)), UUID.fromString(rs.getString(2)),
                        fromBytes(rs.getBytes(3)), rs.getDouble(4), rs.getLong(5)));
            }
        } catch (SQLException | IOException | ClassNotFoundException e) {
            // Rows decoded before the failure stay in the returned list.
            plugin.getLogger().warning("Auktionen konnten nicht geladen werden: " + e.getMessage());
        }
        return list;
    }

    public synchronized void saveAuction(AuctionItem ai) {
        // Writing an existing id replaces the whole row.
        update("INSERT OR REPLACE INTO auctions (id, seller, item, price, expiry) VALUES (?, ?, ?, ?, ?)",
                ai.getId().toString(), ai.getSeller().toString(), toBytes(ai.getItemStack()), ai.getPrice(), ai.getExpiry());
    }

    public synchronized void deleteAuction(String id) {
        update("DELETE FROM auctions WHERE id = ?", id);
    }

    // --- AUFTRÄGE ---

    public synchronized List<OrderRequest> loadAllOrders() {
        List<OrderRequest> list = new ArrayList<>();
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT id, requester, item, amount, price FROM orders ORDER BY rowid")) {
            while (rs.next()) {
                list.add(new OrderRequest(UUID.fromString(rs.getString(1)), UUID.fromString(rs.getString(2)),
                        fromBytes(rs.getBytes(3)), rs.getInt(4), rs.getDouble(5)));
            }
        } catch (SQLException | IOException | ClassNotFoundException e) {
            plugin.getLogger().warning("Aufträge konnten nicht geladen werden: " + e.getMessage());
        }
        return list;
    }

    // Neu oder nach einer Lieferung: ein bestehender Auftrag behält seine Zeile und damit seinen Platz
    public synchronized void saveOrder(OrderRequest order) {
        // On an existing id only amount changes; requester, item and price keep their first
        // values. Example: an order for 150 saved again after 64 were delivered keeps its row, now
        // with amount 86.
        update("INSERT INTO orders (id, requester, item, amount, price) VALUES (?, ?, ?, ?, ?) ON CONFLICT(id) DO UPDATE SET amount = excluded.amount",
                order.getId().toString(), order.getRequester().toString(), toBytes(order.getRequestedItem()), order.getAmount(), order.getPricePerPiece());
    }

    public synchronized void deleteOrder(String id) {
        update("DELETE FROM orders WHERE id = ?", id);
    }

    // --- TRESOR ---

    public synchronized void addItemToTresor(UUID uuid, ItemStack item, String type) {
        update("INSERT INTO tresor (uuid, type, item) VALUES (?, ?, ?)", uuid.toString(), type, toBytes(item));
    }

    // Jedes Item trägt seine Zeilen-ID als "vault_id", damit GUIListener genau diese Zeile löscht
    public synchronized List<ItemStack> getTresorItems(UUID uuid, String type) {
        List<ItemStack> items = new ArrayList<>();
        NamespacedKey idKey = new NamespacedKey(plugin, "vault_id");
        // ORDER BY id returns a player's vault items of one type oldest first.
        try (PreparedStatement ps = connection.prepareStatement("SELECT id, item FROM tresor WHERE uuid = ? AND type = ? ORDER BY id")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, type);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ItemStack item = fromBytes(rs.getBytes(2));
                    ItemMeta meta = item.getItemMeta();
                    // Stamping the row id changes the item's meta, so its serialized bytes no
                    // longer equal the stored BLOB; removeFromTresor therefore deletes such items
                    // by this id.
                    meta.getPersistentDataContainer().set(idKey, PersistentDataType.INTEGER, rs.getInt(1));
                    item.setItemMeta(meta);
                    items.add(item);
                }
            }
        } catch (SQLException | IOException | ClassNotFoundException e) {
            plugin.getLogger().warning("Tresor konnte nicht geladen werden: " + e.getMessage());
        }
        return items;
    }

    public synchronized void removeFromTresorById(int id) {
        update("DELETE FROM tresor WHERE id = ?", id);
    }

    // Ein Item aus getTresorItems über seine vault_id, sonst das erste gleiche gespeicherte Item
    public synchronized void removeFromTresor(UUID uuid, ItemStack item, String type) {
        // The key is built with the same name as in getTresorItems, so this lookup finds the
        // stamped id.
        Integer id = item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "vault_id"), PersistentDataType.INTEGER);
        if (id != null) {
            // Requiring uuid and type as well means an id only deletes a row in this player's
            // vault of this type.
            update("DELETE FROM tresor WHERE id = ? AND uuid = ? AND type = ?", id, uuid.toString(), type);
        } else {
            // Without a stamp, the item must serialize to exactly the stored bytes. LIMIT 1
            // removes one row even when several identical items are stored.
            update("DELETE FROM tresor WHERE id = (SELECT id FROM tresor WHERE uuid = ? AND type = ? AND item = ? LIMIT 1)", uuid.toString(), type, toBytes(item));
        }
    }

    private void update(String sql, Object... values) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1, so values[0] binds to the first question mark.
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        } catch (SQLException e) {
            // Callers get no signal that a write failed; the error only reaches the log.
            plugin.getLogger().warning("Datenbankfehler: " + e.getMessage());
        }
    }

    private byte[] toBytes(ItemStack item) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeObject(item);
        } catch (IOException e) {
            // Thrown unchecked out of the calling save method, before update runs any SQL.
            throw new IllegalStateException("Item konnte nicht gespeichert werden", e);
        }
        // Read after the try block, so closing the object stream has already flushed its buffered
        // data into bytes.
        return bytes.toByteArray();
    }

    private ItemStack fromBytes(byte[] data) throws IOException, ClassNotFoundException {
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(data))) {
            // Deserializes the single object written by toBytes.
            return (ItemStack) in.readObject();
        }
    }
}
