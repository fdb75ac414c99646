package de.belrador.fischCraftAuction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AuctionHouseTest extends PluginTest {

    @Test
    void startWritesFilesAndAhOpensNewestFirst() {
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("money-provider.yml").isFile());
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
}
