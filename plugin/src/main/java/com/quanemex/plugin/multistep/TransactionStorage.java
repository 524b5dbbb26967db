/*
 * A plain HashMap keyed by Account.id: save replaces any account already stored under that id,
 * remove of an absent id does nothing, and nothing is kept beyond the life of the instance.
 */
package com.quanemex.plugin.multistep;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory store of the accounts that hold reservations, keyed by account id.
 */
public class TransactionStorage {

    private final Map<String, Account> accounts = new HashMap<>();

    boolean contains(String accountId) {
        return accounts.containsKey(accountId);
    }

    /**
     * @return the account, or null if none is stored under accountId
     */
    Account get(String accountId) {
        return accounts.get(accountId);
    }

    void save(Account account) {
        accounts.put(account.id, account);
    }

    void remove(String accountId) {
        accounts.remove(accountId);
    }
}
