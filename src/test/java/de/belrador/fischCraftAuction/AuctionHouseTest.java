/*
 * Drives the auction house end to end through chat commands, inventory clicks, typed chat, ticks
 * and restarts. It then checks window titles, slot contents, lore lines, balances, the live
 * auction list and the AH vault. Each test joins its own players and creates its own listings
 * before acting. The helpers auctions and vault read the running plugin's AuctionManager, so
 * assertions see the same list and vault that the commands and clicks change.
 */
package de.belrador.fischCraftAuction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class AuctionHouseTest extends PluginTest {

    /**
     * Looked up on each call, so it reaches whatever instance is current, also after restart.
     */
    AuctionManager auctions() {
        return FischCraftAuction.getInstance().getAuctionManager();
    }

    List<ItemStack> vault(Player p) {
        return auctions().getTresorItems(p.getUniqueId());
    }

    @Test
    void startWritesFilesAndAhOpensNewestFirst() {
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("money-provider.yml").isFile());
        // The database file exists at startup because DataHandler's constructor opens it.
        assertTrue(dataFile("database.db").isFile());
        Player alice = join("alice");
        sell(alice, Material.DIAMOND, 3, "100");
        sell(alice, Material.STONE, 1, "50");
        run(alice, "/ah");
        assertTrue(title(alice).contains("Auktionshaus"));
        assertEquals(Material.STONE, top(alice, 10).getType());
        assertEquals(Material.DIAMOND, top(alice, 11).getType());
        assertTrue(lore(alice, 11).contains("Preis: 100 Money"));
        assertTrue(lore(alice, 11).contains("Verkäufer: alice"));
        assertTrue(lore(alice, 11).contains("Endet in: 47h 59m"));
    }

    @Test
    void searchFiltersByTypeNameOrSeller() {
        Player alice = join("alice");
        Player bob = join("bob");
        ItemStack named = new ItemStack(Material.OAK_LOG);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Glücksholz");
        named.setItemMeta(meta);
        alice.getInventory().setItemInMainHand(named);
        run(alice, "/ah sell 10");
        sell(alice, Material.DIAMOND, 1, "10");
        sell(bob, Material.STONE, 1, "10");
        run(bob, "/ah search dia");
        assertEquals(Material.DIAMOND, top(bob, 10).getType());
        assertNull(top(bob, 11));
        run(bob, "/ah search glücks");
        assertEquals(Material.OAK_LOG, top(bob, 10).getType());
        assertNull(top(bob, 11));
        run(bob, "/ah search BOB");
        assertEquals(Material.STONE, top(bob, 10).getType());
        assertNull(top(bob, 11));
        run(bob, "/ah search");
        // With no term the command replies with its usage instead of searching.
        assertTrue(last(bob).contains("/ah search <Begriff>"));
    }

    @Test
    void sellIsRefused() {
        Player alice = join("alice");
        run(alice, "/ah sell 10");
        assertTrue(last(alice).contains("kein Item in der Hand"));
        give(alice, Material.DIAMOND, 1);
        run(alice, "/ah sell");
        assertTrue(last(alice).contains("/ah sell <Preis>"));
        run(alice, "/ah sell zehn");
        assertTrue(last(alice).contains("Ungültiger Preis"));
        run(alice, "/ah sell -5");
        assertTrue(last(alice).contains("Ungültiger Preis"));
        alice.setPermission("system.ah.sell", false);
        run(alice, "/ah sell 10");
        assertTrue(last(alice).contains("keine Rechte"));
        sell(alice, Material.CHAIN_COMMAND_BLOCK, 1, "10");
        assertTrue(last(alice).contains("keine Rechte"));
        alice.setPermission("system.ah.sell", true);
        sell(alice, Material.CHAIN_COMMAND_BLOCK, 1, "10");
        assertTrue(last(alice).contains("darf nicht verkauft werden"));
        sell(alice, Material.BARRIER, 1, "10");
        assertTrue(last(alice).contains("darf nicht verkauft werden"));
        assertEquals(Material.BARRIER, alice.getInventory().getItemInMainHand().getType());
        assertTrue(auctions().getAllItems().isEmpty());
    }

    @Test
    void priceSuffixesMultiply() {
        Player alice = join("alice");
        String[] prices = {"500", "2.5k", "1M", "3b", "2t", "1,5q"};
        double[] expected = {500, 2500, 1e6, 3e9, 2e12, 1.5e15};
        for (String price : prices) sell(alice, Material.STONE, 1, price);
        for (int i = 0; i < prices.length; i++) assertEquals(expected[i], auctions().getAllItems().get(i).getPrice(), 1e-3);
        assertTrue(last(alice).contains("1.5Q Money"));
        run(alice, "/ah");
        assertTrue(lore(alice, 12).contains("Preis: 3.0B Money (3000000000)"));
    }

    @Test
    void buyPaysSellerAndGivesItem() {
        Player alice = join("alice");
        Player bob = join("bob");
        money(bob, 150);
        sell(alice, Material.DIAMOND, 3, "100");
        run(bob, "/ah");
        click(bob, 10);
        assertTrue(title(bob).contains("Kauf bestätigen?"));
        click(bob, 15);
        assertTrue(title(bob).contains("Auktionshaus"));
        click(bob, 10);
        click(bob, 11);
        assertEquals(50, balance(bob));
        assertEquals(100, balance(alice));
        assertEquals(3, bob.getInventory().getItem(0).getAmount());
        assertTrue(last(bob).contains("Gekauft für 100 Money"));
        assertTrue(auctions().getAllItems().isEmpty());
    }

    @Test
    void buyRefusedOrIntoVault() {
        Player alice = join("alice");
        Player bob = join("bob");
        money(bob, 50);
        sell(alice, Material.DIAMOND, 1, "100");
        run(bob, "/ah");
        click(bob, 10);
        click(bob, 11);
        assertTrue(last(bob).contains("nicht genug Money! Benötigt: 100"));
        assertEquals(50, balance(bob));
        assertEquals(1, auctions().getAllItems().size());

        // money adds to the balance: 50 plus 100 is 150, and the 100 purchase leaves 50. With 36
        // full stone stacks there is no room, so the bought diamond goes into bob's vault.
        money(bob, 100);
        for (int i = 0; i < 36; i++) give(bob, Material.STONE, 64);
        click(bob, 11);
        assertTrue(bob.getMessages().stream().anyMatch(m -> m.contains("Inventar ist voll")));
        assertEquals(Material.DIAMOND, vault(bob).get(0).getType());

        // Alice withdraws the iron between bob opening its confirm screen and confirming, so the
        // purchase is refused and bob keeps 50.
        sell(alice, Material.IRON_INGOT, 1, "10");
        run(bob, "/ah");
        click(bob, 10);
        run(alice, "/ah");
        click(alice, 10);
        click(bob, 11);
        assertTrue(bob.getMessages().get(bob.getMessages().size() - 1).contains("Dieses Angebot gibt es nicht mehr"));
        assertEquals(50, balance(bob));
    }

    @Test
    void ownListingGoesToVault() {
        Player alice = join("alice");
        sell(alice, Material.DIAMOND, 2, "100");
        run(alice, "/ah");
        click(alice, 10);
        assertTrue(alice.getMessages().stream().anyMatch(m -> m.contains("zurückgezogen")));
        assertTrue(auctions().getAllItems().isEmpty());
        assertEquals(2, vault(alice).get(0).getAmount());
    }

    @Test
    void adminShiftRightDeletes() {
        Player alice = join("alice");
        Player bob = join("bob");
        sell(alice, Material.DIAMOND, 1, "100");
        give(bob, Material.STONE, 5);
        run(bob, "/ah");
        click(bob, 54, ClickType.SHIFT_LEFT);
        assertEquals(Material.STONE, bob.getInventory().getItem(0).getType());
        assertNull(top(bob, 11));
        click(bob, 10, ClickType.SHIFT_RIGHT);
        assertEquals(1, auctions().getAllItems().size());
        bob.setOp(true);
        run(bob, "/ah");
        click(bob, 10, ClickType.SHIFT_RIGHT);
        assertTrue(bob.getMessages().stream().anyMatch(m -> m.contains("entfernt")));
        assertTrue(auctions().getAllItems().isEmpty());
        assertEquals(Material.DIAMOND, vault(alice).get(0).getType());
    }

    @Test
    void pagingKeepsFilterAndSort() {
        Player alice = join("alice");
        for (int i = 1; i <= 30; i++) sell(alice, Material.DIAMOND, 1, String.valueOf(i));
        sell(alice, Material.STONE, 1, "1000");
        run(alice, "/ah search diamond");
        click(alice, 50);
        assertTrue(lore(alice, 50).contains("Günstigste"));
        assertTrue(lore(alice, 10).contains("Preis: 1 Money"));
        click(alice, 53);
        assertTrue(title(alice).endsWith("Seite: 2"));
        assertTrue(lore(alice, 48).contains("Filter: diamond"));
        assertTrue(lore(alice, 10).contains("Preis: 29 Money"));
        click(alice, 49);
        assertTrue(title(alice).endsWith("Seite: 2"));
        assertTrue(lore(alice, 11).contains("Preis: 30 Money"));
        click(alice, 45);
        assertTrue(title(alice).endsWith("Seite: 1"));
        assertTrue(lore(alice, 10).contains("Preis: 1 Money"));
        click(alice, 50);
        assertTrue(lore(alice, 10).contains("Preis: 30 Money"));
        click(alice, 50);
        assertTrue(lore(alice, 50).contains("Zuletzt gelistet"));
        assertTrue(lore(alice, 48).contains("Filter: diamond"));
    }

    @Test
    void searchButtonAndMyItems() {
        Player alice = join("alice");
        Player bob = join("bob");
        sell(alice, Material.DIAMOND, 1, "10");
        sell(bob, Material.STONE, 1, "10");
        run(alice, "/ah");
        click(alice, 48);
        assertEquals("Crafting", title(alice));
        say(alice, "cancel");
        assertTrue(last(alice).contains("abgebrochen"));
        assertEquals("Crafting", title(alice));
        run(alice, "/ah");
        click(alice, 48);
        say(alice, "stone");
        assertFalse(bob.getMessages().stream().anyMatch(m -> m.contains("stone")));
        assertEquals(Material.STONE, top(alice, 10).getType());
        assertNull(top(alice, 11));
        click(alice, 48, ClickType.RIGHT);
        assertEquals(Material.STONE, top(alice, 10).getType());
        assertEquals(Material.DIAMOND, top(alice, 11).getType());
        click(alice, 46);
        assertEquals(Material.DIAMOND, top(alice, 10).getType());
        assertNull(top(alice, 11));
        click(alice, 46, ClickType.RIGHT);
        assertTrue(title(alice).contains("Tresor"));
    }

    @Test
    void vaultPickupFullInventoryAndBack() {
        Player alice = join("alice");
        sell(alice, Material.DIAMOND, 2, "100");
        run(alice, "/ah");
        click(alice, 10);
        for (int i = 0; i < 36; i++) give(alice, Material.STONE, 64);
        run(alice, "/ah tresor");
        assertTrue(title(alice).contains("Tresor"));
        click(alice, 0);
        assertTrue(last(alice).contains("Inventar ist voll"));
        assertEquals(Material.DIAMOND, top(alice, 0).getType());
        alice.getInventory().clear();
        click(alice, 0);
        assertTrue(last(alice).contains("aus dem Tresor"));
        assertEquals(2, alice.getInventory().getItem(0).getAmount());
        assertFalse(alice.getInventory().getItem(0).hasItemMeta());
        assertTrue(vault(alice).isEmpty());
        assertNull(top(alice, 0));
        click(alice, 49);
        assertTrue(title(alice).contains("Auktionshaus"));
    }

    @Test
    void expiredListingsMoveToVaultAfter48Hours() {
        Player alice = join("alice");
        sell(alice, Material.STONE, 1, "10");
        long fresh = auctions().getAllItems().get(0).getExpiry() - System.currentTimeMillis();
        assertTrue(Math.abs(fresh - 48 * 3600_000L) < 60_000);
        auctions().addAuction(new AuctionItem(UUID.randomUUID(), alice.getUniqueId(), new ItemStack(Material.DIAMOND), 10, System.currentTimeMillis() - 1));
        tick(1197);
        assertEquals(2, auctions().getAllItems().size());
        tick(1);
        assertEquals(Material.STONE, auctions().getAllItems().get(0).getItemStack().getType());
        assertEquals(1, auctions().getAllItems().size());
        assertEquals(Material.DIAMOND, vault(alice).get(0).getType());
        tick(1);
        assertTrue(last(alice).contains("in deinem Tresor"));
    }

    @Test
    void joinNoticeAfterTwoSeconds() throws Exception {
        Player alice = join("alice");
        sell(alice, Material.DIAMOND, 1, "10");
        run(alice, "/ah");
        click(alice, 10);
        restart();
        alice = server.join("alice");
        Player bob = server.join("bob");
        tick(39);
        assertFalse(alice.getMessages().stream().anyMatch(m -> m.contains("abgelaufene")));
        tick(1);
        assertTrue(alice.getMessages().stream().anyMatch(m -> m.contains("Du hast §61 abgelaufene Items!")));
        assertTrue(bob.getMessages().isEmpty());
    }

    @Test
    void adminHelpAndReload() throws Exception {
        Player alice = join("alice");
        run(alice, "/ah admin");
        assertTrue(last(alice).isBlank());
        assertTrue(alice.getMessages().stream().anyMatch(m -> m.contains("/ah admin reload")));
        String config = Files.readString(dataFile("config.yml").toPath());
        Files.writeString(dataFile("config.yml").toPath(), config.replace("Dein Item wird für", "Angeboten für"));
        auctions().getAllItems().add(new AuctionItem(UUID.randomUUID(), alice.getUniqueId(), new ItemStack(Material.STONE), 1));
        run(alice, "/ah admin reload");
        assertTrue(last(alice).contains("keine Rechte"));
        assertEquals(1, auctions().getAllItems().size());
        alice.setOp(true);
        run(alice, "/ah admin reload");
        assertTrue(last(alice).contains("neu geladen"));
        assertTrue(auctions().getAllItems().isEmpty());
        sell(alice, Material.DIAMOND, 1, "10");
        assertEquals("AH » Angeboten für 10 Money angeboten.", last(alice));
    }

    @Test
    void tabCompletion() {
        Player alice = join("alice");
        assertEquals(List.of("admin", "search", "sell", "tresor"), server.tabComplete(alice, "/ah "));
        assertEquals(List.of("search", "sell"), server.tabComplete(alice, "/ah s"));
        assertEquals(List.of("100", "1000"), server.tabComplete(alice, "/ah sell 1"));
        assertEquals(List.of("reload"), server.tabComplete(alice, "/ah admin "));
        assertEquals(List.of("<Begriff>"), server.tabComplete(alice, "/ah search "));
    }
}
