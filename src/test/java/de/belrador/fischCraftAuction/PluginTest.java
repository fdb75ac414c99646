package de.belrador.fischCraftAuction;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import su.nightexpress.coinsengine.api.CoinsEngineAPI;

/** Runs the plug-in on the stand-in server, in a fresh folder for each test; one tick passes after each action. */
abstract class PluginTest {
    @TempDir
    Path dir;
    Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir.toFile());
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() throws Exception {
        stop();
        start();
    }

    File dataFile(String name) {
        return new File(dir.toFile(), "plugins/FischCraftAuction/" + name);
    }

    Player join(String name) {
        Player p = server.join(name);
        tick(1);
        return p;
    }

    void run(Player p, String line) {
        server.dispatch(p, line);
        tick(1);
    }

    void say(Player p, String text) {
        server.chat(p, text);
        tick(1);
    }

    void click(Player p, int rawSlot) {
        click(p, rawSlot, ClickType.LEFT);
    }

    void click(Player p, int rawSlot, ClickType type) {
        server.click(p, rawSlot, type);
        tick(1);
    }

    void tick(long ticks) {
        server.getScheduler().tick(ticks);
    }

    /** Gives the item into the next free slot; the first one given lands in the main hand. */
    void give(Player p, org.bukkit.Material type, int amount) {
        p.getInventory().addItem(new ItemStack(type, amount));
    }

    void money(Player p, double amount) {
        CoinsEngineAPI.addBalance(p.getUniqueId(), CoinsEngineAPI.getCurrency("money"), amount);
    }

    double balance(Player p) {
        return CoinsEngineAPI.getBalance(p.getUniqueId(), CoinsEngineAPI.getCurrency("money"));
    }

    String last(Player p) {
        List<String> messages = p.getMessages();
        return messages.isEmpty() ? "" : Server.strip(messages.get(messages.size() - 1));
    }

    String title(Player p) {
        return Server.strip(p.getOpenInventory().getTitle());
    }

    ItemStack top(Player p, int slot) {
        return p.getOpenInventory().getTopInventory().getItem(slot);
    }

    /** The lore of the item in a top slot, as one line without colour codes. */
    String lore(Player p, int slot) {
        return Server.strip(String.join(" | ", top(p, slot).getItemMeta().getLore()));
    }

    /** The player sells the item in the main hand. */
    void sell(Player p, org.bukkit.Material type, int amount, String price) {
        p.getInventory().setItemInMainHand(new ItemStack(type, amount));
        run(p, "/ah sell " + price);
    }
}
