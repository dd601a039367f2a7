// Stand-in for an in-app billing purchase (see IabHelper).
package net.pelsania.candylabyrinth.utils.billing;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
