// A stand-in for the library class org.cmc.music.metadata.MusicMetadataSet (MyID3), written for
// this project from its caller (EditTagsDialogBox): the tags that MyID3.read found in an MP3 file,
// held as mp3agic's parsed file, which MyID3.update writes the new values over.
package org.cmc.music.metadata;

import com.mpatric.mp3agic.Mp3File;

public class MusicMetadataSet {

    private final Mp3File mMp3File;

    public MusicMetadataSet(Mp3File mp3File) {
        mMp3File = mp3File;
    }

    public Mp3File getMp3File() {
        return mMp3File;
    }
}
