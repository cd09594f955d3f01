/*
 * Mutable holder of two public strings, both null until set.
 */
package com.bririza.android.premium.contact;

public class StringPair {

    public String first;
    public String second;

}
