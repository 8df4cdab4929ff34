/*
 * Holds a courier's account number and password, both set once in the constructor and only read
 * afterwards.
 */
package com.quarivel.model;

/**
 * The courier's account, as JSUtil stores it.
 */
public class User {

    private String accountNo;

    private String password;

    public User(String accountNo, String password) {
        this.accountNo = accountNo;
        this.password = password;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getPassword() {
        return password;
    }
}
