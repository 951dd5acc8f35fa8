// Stand-in for the outside payment SDK that the order screen pays through. It answers unpaid;
// only a test's own call to setPaid can make it answer paid. The app never calls setPaid.
package billing;

public final class Checkout {

    private static volatile boolean paid;

    private Checkout() {
    }

    /**
     * Asks to pay for a product; true only when it was paid.
     */
    public static boolean pay(String productId, double price) {
        return paid;
    }

    /**
     * For tests only: what pay answers from now on.
     */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
