/*
 * Holds one in-app product: an id, a display name, a store sku, the LevelInfo entries tied to it
 * and a purchased flag that starts false and changes only through setPurchased.
 */
package net.pelsania.candylabyrinth.manager.dataElement;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-app product from the catalogue and the levels it unlocks once purchased.
 */
public class Purchase {
    private int id;
    private String name;
    private String sku;
    /**
     * Starts empty; getLevels returns this same list, so callers' changes show up here.
     */
    private List<LevelInfo> levels = new ArrayList<LevelInfo>();
    private boolean purchased = false;

    public Purchase(int id, String name, String sku) {
        this.id = id;
        this.name = name;
        this.sku = sku;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public List<LevelInfo> getLevels() {
        return levels;
    }

    public void setLevels(List<LevelInfo> levels) {
        this.levels = levels;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
