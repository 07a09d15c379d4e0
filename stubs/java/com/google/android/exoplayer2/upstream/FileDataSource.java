// Stand-in for ExoPlayer (a renderer, not rebuilt here): a player that decodes nothing.
// A source of bytes from a local file.
package com.google.android.exoplayer2.upstream;

public class FileDataSource implements DataSource {
}
