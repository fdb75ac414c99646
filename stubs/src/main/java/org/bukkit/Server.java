// Stand-in for the Minecraft server (org.bukkit.Server): no world, network or game, only what the
// plug-in calls. It loads the plug-in named by the plugin.yml on the class path, keeps the players,
// turns commands, chat and inventory clicks into the plug-in's calls and events, and runs the
// scheduler tick by tick. Vault, PlayerPoints and CoinsEngine are installed as stand-ins.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import su.nightexpress.coinsengine.api.CoinsEngineAPI;

public class Server {
    static {
        // The log is printed as "[Logger] message", a level other than INFO before the message.
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String name = r.getLoggerName() == null || r.getLoggerName().isEmpty() ? "" : "[" + r.getLoggerName() + "] ";
                System.out.println(name + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage());
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    private final File folder;
    /** The names of all players who have joined, kept across restarts like a server's user cache. */
    private final Path usercache;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private Map<?, ?> permissions = Map.of();
    private JavaPlugin plugin;
    /** Receives what a console shows: messages, opened inventories, completions. Silent unless set. */
    public Consumer<String> out = line -> {};

    public Server(File folder) {
        this.folder = folder;
        usercache = new File(folder, "usercache.txt").toPath();
        try {
            if (Files.exists(usercache)) Files.readAllLines(usercache).forEach(n -> players.put(n, new Player(this, n)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bukkit.setServer(this);
        pluginManager.addPlugin(() -> "Vault");
        servicesManager.register(Economy.class, new MemoryEconomy());
        PlayerPoints.load();
        CoinsEngineAPI.load();
    }

    /** Loads the plug-in that plugin.yml names, registers its commands and enables it. */
    public JavaPlugin start() throws ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<?, ?> desc;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            desc = new Yaml().load(in);
        } catch (IOException e) {
            throw new IllegalStateException("plugin.yml", e);
        }
        permissions = section(desc, "permissions");
        String name = (String) desc.get("name");
        plugin = (JavaPlugin) Class.forName((String) desc.get("main"), true, loader).getDeclaredConstructor().newInstance();
        Map<String, Command> commands = new LinkedHashMap<>();
        section(desc, "commands").forEach((cmd, info) -> {
            Object usage = info instanceof Map<?, ?> m ? m.get("usage") : null;
            commands.put((String) cmd, new Command(usage == null ? "/<command>" : usage.toString()));
        });
        plugin.init(name, new File(folder, "plugins/" + name), commands);
        plugin.getLogger().info("Enabling " + name + " v" + desc.get("version"));
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + name, t);
        }
        return plugin;
    }

    /** Lets the running async tasks finish, then disables the plug-in. */
    public void stop() {
        scheduler.awaitAsync();
        if (plugin != null) {
            plugin.getLogger().info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
        scheduler.shutdown();
        try {
            Files.write(usercache, players.keySet());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<?, ?> section(Map<?, ?> map, String key) {
        return map.get(key) instanceof Map<?, ?> m ? m : Map.of();
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public ServicesManager getServicesManager() { return servicesManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public World getWorld() { return world; }

    /** A permission's default from plugin.yml: true, false, op or not op; undeclared ones are op only. */
    public boolean permissionDefault(String permission, boolean op) {
        Object set = section(permissions, permission).get("default");
        String def = set == null ? "op" : set.toString();
        return def.equals("true") || (def.equals("op") && op) || (def.equals("not op") && !op);
    }

    /** The player of that name joins (again), with the same UUID each time. */
    public Player join(String name) {
        Player player = players.computeIfAbsent(name, n -> new Player(this, n));
        if (!player.isOnline()) {
            player.setOnline(true);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }
        return player;
    }

    /** A player who has joined, by name; null if none. */
    public Player getPlayer(String name) { return players.get(name); }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.isOnline() && p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        OfflinePlayer known = players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
        return known != null ? known : new OfflinePlayer(id, null);
    }

    /** Runs a command line such as "/ah sell 100" as the player typed it. */
    public void dispatch(Player player, String line) {
        String[] words = line.substring(1).split(" ");
        Command command = plugin == null ? null : plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            player.sendMessage("Unknown command.");
            return;
        }
        try {
            command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", t);
            player.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
    }

    /** The completions of a partly typed command line, as the player's tab key asks for them. */
    public List<String> tabComplete(Player player, String line) {
        String[] words = line.substring(1).split(" ", -1);
        Command command = plugin == null ? null : plugin.getCommand(words[0].toLowerCase());
        List<String> result = command == null ? List.of()
                : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        out.accept("[" + player.getName() + "] tab: " + String.join(", ", result));
        return result;
    }

    /** The player chats; the event runs off the main thread, and a line not cancelled reaches everyone. */
    public void chat(Player player, String text) {
        List<Player> online = players.values().stream().filter(Player::isOnline).toList();
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new HashSet<>(online));
        scheduler.runTaskAsynchronously(null, () -> {
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                for (Player p : event.getRecipients()) p.sendMessage("<" + player.getName() + "> " + event.getMessage());
            }
        });
        scheduler.awaitAsync();
    }

    /**
     * A click on a raw slot of the player's open view: the top inventory's slots first, then the
     * player's 36. A shift click that no handler cancelled moves the stack to the other inventory.
     */
    public void click(Player player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        int topSize = top == null ? 0 : top.getSize();
        Inventory clicked = rawSlot < topSize ? top : player.getInventory();
        int slot = rawSlot < topSize ? rawSlot : rawSlot - topSize;
        if (rawSlot < 0 || slot >= clicked.getSize()) throw new IllegalArgumentException("no slot " + rawSlot);
        ItemStack current = clicked.getItem(slot);
        InventoryAction action = current == null ? InventoryAction.NOTHING
                : click.isShiftClick() ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : click == ClickType.RIGHT ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, clicked, slot, click, action);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && action == InventoryAction.MOVE_TO_OTHER_INVENTORY && top != null && clicked.getItem(slot) != null) {
            ItemStack moving = clicked.getItem(slot);
            clicked.setItem(slot, null);
            for (ItemStack rest : (clicked == top ? player.getInventory() : top).addItem(moving).values()) clicked.setItem(slot, rest);
        }
    }

    /** Prints the player's open view, and with own set, the player's inventory under its raw slots. */
    public void show(Player player, String what, boolean own) {
        InventoryView view = player.getOpenInventory();
        out.accept("[" + player.getName() + "] " + what + ": " + strip(view.getTitle()));
        int topSize = 0;
        if (view.getTopInventory() != null) {
            topSize = view.getTopInventory().getSize();
            list(view.getTopInventory(), 0);
        }
        if (own) {
            out.accept("[" + player.getName() + "] inventory:");
            list(player.getInventory(), topSize);
        }
    }

    private void list(Inventory inventory, int offset) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName() && strip(meta.getDisplayName()).isBlank()) continue;
            StringBuilder line = new StringBuilder("  " + (i + offset) + ": " + item.getType() + " x" + item.getAmount());
            if (meta.hasDisplayName()) line.append(" ").append(strip(meta.getDisplayName()));
            List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
            for (String l : lore) line.append(" | ").append(strip(l));
            out.accept(line.toString());
        }
    }

    /** Text without its colour and format codes. */
    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }
}
