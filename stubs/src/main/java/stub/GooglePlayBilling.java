package stub;

import android.content.Intent;

/**
 * Stand-in for Google Play billing: the intent of the store's purchase screen for a SKU and an
 * order. No store answers it here, so nothing is ever paid; only a caller that hands RESULT_OK back
 * itself sees a paid purchase.
 */
public class GooglePlayBilling {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    public static Intent purchaseIntent(String sku, String orderId) {
        return new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("orderId", orderId);
    }
}
