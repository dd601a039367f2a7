// Stand-in for the in-app billing inventory (see IabHelper): it owns nothing.
package net.pelsania.candylabyrinth.utils.billing;

public class Inventory {
    public boolean hasPurchase(String sku) {
        return false;
    }
}
