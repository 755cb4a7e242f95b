package uk.co.velsarex.ShireSheep.common;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sends the plugin's version and the server's version to the statistics site at
 * mcstats.org/plugin/&lt;name&gt;, once on start and then every 10 minutes.
 */
public class BukkitMetricsLite {

    /**
     * 10 × 60 × 20 = 12,000 ticks, which is 10 minutes at 20 ticks a second.
     */
    private static final long PING_INTERVAL = 10 * 60 * 20; // 10 minutes in ticks

    private final JavaPlugin plugin;
    private final URL url;

    public BukkitMetricsLite(JavaPlugin plugin) throws IOException {
        this.plugin = plugin;
        url = new URL("http://mcstats.org/plugin/" + plugin.getDescription().getName());
    }

    public void start() {
        // Off the main thread, so the network wait never stalls the server; the first post goes at
        // once (delay 0).
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {
            @Override
            public void run() {
                try {
                    post();
                } catch (IOException e) {
                    // a failed post is ignored; the next one comes in 10 minutes
                }
            }
        }, 0L, PING_INTERVAL);
    }

    private void post() throws IOException {
        String data = "version=" + URLEncoder.encode(plugin.getDescription().getVersion(), StandardCharsets.UTF_8)
                + "&server=" + URLEncoder.encode(plugin.getServer().getVersion(), StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
        // Without a fixed length the body is buffered and only sent when the response is asked
        // for, so this call is what posts it.
        connection.getResponseCode();
        connection.disconnect();
    }
}
