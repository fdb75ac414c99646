/*
 * Starts and stops the auction and order plugin and gives the rest of the code one shared access
 * point to its parts. onEnable picks the economy backend, builds the data handler and the auction
 * and order managers, wires up the /ah and /order commands and the listeners, and starts the
 * recurring expiry task. Other classes reach these objects through the static instance and its
 * getters. Messages are read from the config with an auction or order prefix put in front.
 */
package de.belrador.fischCraftAuction;

import de.belrador.fischCraftAuction.economy.CoinsEngineProvider;
import de.belrador.fischCraftAuction.economy.MoneyProvider;
import de.belrador.fischCraftAuction.economy.PlayerPointsProvider;
import de.belrador.fischCraftAuction.economy.VaultProvider;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class FischCraftAuction extends JavaPlugin {
    private static FischCraftAuction instance;
    private DataHandler dataHandler;
    private AuctionManager auctionManager;
    private OrderManager orderManager;
    private GUIListener guiListener;
    private MoneyProvider moneyProvider;

    @Override
    public void onEnable() {
        // Set first, so that the commands, listeners and task created below can reach the plugin
        // through getInstance() when they run.
        instance = this;
        saveDefaultConfig();

        // Chosen before the data handler and managers are built, so the money provider field is
        // already decided by then.
        setupEconomy();

        this.dataHandler = new DataHandler(this);
        this.auctionManager = new AuctionManager();
        this.orderManager = new OrderManager();

        getCommand("ah").setExecutor(new AHCommand());
        getCommand("ah").setTabCompleter(new AHTabCompleter());
        getCommand("order").setExecutor(new OrderCommand());
        getCommand("order").setTabCompleter(new OrderTabCompleter());

        this.guiListener = new GUIListener();
        getServer().getPluginManager().registerEvents(guiListener, this);
        getServer().getPluginManager().registerEvents(new JoinListener(), this);
        getServer().getPluginManager().registerEvents(new OrderCreateListener(), this);

        // 1200 ticks is one minute at the usual 20 ticks per second. The first run comes after
        // that delay, not at startup.
        new ExpiryTask().runTaskTimer(this, 1200L, 1200L);

        getLogger().info("Auction&Order-System wurde erfolgreich mit SQLite aktiviert!");
    }

    @Override
    public void onDisable() {
        // The null check covers a shutdown that happens before onEnable got as far as creating the
        // handler.
        if (dataHandler != null) {
            dataHandler.close();
        }
        getLogger().info("Auction&Order-System wurde deaktiviert.");
    }

    public String getMsg(String path) {
        // Uses the auction prefix. Order messages call the two-argument form with true.
        return getMsg(path, false);
    }

    /**
     * The '&' and '&#rrggbb' colour codes in the prefix and the message become the server's '§'
     * codes. A missing message key yields a visible placeholder naming the path instead of null.
     */
    public String getMsg(String path, boolean isOrder) {
        // For example, getMsg("NoPermission", true) joins the "Prefix.Order" value, or its
        // default, with the text under "Messages.NoPermission".
        String prefixPath = isOrder ? "Prefix.Order" : "Prefix.AH";
        String defaultPrefix = isOrder ? "&b&lORDER &8» &7" : "&6&lAH &8» &7";
        String prefix = ColorUtils.format(getConfig().getString(prefixPath, defaultPrefix));
        String msg = ColorUtils.format(getConfig().getString("Messages." + path, "§cMessage missing: " + path));
        return prefix + msg;
    }

    public static FischCraftAuction getInstance() { return instance; }
    public DataHandler getDataHandler() { return dataHandler; }
    public AuctionManager getAuctionManager() { return auctionManager; }
    public OrderManager getOrderManager() { return orderManager; }
    public GUIListener getGuiListener() { return guiListener; }
    public MoneyProvider getMoneyProvider() { return moneyProvider; }

    /**
     * Reads money-provider.yml, copying the bundled default on first start, and sets moneyProvider
     * from its "provider" key, compared without regard to case.
     */
    private void setupEconomy() {
        File ecoFile = new File(getDataFolder(), "money-provider.yml");
        if (!ecoFile.exists()) {
            saveResource("money-provider.yml", false);
        }

        YamlConfiguration ecoConfig = YamlConfiguration.loadConfiguration(ecoFile);
        String providerName = ecoConfig.getString("provider", "CoinsEngine");

        if (providerName.equalsIgnoreCase("Vault")) {
            VaultProvider vp = new VaultProvider();
            if (vp.isLoaded()) {
                this.moneyProvider = vp;
                getLogger().info("Using Vault for economy.");
            } else {
                // No provider is assigned on this branch, so moneyProvider keeps its previous
                // value.
                getLogger().severe("Vault is selected but could not be initialized. Check dependencies.");
            }
        } else if (providerName.equalsIgnoreCase("PlayerPoints")) {
            this.moneyProvider = new PlayerPointsProvider();
            getLogger().info("Using PlayerPoints for economy.");
        } else {
            String currency = ecoConfig.getString("currency", "money");
            this.moneyProvider = new CoinsEngineProvider(currency);
            getLogger().info("Using CoinsEngine (" + currency + ") for economy.");
        }
    }
}
