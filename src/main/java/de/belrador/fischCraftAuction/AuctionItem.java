/*
 * Holds one listing: its id, seller, the listed item, its price and its expiry time in epoch
 * milliseconds, all fixed at construction. It does not override equals, so two instances match
 * only by identity.
 */
package de.belrador.fischCraftAuction;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class AuctionItem {
    private final UUID id;
    private final UUID seller;
    private final ItemStack itemStack;
    private final double price;
    private final long expiry;

    public AuctionItem(UUID id, UUID seller, ItemStack itemStack, double price) {
        this.id = id;
        this.seller = seller;
        this.itemStack = itemStack;
        this.price = price;
        // New listings expire 48 h after creation: 48 * 60 * 60 * 1000 = 172,800,000 ms.
        this.expiry = System.currentTimeMillis() + (48 * 60 * 60 * 1000L);
    }

    /**
     * Takes the expiry as given instead of computing it from the current time.
     */
    public AuctionItem(UUID id, UUID seller, ItemStack itemStack, double price, long expiry) {
        this.id = id;
        this.seller = seller;
        this.itemStack = itemStack;
        this.price = price;
        this.expiry = expiry;
    }

    public UUID getId() { return id; }
    public UUID getSeller() { return seller; }
    public ItemStack getItemStack() { return itemStack; }
    public double getPrice() { return price; }
    public long getExpiry() { return expiry; }

    public String getRemainingTime() {
        // For example, 5,400,000 ms left gives 1 h and 30 min, shown as "1h 30m". Under an hour
        // only minutes show, and zero or less shows as expired.
        long diff = expiry - System.currentTimeMillis();
        if (diff <= 0) return "§cAbgelaufen";
        long hours = diff / (1000 * 60 * 60);
        long minutes = (diff % (1000 * 60 * 60)) / (1000 * 60);
        if (hours > 0) return "§e" + hours + "h " + minutes + "m";
        return "§e" + minutes + "m";
    }
}
