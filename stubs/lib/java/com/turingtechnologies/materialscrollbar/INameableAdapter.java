// A stand-in for the library interface com.turingtechnologies.materialscrollbar.INameableAdapter,
// written for this project from its callers (the list adapters that MaterialScrollBar serves).
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {

    /**
     * The letter that AlphabetIndicator shows while the handle is dragged over this position.
     */
    Character getCharacterForElement(int element);
}
