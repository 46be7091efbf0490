/*
 * Holds one checkout in progress as static state: product name, productBid, quantity, price,
 * currency code, and the current and furthest CheckoutStep. setCurrentStep lets the current step
 * move back, while the furthest step only advances. getCurrentStepName reports the display name of
 * the furthest step.
 */
package com.cysario.fly.app.utility;

import android.util.Log;
import android.util.SparseArray;

import java.util.Currency;
import java.util.Locale;

public class TrackingPurchase {

    private static CheckoutStep currentStep;
    private static CheckoutStep furthestStep;
    private static SparseArray<String> stepNames;
    static {
        stepNames = new SparseArray<>();
        stepNames.put(CheckoutStep.CHOOSE.ordinal(), "選擇方案");
        stepNames.put(CheckoutStep.PRODUCT_SPEC.ordinal(), "商品規格");
        stepNames.put(CheckoutStep.PURCHASE_INFO.ordinal(), "購買資訊");
        stepNames.put(CheckoutStep.PAYMENT.ordinal(), "優惠與付款");

        // A default locale without a supported country has no currency, so getInstance throws and
        // currencyCode stays null.
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            currencyCode = currency.toString();
            Log.e("Currency", currency.toString());
        } catch (IllegalArgumentException e) {
            Log.e("Currency", "No currency for default locale " + Locale.getDefault(), e);
        }
    }

    static String productName;
    static String productBid;
    static int quantity;
    static double price;
    static String currencyCode;

    /**
     * Sets the product fields to empty or zero and both steps to NONE; currencyCode is kept.
     */
    static void reset() {
        productName = "";
        productBid = "";
        quantity = 0;
        price = 0.;
        currentStep = furthestStep = CheckoutStep.NONE;
    }

    static {
        currentStep = furthestStep = CheckoutStep.NONE;
        productName = "";
        productBid = "";
        quantity = 0;
        price = 0.;
    }

    public static String describe() {
        return "TrackingPurchase{name:," + productName + ", bid:" + productBid + ", quantity:" + quantity
                + ", price:" + price + ", currentStep:" + currentStep + "}";
    }

    static CheckoutStep getCurrentStep() {
        return currentStep;
    }

    /**
     * NONE has no name, so this returns null before any step is set. After PAYMENT and then
     * CHOOSE, it still gives the PAYMENT name.
     */
    static String getCurrentStepName() {
        return stepNames.get(furthestStep.ordinal());
    }

    static void setCurrentStep(CheckoutStep step) {
        // Compares ordinals, so a step's order in CheckoutStep defines which step counts as
        // further along.
        if (furthestStep.ordinal() < step.ordinal()) {
            furthestStep = step;
        }

        currentStep = step;
    }

    public enum CheckoutStep {
        NONE,
        CHOOSE,
        PRODUCT_SPEC,
        PURCHASE_INFO,
        PAYMENT
    }
}
