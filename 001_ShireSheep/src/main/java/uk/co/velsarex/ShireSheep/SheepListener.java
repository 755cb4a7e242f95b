/*
 * Recolours sheep shortly after they appear. Each sheep spawn not caused by breeding is added to a
 * static queue and schedules a task five ticks later; that task drains the whole queue and gives
 * each sheep a colour drawn either uniformly or by the weights under colours. in the
 * configuration. Because the queue is shared, the first task to run colours every sheep queued so
 * far, and later tasks find it empty. Constructing the listener registers it, so no other setup is
 * needed.
 */
package uk.co.velsarex.ShireSheep;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Random;

import org.bukkit.DyeColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class SheepListener implements Listener {

        public ShireSheep plugin;
        /**
         * Refreshed from the plugin at every draw, so reloads and edits made by command take
         * effect.
         */
        FileConfiguration config = null;

        public SheepListener(ShireSheep plugin) {
                this.plugin = plugin;
                this.config = plugin.getConfig();
                // Registering here means creating the object is what turns it on; a second
                // instance would also handle every spawn.
                plugin.getServer().getPluginManager().registerEvents(this, plugin);
        }

    /**
     * Filled by the spawn event and drained by the scheduled task, both of which run on the main
     * server thread.
     */
    public static ArrayList<Sheep> spawnedSheep = new ArrayList<Sheep>();
    
        public static final DyeColor[] sheepColours = new DyeColor[] {
                    DyeColor.WHITE, DyeColor.ORANGE, DyeColor.MAGENTA, DyeColor.LIGHT_BLUE,
            DyeColor.YELLOW, DyeColor.LIME, DyeColor.PINK, DyeColor.GRAY,
            DyeColor.SILVER, DyeColor.CYAN, DyeColor.PURPLE, DyeColor.BLUE,
            DyeColor.BROWN, DyeColor.GREEN, DyeColor.RED, DyeColor.BLACK
        };
        
        /**
         * Each colour's share of the total weight; overwritten on every draw.
         */
        EnumMap<DyeColor,Float> data = new EnumMap<DyeColor,Float>(DyeColor.class);
        /**
         * Running totals of data in enum order, used as upper bounds for the roll; the last one
         * reaches about 1.
         */
        EnumMap<DyeColor,Float> balanced_data = new EnumMap<DyeColor,Float>(DyeColor.class);
                
        @EventHandler(priority=EventPriority.NORMAL)
        public void onCreatureSpawn(CreatureSpawnEvent event) {
                        
            // Sheep from breeding keep the colour the game gave them.
            if (event.getEntityType() != EntityType.SHEEP || event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.BREEDING) {
                return;
            }

            // Queued before the task is scheduled, so the task always finds this sheep unless an
            // earlier task has already coloured it.
            spawnedSheep.add((Sheep) event.getEntity());

            // The delay is 5 server ticks, and the task runs on the main thread.
            plugin.getServer().getScheduler().runTaskLater(plugin, new Runnable()
            {
                private DyeColor determineColour() {
                    config = plugin.getConfig();
                    
                    if (!config.getBoolean("enable-probabilities")) {
                        // With weights turned off, every DyeColor constant has an equal chance,
                        // whatever the weights say.
                        return DyeColor.values()[new Random().nextInt(DyeColor.values().length)];
                    }
                    // getInt gives 0 for a missing key, so a colour that is absent from the
                    // configuration has no chance.
                    Integer black = config.getInt("colours.black");
                    Integer blue = config.getInt("colours.blue");
                    Integer brown = config.getInt("colours.brown");
                    Integer cyan = config.getInt("colours.cyan");
                    Integer green = config.getInt("colours.green");
                    Integer grey = config.getInt("colours.grey");
                    Integer light_blue = config.getInt("colours.light_blue");
                    Integer lime = config.getInt("colours.lime");
                    Integer magenta = config.getInt("colours.magenta");
                    Integer orange = config.getInt("colours.orange");
                    Integer pink = config.getInt("colours.pink");
                    Integer purple = config.getInt("colours.purple");
                    Integer red = config.getInt("colours.red");
                    Integer silver = config.getInt("colours.silver");
                    Integer white = config.getInt("colours.white");
                    Integer yellow = config.getInt("colours.yellow");
                    
                    int combined = black + blue + brown + cyan + 
                                    green + grey + light_blue + lime +
                                    magenta + orange + pink + purple +
                                    red + silver + white + yellow;
                    
                    // If every weight is 0, white takes weight 1, so every sheep comes out white
                    // rather than the code dividing by zero.
                    if (combined == 0) {
                        white = 1;
                        combined = 1;
                    }
                            
                    // With the default weight of 1 for each colour, combined is 16 and each colour
                    // gets 0.0625.
                    data.put(DyeColor.WHITE, ((float) white) / ((float) combined));
                    data.put(DyeColor.ORANGE, ((float) orange) / ((float) combined));
                    data.put(DyeColor.MAGENTA, ((float) magenta) / ((float) combined));
                    data.put(DyeColor.LIGHT_BLUE, ((float) light_blue) / ((float) combined));
                    
                    data.put(DyeColor.YELLOW, ((float) yellow) / ((float) combined));
                    data.put(DyeColor.LIME, ((float) lime) / ((float) combined));
                    data.put(DyeColor.PINK, ((float) pink) / ((float) combined));
                    data.put(DyeColor.GRAY, ((float) grey) / ((float) combined));
                    
                    data.put(DyeColor.SILVER, ((float) silver) / ((float) combined));
                    data.put(DyeColor.CYAN, ((float) cyan) / ((float) combined));
                    data.put(DyeColor.PURPLE, ((float) purple) / ((float) combined));
                    data.put(DyeColor.BLUE, ((float) blue) / ((float) combined));
                    
                    data.put(DyeColor.BROWN, ((float) brown) / ((float) combined));
                    data.put(DyeColor.GREEN, ((float) green) / ((float) combined));
                    data.put(DyeColor.RED, ((float) red) / ((float) combined));
                    data.put(DyeColor.BLACK, ((float) black) / ((float) combined));
                    
                    // With weight 2 on one colour, 2 on a later one and 0 on the rest, combined is
                    // 4: the first colour's bound is 0.5, the colours between keep 0.5, and the
                    // later one's bound is 1.0.
                    float currentCombined = 0.0f;
                    for (DyeColor color : DyeColor.values()) {
                        currentCombined += data.get(color);
                        balanced_data.put(color, currentCombined);
                    }
                    
                    // nextFloat is in [0, 1), so the first colour whose bound is at or above the
                    // roll is chosen.
                    float roll = new Random().nextFloat();
                    for (DyeColor color : DyeColor.values()) {
                        // In that example a roll of 0.3 picks the first colour and 0.7 passes
                        // every 0.5 bound to pick the later one; a zero-weight colour wins only if
                        // it comes before every weighted colour and the roll is exactly 0.
                        if (roll <= balanced_data.get(color)) {
                            return color;
                        }
                    }
                    
                    // Reached only when float rounding leaves the final running total just below
                    // the roll.
                    return DyeColor.WHITE;
                    
                }
                
                @Override
                public void run() {
                    // An IndexOutOfBoundsException ends the drain quietly; any sheep still in the
                    // list wait for the next task.
                    try {
                        // Takes from the front and removes a sheep only after colouring it, so
                        // each sheep is coloured once and the list ends empty.
                        while (spawnedSheep.size() > 0) {
                            Sheep sheep = spawnedSheep.get(0);
                            sheep.setColor(determineColour());
                            
                            spawnedSheep.remove(0);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        
                    }
                }
            }, 5L);
        }        
}
