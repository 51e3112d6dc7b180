package com.pelrenex.fireplayer.extras;

/**
 * The shuffle row at the top of the songs list. Holds only a name, written through setRowName.
 */
public class CustomShuffleRow {
    private String rowName;

    public void setRowName(String rowName) {
        this.rowName = rowName;
    }
}
