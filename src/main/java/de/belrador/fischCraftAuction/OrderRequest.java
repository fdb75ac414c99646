/*
 * Holds one buy order: its id, the requester, a one-piece sample of the wanted item, the open
 * amount and the price per piece. Only the amount can change after construction.
 */
package de.belrador.fischCraftAuction;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class OrderRequest {
    private final UUID id;
    private final UUID requester;
    private final ItemStack requestedItem;
    private int amount;
    private final double pricePerPiece;
    private final long timestamp;

    public OrderRequest(UUID id, UUID requester, ItemStack requestedItem, int amount, double pricePerPiece) {
        this.id = id;
        this.requester = requester;
        // The caller's stack is stored as-is, not copied, so the next line also sets the caller's
        // stack to amount 1.
        this.requestedItem = requestedItem;
        this.requestedItem.setAmount(1); // Basis-Item ist immer Stack 1
        this.amount = amount;
        this.pricePerPiece = pricePerPiece;
        // The timestamp is always the moment of construction, because no constructor accepts one.
        this.timestamp = System.currentTimeMillis();
    }
    /**
     * This returns the same value as getTotalReward, based on the remaining amount: 30 pieces at
     * 2.0 give 60.0.
     */
    public double getReward() {
        return this.amount * this.pricePerPiece;
    }

    // Getter
    public UUID getId() { return id; }
    public UUID getRequester() { return requester; }
    public ItemStack getRequestedItem() { return requestedItem; }
    public int getAmount() { return amount; }
    /**
     * There is no range check, so the amount can reach zero or go negative after a delivery.
     */
    public void setAmount(int amount) { this.amount = amount; }
    public double getPricePerPiece() { return pricePerPiece; }
    public double getTotalReward() { return amount * pricePerPiece; }
    public long getTimestamp() { return timestamp; }
}
