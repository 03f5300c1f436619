/*
 * Holds an id, subdivision and code as strings set once by the constructor.
 */
package com.mobile.androidapprecharge;

public class RechargeItem {
    String id, subdivision, code;

    public RechargeItem(String id, String subdivision, String code) {
        this.id = id;
        this.subdivision = subdivision;
        this.code = code;
    }
}
