// Stand-in for the in-app billing result (see IabHelper).
package net.pelsania.candylabyrinth.utils.billing;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
