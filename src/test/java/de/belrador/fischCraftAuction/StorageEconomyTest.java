/*
 * Checks that listings, orders and tresor contents survive a restart, that payments go through the
 * money provider named in money-provider.yml (Vault, PlayerPoints or CoinsEngine), that a missing
 * Vault is logged and payments are refused, and that messages come from config.yml with colour
 * codes turned into section codes. useProvider and buy set up the provider and a single sale that
 * the payment tests share.
 */
package de.belrador.fischCraftAuction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class StorageEconomyTest extends PluginTest {

    void useProvider(String provider, String currency) throws Exception {
        // The file is written before the restart so the plug-in reads the new provider when it
        // enables again.
        Files.writeString(dataFile("money-provider.yml").toPath(), "provider: " + provider + "\ncurrency: " + currency + "\n");
        restart();
    }

    /** alice sells a diamond at the price, bob confirms the purchase. */
    void buy(String price) {
        Player alice = join("alice");
        Player bob = join("bob");
        alice.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND));
        run(alice, "/ah sell " + price);
        run(bob, "/ah");
        // The test relies on raw slot 10 holding the only listing and slot 11 of the next view
        // confirming, so bob pays 100 from the chosen provider.
        click(bob, 10);
        click(bob, 11);
    }

    @Test
    void everythingIsBackAfterRestart() throws Exception {
        Player alice = join("alice");
        Player bob = join("bob");
        money(alice, 1000);
        ItemStack named = new ItemStack(Material.DIAMOND, 2);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("§bFunkelstein");
        meta.setLore(List.of("selten"));
        named.setItemMeta(meta);
        alice.getInventory().setItemInMainHand(named);
        run(alice, "/ah sell 100");
        sell(alice, Material.STONE, 1, "50");
        run(alice, "/ah");
        // The assertions show that this click takes the stone listing back into alice's tresor,
        // leaving one listing.
        click(alice, 10);
        run(alice, "/order create diamond");
        say(alice, "100");
        say(alice, "2");
        // The diamond order is 100 pieces at 2 each and the oak order is 5 at 1, both paid from
        // alice's 1000.
        click(alice, 16);
        run(alice, "/order create oak_log");
        say(alice, "5");
        say(alice, "1");
        click(alice, 16);
        give(bob, Material.DIAMOND, 30);
        run(bob, "/order");
        click(bob, 11);
        // Raw slot 36 is the first slot below the order view, where bob's 30 diamonds sit; slot 31
        // then confirms the delivery.
        click(bob, 36, org.bukkit.event.inventory.ClickType.SHIFT_LEFT);
        click(bob, 31);
        // The expiry is read before the restart so that the exact comparison later shows it is
        // stored, not worked out again on load.
        long expiry = FischCraftAuction.getInstance().getAuctionManager().getAllItems().get(0).getExpiry();

        restart();
        alice = join("alice");
        List<AuctionItem> auctions = FischCraftAuction.getInstance().getAuctionManager().getAllItems();
        assertEquals(1, auctions.size());
        assertEquals(100, auctions.get(0).getPrice());
        assertEquals(expiry, auctions.get(0).getExpiry());
        // isSimilar compares the name and lore but not the amount, so the amount of 2 is checked
        // separately.
        assertTrue(auctions.get(0).getItemStack().isSimilar(named));
        assertEquals(2, auctions.get(0).getItemStack().getAmount());
        List<OrderRequest> orders = FischCraftAuction.getInstance().getOrderManager().getAllOrders();
        assertEquals(Material.DIAMOND, orders.get(0).getRequestedItem().getType());
        // 70 = 100 ordered − 30 delivered by bob.
        assertEquals(70, orders.get(0).getAmount());
        assertEquals(2, orders.get(0).getPricePerPiece());
        assertEquals(Material.OAK_LOG, orders.get(1).getRequestedItem().getType());
        run(alice, "/ah tresor");
        assertEquals(Material.STONE, top(alice, 0).getType());
        run(alice, "/order tresor");
        assertEquals(30, top(alice, 0).getAmount());
    }

    @Test
    void vaultEconomyPays() throws Exception {
        useProvider("Vault", "money");
        Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
        economy.depositPlayer(join("bob"), 150);
        buy("100");
        assertEquals(50, economy.getBalance(server.getPlayer("bob")));
        assertEquals(100, economy.getBalance(server.getPlayer("alice")));
        // Alice's CoinsEngine balance stays 0, so the sale paid only through Vault.
        assertEquals(0, balance(server.getPlayer("alice")));
    }

    @Test
    void playerPointsPayWholePointsRoundedUp() throws Exception {
        useProvider("PlayerPoints", "money");
        PlayerPointsAPI points = PlayerPoints.getInstance().getAPI();
        points.give(join("bob").getUniqueId(), 10);
        // The 4.2 price is charged as 5 whole points: bob goes from 10 to 5 and alice from 0 to 5.
        buy("4.2");
        assertEquals(5, points.look(server.getPlayer("bob").getUniqueId()));
        assertEquals(5, points.look(server.getPlayer("alice").getUniqueId()));
    }

    @Test
    void coinsEngineUsesTheConfiguredCurrency() throws Exception {
        useProvider("CoinsEngine", "gems");
        money(join("bob"), 500);
        buy("100");
        // Bob's 500 are in the "money" currency, but the provider uses "gems", where he has
        // nothing, so the purchase is refused and the 500 stay.
        assertTrue(last(server.getPlayer("bob")).contains("nicht genug Money"));
        assertEquals(500, balance(server.getPlayer("bob")));
    }

    @Test
    void absentVaultLogsAndRefusesPayments() throws Exception {
        // Only the provider is written, with no currency line.
        Files.writeString(dataFile("money-provider.yml").toPath(), "provider: Vault\n");
        stop();
        List<String> log = new ArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord r) { log.add(r.getLevel() + " " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        Logger.getLogger("FischCraftAuction").addHandler(handler);
        // The server is built by hand so Vault can be disabled before start, and the log handler
        // is added first so the SEVERE line written during enable is captured; the @AfterEach stop
        // then stops this server.
        server = new Server(dir.toFile());
        server.getPluginManager().disablePlugin(server.getPluginManager().getPlugin("Vault"));
        server.start();
        Logger.getLogger("FischCraftAuction").removeHandler(handler);
        assertTrue(log.contains("SEVERE Vault is selected but could not be initialized. Check dependencies."));
        Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
        // The Economy registration made when the server is built is still there, so bob holds 1000
        // in Vault and in CoinsEngine; the refused purchase and the refused order, with the Vault
        // balance unchanged, show that neither is used.
        economy.depositPlayer(join("bob"), 1000);
        money(server.getPlayer("bob"), 1000);
        buy("100");
        assertTrue(last(server.getPlayer("bob")).contains("nicht genug Money"));
        run(server.getPlayer("bob"), "/order create stone");
        say(server.getPlayer("bob"), "1");
        say(server.getPlayer("bob"), "1");
        click(server.getPlayer("bob"), 16);
        assertTrue(last(server.getPlayer("bob")).contains("nicht genug Money"));
        assertEquals(1000, economy.getBalance(server.getPlayer("bob")));
    }

    @Test
    void messagesComeFromConfigWithColours() throws Exception {
        Player alice = join("alice");
        // "2.5k" is taken as 2500 and shown as 2.5K; the prefix's & codes arrive as § codes.
        sell(alice, Material.DIAMOND, 1, "2.5k");
        assertEquals("§6§lAH §8» §7§aDein Item wird für §e2.5K Money §aangeboten.", alice.getMessages().get(0));
        String config = Files.readString(dataFile("config.yml").toPath());
        // The replacement needs the default Order prefix text exactly; if it is not found,
        // config.yml stays unchanged and the assertion below fails.
        Files.writeString(dataFile("config.yml").toPath(), config.replace("Order: \"&b&lORDER &8» &7\"", "Order: \"&#00d4ffAufträge » \""));
        restart();
        alice = join("alice");
        run(alice, "/order search");
        // The hex colour &#00d4ff is turned into the §x form with one § code per digit.
        assertEquals("§x§0§0§d§4§f§fAufträge » §cNutze: §e/order search <Begriff>", alice.getMessages().get(0));
    }
}
