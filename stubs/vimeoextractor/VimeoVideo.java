// Replacement for the vimeoextractor library: a video's streams, quality to url.
package vimeoextractor;

import java.util.Map;

public class VimeoVideo {
    /**
     * The library's VimeoVideo also carries a title, duration and thumbnails.
     */
    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    public boolean hasStreams() {
        return !streams.isEmpty();
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
