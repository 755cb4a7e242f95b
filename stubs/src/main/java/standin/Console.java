// Stand-in for the Minecraft server's console. Run in a server folder, it loads and enables every
// plugins/*.jar, then reads lines from standard input:
//   op NAME          makes player NAME an operator
//   as NAME LINE     runs LINE as player NAME
//   spawn REASON     spawns a sheep at 0,64,0 (NATURAL or BREEDING)
//   stop             disables the plug-ins and exits, as the end of input does
//   anything else    a command that the console runs, such as "ssheep version"
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;

public class Console {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server(new File("."));
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Console.class.getClassLoader()));
        }
        Location spawn = new Location(server.world, 0, 64, 0);
        Map<String, Player> players = new HashMap<String, Player>();
        CommandSender console = new CommandSender();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split(" +", 3);
            if (words[0].equals("op") && words.length == 2) {
                players.computeIfAbsent(words[1], name -> new Player(name, spawn)).setOp(true);
            } else if (words[0].equals("as") && words.length == 3) {
                server.dispatch(players.computeIfAbsent(words[1], name -> new Player(name, spawn)), words[2]);
            } else if (words[0].equals("spawn") && words.length == 2) {
                server.world.spawn(spawn.clone(), SpawnReason.valueOf(words[1].toUpperCase()));
            } else if (!words[0].isEmpty()) {
                server.dispatch(console, line);
            }
        }
        server.stop();
    }
}
