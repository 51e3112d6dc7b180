/*
 * Holds a divider's name, which can be set but is never read inside this class.
 */
package com.pelrenex.fireplayer.extras;

public class Divider {
    private String name;

    public void setDividerName(String name) {
        this.name = name;
    }
}
