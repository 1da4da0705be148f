package com.solrenor.lib.contact;

/**
 * An address-book entry: p phone, n name (the JSON keys of the address book).
 */
public class Contact {
    private String p;
    private String n;

    /**
     * Set once here and only read afterwards through getP and getN.
     */
    public Contact(String p, String n) {
        this.p = p;
        this.n = n;
    }

    public String getP() {
        return p;
    }

    public String getN() {
        return n;
    }
}
