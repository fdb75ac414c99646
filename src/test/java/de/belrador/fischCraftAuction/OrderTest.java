/*
 * Exercises the order board end to end. Orders are created through a command, two chat answers and
 * a confirm screen. The tests then cover listing, searching, paging and sorting, delivering into a
 * deliver screen, cancelling with refunds, and taking goods from the order vault. Balances and
 * OrderManager's live order list and order vault back the assertions.
 */
package de.belrador.fischCraftAuction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class OrderTest extends PluginTest {

    /**
     * Read live from OrderManager, so it reflects each create, delivery and cancel.
     */
    List<OrderRequest> orders() {
        return FischCraftAuction.getInstance().getOrderManager().getAllOrders();
    }

    List<ItemStack> orderVault(Player p) {
        return FischCraftAuction.getInstance().getOrderManager().getOrderTresorItems(p.getUniqueId());
    }

    /** /order create, amount and price in chat, then the confirm screen is left open. */
    void create(Player p, String item, String amount, String price) {
        run(p, "/order create " + item);
        say(p, amount);
        say(p, price);
    }

    /** Creates the order and confirms it. */
    void order(Player p, String item, String amount, String price) {
        create(p, item, amount, price);
        click(p, 16);
    }

    /** Opens the order in slot 10 as deliverer and moves the given inventory slots into the screen. */
    void deliver(Player p, int... slots) {
        run(p, "/order");
        click(p, 10);
        // Index 36 + n reaches inventory slot n below the deliver screen. Shift-left moves that
        // stack up, and slot 31 submits.
        for (int slot : slots) click(p, 36 + slot, ClickType.SHIFT_LEFT);
        click(p, 31);
    }

    @Test
    void listShowsOrdersAndNeedsPermission() {
        Player alice = join("alice");
        Player bob = join("bob");
        money(alice, 1000);
        order(alice, "diamond", "100", "2.5");
        run(bob, "/order");
        assertTrue(title(bob).contains("Aufträge"));
        assertEquals(Material.DIAMOND, top(bob, 10).getType());
        assertTrue(lore(bob, 10).contains("Gesucht von: alice"));
        assertTrue(lore(bob, 10).contains("Gesuchte Menge: 100x"));
        assertTrue(lore(bob, 10).contains("Preis pro Stück: 2"));
        assertTrue(lore(bob, 10).contains("Gesamtwert: 250"));
        bob.closeInventory();
        bob.setPermission("fischcraft.order.use", false);
        run(bob, "/order");
        assertTrue(last(bob).contains("ORDER » Dazu hast du keine Rechte."));
        assertEquals("Crafting", title(bob));
    }

    @Test
    void searchFiltersByType() {
        Player alice = join("alice");
        money(alice, 1000);
        order(alice, "diamond", "1", "1");
        order(alice, "stone", "1", "1");
        // dia matches only the diamond order.
        run(alice, "/order search dia");
        assertEquals(Material.DIAMOND, top(alice, 10).getType());
        assertNull(top(alice, 11));
        run(alice, "/order search");
        assertTrue(last(alice).contains("/order search <Begriff>"));
    }

    @Test
    void createAsksAmountAndPriceThenPays() {
        Player alice = join("alice");
        money(alice, 1000);
        give(alice, Material.IRON_INGOT, 1);
        create(alice, "hand", "1k", "0,5");
        assertTrue(title(alice).contains("Auftrag bestätigen"));
        assertTrue(lore(alice, 15).contains("Betrag: 500 Money"));
        assertEquals(1000, balance(alice));
        click(alice, 16);
        assertEquals(500, balance(alice));
        assertTrue(last(alice).contains("Auftrag erstellt: 1000x IRON_INGOT"));
        assertEquals(1000, orders().get(0).getAmount());
        assertEquals(0.5, orders().get(0).getPricePerPiece());
    }

    @Test
    void priceSuffixesInChat() {
        Player alice = join("alice");
        String[] prices = {"2k", "2m", "2b", "2t", "2q"};
        String[] shown = {"2.0K", "2.0M", "2.0B", "2.0T", "2.0Q"};
        for (int i = 0; i < prices.length; i++) {
            create(alice, "diamond", "1", prices[i]);
            assertTrue(lore(alice, 11).contains("Preis pro Stück: " + shown[i]), prices[i]);
        }
    }

    @Test
    void createIsRefused() {
        Player alice = join("alice");
        run(alice, "/order create foo");
        assertTrue(last(alice).contains("gültiges Item"));
        run(alice, "/order create");
        assertTrue(last(alice).contains("gültiges Item"));
        run(alice, "/order create water");
        assertTrue(last(alice).contains("gültiges Item"));
        alice.setPermission("fischcraft.order.create", false);
        run(alice, "/order create diamond");
        assertTrue(last(alice).contains("keine Rechte"));
        alice.setPermission("fischcraft.order.create", true);
        run(alice, "/order create diamond");
        say(alice, "0");
        assertTrue(last(alice).contains("Ungültige Menge"));
        run(alice, "/order create diamond");
        say(alice, "1000001");
        assertTrue(last(alice).contains("Ungültige Menge"));

        // Alice has no money, so 10 at 5 needs 50 and confirming fails.
        order(alice, "diamond", "10", "5");
        assertTrue(last(alice).contains("nicht genug Money! Benötigt: 50"));

        // Slot 11 asks for the amount again, ending with a separator line after the question. The
        // answers 7 and 1 return to the confirm screen, and slot 18 cancels without creating an
        // order.
        create(alice, "diamond", "10", "5");
        click(alice, 11);
        assertTrue(last(alice).contains("-----"));
        assertTrue(Server.strip(alice.getMessages().get(alice.getMessages().size() - 3)).contains("Wie viele DIAMOND"));
        say(alice, "7");
        say(alice, "1");
        assertTrue(lore(alice, 11).contains("Menge: 7"));
        click(alice, 18);
        assertTrue(last(alice).contains("Erstellung abgebrochen"));
        assertTrue(orders().isEmpty());
    }

    @Test
    void cancelRefundsWhatIsStillOpen() {
        Player alice = join("alice");
        Player bob = join("bob");
        money(alice, 1000);
        order(alice, "diamond", "100", "2");
        give(bob, Material.DIAMOND, 40);
        deliver(bob, 0);
        bob.closeInventory();
        run(alice, "/order");
        assertTrue(lore(alice, 10).contains("Klicke zum Abbrechen"));
        click(alice, 10);
        assertTrue(last(alice).contains("120 Money"));
        assertEquals(920, balance(alice));
        assertTrue(orders().isEmpty());
        assertNull(top(alice, 10));
    }

    @Test
    void deliveryPartialThenFull() {
        Player alice = join("alice");
        Player bob = join("bob");
        money(alice, 1000);
        order(alice, "diamond", "150", "1");
        give(bob, Material.STONE, 5);
        give(bob, Material.DIAMOND, 64);
        give(bob, Material.DIAMOND, 100);
        run(bob, "/order");
        click(bob, 10);
        assertTrue(title(bob).contains("Einliefern:"));
        click(bob, 31);
        assertTrue(last(bob).contains("Keine passenden Items"));
        // Stone and 64 diamonds go in, but only the diamonds count. Bob is paid 64 at 1, 86 stay
        // open, and the stone stays in the screen.
        deliver(bob, 0, 1);
        assertTrue(last(bob).contains("64 Items geliefert. Noch gesucht: 86"));
        assertEquals(64, balance(bob));
        assertEquals(86, orders().get(0).getAmount());
        assertEquals(Material.STONE, top(bob, 0).getType());

        // 100 more diamonds cover the 86, so bob reaches 150 and the order closes. 14 diamonds and
        // the stone return to bob, and alice's order vault receives the 150 as stacks of 64, 64
        // and 22.
        for (int slot : new int[] {2, 3}) click(bob, 36 + slot, ClickType.SHIFT_LEFT);
        click(bob, 31);
        assertTrue(bob.getMessages().stream().anyMatch(m -> m.contains("vollständig erfüllt")));
        assertEquals("Crafting", title(bob));
        assertEquals(150, balance(bob));
        assertTrue(orders().isEmpty());
        assertTrue(last(alice).contains("Dein Auftrag für DIAMOND wurde erfüllt"));
        assertEquals(Material.STONE, bob.getInventory().getItem(0).getType());
        assertEquals(14, bob.getInventory().getItem(1).getAmount());
        List<Integer> stacks = orderVault(alice).stream().map(ItemStack::getAmount).sorted().toList();
        assertEquals(List.of(22, 64, 64), stacks);
    }

    @Test
    void listButtons() {
        Player alice = join("alice");
        Player bob = join("bob");
        money(alice, 1000);
        OrderManager manager = FischCraftAuction.getInstance().getOrderManager();
        for (int i = 1; i <= 30; i++) manager.createOrder(alice, Material.DIAMOND, 1, i);
        manager.createOrder(alice, Material.STONE, 1, 50);
        run(bob, "/order");
        click(bob, 53);
        assertTrue(title(bob).endsWith("Seite: 2"));
        click(bob, 45);
        assertTrue(title(bob).endsWith("Seite: 1"));
        click(bob, 48);
        assertTrue(lore(bob, 48).contains("Höchste Belohnung"));
        assertEquals(Material.STONE, top(bob, 10).getType());
        click(bob, 53);
        assertTrue(lore(bob, 10).contains("Preis pro Stück: 3"));
        click(bob, 51);
        assertTrue(title(bob).endsWith("Seite: 2"));
        assertTrue(lore(bob, 48).contains("Höchste Belohnung"));
        click(bob, 46);
        say(bob, "stone");
        assertEquals(Material.STONE, top(bob, 10).getType());
        assertNull(top(bob, 11));
        click(bob, 46, ClickType.RIGHT);
        assertNotNull(top(bob, 11));
        click(bob, 49);
        assertTrue(title(bob).contains("Order-Tresor"));
        click(bob, 49);
        assertTrue(title(bob).contains("Aufträge"));
        click(bob, 52);
        assertTrue(title(bob).contains("Auktionshaus"));
    }

    @Test
    void vaultPickupAndBack() {
        Player alice = join("alice");
        Player bob = join("bob");
        money(alice, 1000);
        order(alice, "diamond", "10", "1");
        give(bob, Material.DIAMOND, 10);
        deliver(bob, 0);
        alice.setPermission("fischcraft.order.tresor", false);
        run(alice, "/order tresor");
        assertTrue(last(alice).contains("keine Rechte"));
        alice.setPermission("fischcraft.order.tresor", true);
        run(alice, "/order tresor");
        assertTrue(title(alice).contains("Order-Tresor"));
        click(alice, 0);
        assertTrue(last(alice).startsWith("ORDER » Du hast das Item aus dem Tresor genommen."));
        assertEquals(10, alice.getInventory().getItem(0).getAmount());
        assertTrue(orderVault(alice).isEmpty());
        click(alice, 49);
        assertTrue(title(alice).contains("Aufträge"));
    }

    @Test
    void tabCompletion() {
        Player alice = join("alice");
        assertEquals(List.of("create", "tresor", "search"), server.tabComplete(alice, "/order "));
        assertEquals(List.of("diamond"), server.tabComplete(alice, "/order create DIA"));
        assertEquals(List.of("hand"), server.tabComplete(alice, "/order create ha"));
        assertEquals(List.of("64", "100", "1k", "10k"), server.tabComplete(alice, "/order create diamond "));
        assertEquals(List.of("stone"), server.tabComplete(alice, "/order search st"));
    }
}
