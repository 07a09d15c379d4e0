// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
// A media cache in a folder.
package com.google.android.exoplayer2.j.a;

import java.io.File;

public class j {
    public final File folder;
    public final i evictor;

    public j(File folder, i evictor) {
        this.folder = folder;
        this.evictor = evictor;
    }
}
