// A stand-in for the library class org.cmc.music.common.ID3WriteException (MyID3), written for
// this project from its caller (EditTagsDialogBox): MyID3.update throws it when the tags cannot be
// written.
package org.cmc.music.common;

public class ID3WriteException extends Exception {

    public ID3WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
