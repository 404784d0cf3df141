/*
 * Holds one payment request as six Strings with read-only getters; the amount and date are kept as
 * text and are not parsed here.
 */
package com.telrebex.loveeze.Models;

/**
 * One payment request: payment_option "0" paytm or "1" paypal, status "p" while pending.
 */
public class TransactionModel {
    String id;
    String payment_option;
    String payment_address;
    String amount;
    String date;
    String status;

    /**
     * All parameters are Strings, so callers must keep this order; a swapped pair would still
     * compile.
     */
    public TransactionModel(String id, String payment_option, String payment_address, String amount, String date, String status) {
        this.id = id;
        this.payment_option = payment_option;
        this.payment_address = payment_address;
        this.amount = amount;
        this.date = date;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getPayment_option() {
        return payment_option;
    }

    public String getPayment_address() {
        return payment_address;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
