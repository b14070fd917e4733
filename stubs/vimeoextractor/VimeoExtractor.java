// Replacement for the vimeoextractor library: fetches a video's player config JSON off the main
// thread and maps request.files.progressive's quality to url. The player's base URL is the system
// property vimeoextractor.baseUrl, so that runs and tests point it at this machine.
package vimeoextractor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class VimeoExtractor {
    private static final VimeoExtractor INSTANCE = new VimeoExtractor();

    public static VimeoExtractor getInstance() {
        return INSTANCE;
    }

    public void fetchVideoWithIdentifier(final String identifier, final String referrer, final OnVimeoExtractionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> streams = new HashMap<>();
                try {
                    String base = System.getProperty("vimeoextractor.baseUrl", "https://player.vimeo.com");
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + "/video/" + identifier + "/config").openConnection();
                    if (referrer != null)
                        connection.setRequestProperty("Referer", referrer);
                    try (InputStream in = connection.getInputStream()) {
                        JSONArray progressive = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                                .getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                        for (int i = 0; i < progressive.length(); i++)
                            streams.put(progressive.getJSONObject(i).getString("quality"), progressive.getJSONObject(i).getString("url"));
                    }
                } catch (Exception e) {
                    listener.onFailure(e);
                    return;
                }
                listener.onSuccess(new VimeoVideo(streams));
            }
        }).start();
    }
}
