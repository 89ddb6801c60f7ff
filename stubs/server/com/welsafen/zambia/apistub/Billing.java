/*
 * Stand-in for the operator's billing side (card, web-page and mobile-money payments), which can't
 * be had. A payment is created PENDING; only a test's own in-process Java call, markPaid (or
 * markFailed), settles it. No HTTP call of the API stand-in can.
 */
package com.welsafen.zambia.apistub;

import java.util.LinkedHashMap;
import java.util.Map;

public class Billing {

    public static final String PENDING = "PENDING";
    public static final String PAID = "PAID";
    public static final String FAILED = "FAILED";

    public static class Transaction {
        /** Numeric text, since some screens read the id as a number. */
        public final String id;
        public final long userId;
        public final String description;
        public final double amount;
        public String status = PENDING;
        private final Runnable onPaid;

        Transaction(String id, long userId, String description, double amount, Runnable onPaid) {
            this.id = id;
            this.userId = userId;
            this.description = description;
            this.amount = amount;
            this.onPaid = onPaid;
        }
    }

    private static final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private static int next;

    /** A new PENDING payment; onPaid (may be null) runs when a test marks it paid. */
    public static Transaction create(long userId, String description, double amount, Runnable onPaid) {
        synchronized (ApiServer.class) {
            Transaction t = new Transaction(String.valueOf(next++), userId, description, amount, onPaid);
            transactions.put(t.id, t);
            return t;
        }
    }

    /** The transaction, or null. */
    public static Transaction get(String id) {
        synchronized (ApiServer.class) {
            return transactions.get(id);
        }
    }

    /** The newest transaction, or null: tests find here the id that the app was handed. */
    public static Transaction last() {
        synchronized (ApiServer.class) {
            Transaction last = null;
            for (Transaction t : transactions.values()) last = t;
            return last;
        }
    }

    /** For tests only: settles a PENDING payment as paid and runs its onPaid. */
    public static void markPaid(String id) {
        synchronized (ApiServer.class) {
            settle(id, PAID);
            Runnable onPaid = transactions.get(id).onPaid;
            if (onPaid != null) onPaid.run();
        }
    }

    /** For tests only: settles a PENDING payment as failed. */
    public static void markFailed(String id) {
        synchronized (ApiServer.class) {
            settle(id, FAILED);
        }
    }

    private static void settle(String id, String status) {
        Transaction t = transactions.get(id);
        if (t == null || !PENDING.equals(t.status)) {
            throw new IllegalStateException("No pending transaction " + id);
        }
        t.status = status;
    }

    static void reset() {
        transactions.clear();
        next = 7001;
    }
}
