/*
 * Recolours each sheep shortly after its spawn event. The spawn handler queues the new sheep in a
 * shared static list and schedules a delayed task. That task drains the whole list and picks a
 * colour for each sheep, either uniformly from all dye colours or by the weights in the plugin
 * configuration. The weighted path turns the configured integers into fractions of their sum,
 * builds running totals in dye order, and returns the first colour whose running total reaches a
 * random float in [0, 1).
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
	public static ArrayList<Sheep> spawnedSheep = new ArrayList<Sheep>();

	public static final DyeColor[] sheepColours = { DyeColor.WHITE, DyeColor.ORANGE, DyeColor.MAGENTA, DyeColor.LIGHT_BLUE, DyeColor.YELLOW, DyeColor.LIME, DyeColor.PINK, DyeColor.GRAY, DyeColor.SILVER, DyeColor.CYAN, DyeColor.PURPLE, DyeColor.BLUE, DyeColor.BROWN, DyeColor.GREEN, DyeColor.RED, DyeColor.BLACK };
	
    /**
     * Each colour's share of the total weight; fully rewritten on every weighted pick, so nothing
     * carries over between sheep.
     */
    EnumMap<DyeColor, Float> data = new EnumMap<DyeColor, Float>(DyeColor.class);
	/**
	 * Running totals of data in DyeColor.values() order, so each colour owns the band between the
	 * previous total and its own.
	 */
	EnumMap<DyeColor, Float> balanced_data = new EnumMap<DyeColor, Float>(DyeColor.class);   
	
	/**
	 * Registers itself with the server on construction, so creating the object is enough to start
	 * receiving spawn events.
	 */
	public SheepListener(ShireSheep plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onCreatureSpawn(CreatureSpawnEvent event) {
		if (event.getEntityType() == EntityType.SHEEP) {
			// Static list shared by every scheduled task: several spawns within the delay all land
			// here, and the first task to run colours them all, leaving later tasks nothing to do.
			spawnedSheep.add((Sheep) event.getEntity());				
			// Runs on the main server thread five ticks later, after the spawn event has finished.
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				private DyeColor determineColour() {
					FileConfiguration config = plugin.getConfig();
					// The config is read on every pick, so changes saved by the ssheep command
					// apply to the next sheep without re-registering anything.
					if (!config.getBoolean("enable-probabilities")) {
						return DyeColor.values()[new Random().nextInt(DyeColor.values().length)];
					}
					else {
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
						
						// Example: black 1, white 3 and all others 0 give combined 4, so white
						// gets 0.75 and black 0.25.
						Integer combined = black + blue + brown + cyan + green + grey
								+ light_blue + lime + magenta + orange + pink + purple 
								+ red + silver + white + yellow;
						
						// With every weight at zero, white takes the whole share, so every sheep
						// comes out white and the divisions below never divide by zero.
						if (combined == 0) {
							white = 1;
							combined = 1;
						}

						data.put(DyeColor.WHITE, (float) white / (float) combined);
						data.put(DyeColor.ORANGE, (float) orange / (float) combined);
						data.put(DyeColor.MAGENTA, (float) magenta / (float) combined);
						data.put(DyeColor.LIGHT_BLUE, (float) light_blue / (float) combined);
						data.put(DyeColor.YELLOW, (float) yellow / (float) combined);
						data.put(DyeColor.LIME, (float) lime / (float) combined);
						data.put(DyeColor.PINK, (float) pink / (float) combined);
						data.put(DyeColor.GRAY, (float) grey / (float) combined);
						data.put(DyeColor.SILVER, (float) silver / (float) combined);
						data.put(DyeColor.CYAN, (float) cyan / (float) combined);
						data.put(DyeColor.PURPLE, (float) purple / (float) combined);
						data.put(DyeColor.BLUE, (float) blue / (float) combined);
						data.put(DyeColor.BROWN, (float) brown / (float) combined);
						data.put(DyeColor.GREEN, (float) green / (float) combined);
						data.put(DyeColor.RED, (float) red / (float) combined);
						data.put(DyeColor.BLACK, (float) black / (float) combined);
						
						// Build cumulative probabilities for a weighted roll
						float currentCombined = 0;
						for (DyeColor color : DyeColor.values()) {
						    currentCombined += data.get(color);
						    balanced_data.put(color, currentCombined);
						}
						
						final float roll = new Random().nextFloat();
						// The roll is compared against each running total in turn and the first
						// total at or above it wins, so each colour's chance equals its share.
						for (DyeColor color : DyeColor.values()) {
						    if (roll <= balanced_data.get(color)) {
						        return color;
						    }
						}
						
						// Reached only if float rounding leaves the final running total just below
						// the roll.
						return DyeColor.WHITE;
						
					}
				}
				
				@Override
				public void run() {
					// Takes from the front and removes after colouring, so sheep are coloured in
					// spawn order until the list is empty.
					while (spawnedSheep.size() > 0) {
						Sheep sheep = spawnedSheep.get(0);
						sheep.setColor(determineColour());
						if (!spawnedSheep.isEmpty()) spawnedSheep.remove(0);
					}
				}
			}, 5L);
		}
	}
}
