// Stand-in for a player on the server (org.bukkit.entity.Player): name, UUID, a 36-slot inventory
// whose slot 0 is the main hand, the screen they have open, permissions and the messages received.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements CommandSender {
    private final Server server;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private InventoryView view;
    private boolean online;
    private boolean op;

    /** The UUID follows from the name, as on a server in offline mode. */
    public Player(Server server, String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.out.accept("[" + getName() + "] " + Server.strip(message));
    }

    /** Every message received, with its colour codes. */
    public List<String> getMessages() { return messages; }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : server.permissionDefault(permission, op);
    }

    /** Grants or takes away one permission, over its default. */
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    public void setOp(boolean op) { this.op = op; }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    public PlayerInventory getInventory() { return inventory; }

    /** Closes the open screen first, as the client does, then shows the new one. */
    public void openInventory(Inventory inventory) {
        closeInventory();
        view = new InventoryView(this, inventory);
        server.show(this, "opens", false);
    }

    public void closeInventory() {
        if (view == null) return;
        InventoryView closing = view;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (view == closing) view = null;
    }

    /** The open screen; with none open, the player's own inventory view, titled "Crafting". */
    public InventoryView getOpenInventory() { return view != null ? view : new InventoryView(this, null); }

    public Location getLocation() { return new Location(); }

    public World getWorld() { return server.getWorld(); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {}
}
