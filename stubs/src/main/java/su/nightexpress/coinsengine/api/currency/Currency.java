// Stand-in for a CoinsEngine currency: known by its id.
package su.nightexpress.coinsengine.api.currency;

public class Currency {
    private final String id;

    public Currency(String id) { this.id = id; }

    public String getId() { return id; }
}
