package com.pelrenex.fireplayer.extras;

/**
 * A section header row of a list. The id tells headers apart where a click depends on which one
 * it is.
 */
public class Header {
    private String name;
    private int id;

    public Header(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
