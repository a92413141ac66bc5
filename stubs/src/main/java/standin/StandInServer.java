/* Stand-in for a Bukkit 1.12.2 server (CraftBukkit with Vault, an economy and Residence): loads one plugin from its
 * jar or classes folder and lets players act from the console, one line an action (the README lists them). */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.bekvon.bukkit.residence.api.ResidenceApi;
import com.bekvon.bukkit.residence.api.ResidenceInterface;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler, ResidenceInterface {
	private final File root;
	private final File pluginFile;
	private final PrintStream out;
	private final Map<String, StandInPlayer> players = new ConcurrentHashMap<String, StandInPlayer>();
	private final Map<String, StandInWorld> worlds = new ConcurrentHashMap<String, StandInWorld>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();
	private final PriorityQueue<Object[]> tasks = new PriorityQueue<Object[]>(11, new Comparator<Object[]>() {
		@Override
		public int compare(Object[] a, Object[] b) {
			if (!a[0].equals(b[0])) {
				return Long.compare((Long) a[0], (Long) b[0]);
			}
			return Integer.compare((Integer) a[1], (Integer) b[1]);
		}
	});
	private final List<ClaimedResidence> residences = new ArrayList<ClaimedResidence>();
	private final StandInEconomy economy = new StandInEconomy();
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		@Override
		public void sendMessage(String message) {
			print("[console] " + message);
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}

		@Override
		public String getName() {
			return "console";
		}
	};
	private Map<String, Object> description;
	private JavaPlugin plugin;
	private int taskIds;

	public StandInServer(File root, File pluginFile, PrintStream out) {
		this.root = root;
		this.pluginFile = pluginFile;
		this.out = out;
		worlds.put("world", new StandInWorld("world"));
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -jar PlayerReleaseTasks-stubs-1.0-server.jar <plugin jar or classes folder>");
			System.exit(2);
		}
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		new StandInServer(new File("").getAbsoluteFile(), new File(args[0]), out).run(System.in);
		System.exit(0);
	}

	/** Starts the plugin, acts on each line of the input until "stop" or its end, then stops the plugin. */
	public void run(final InputStream in) throws Exception {
		Bukkit.setServer(this);
		ResidenceApi.setResidenceManager(this);
		enable();
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread() {
			@Override
			public void run() {
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				try {
					for (String line; (line = r.readLine()) != null;) {
						lines.add(line);
					}
				} catch (IOException e) {
					e.printStackTrace(out);
				}
				lines.add("stop");
			}
		};
		reader.setDaemon(true);
		reader.start();
		while (true) {
			String line = lines.poll(10, TimeUnit.MILLISECONDS);
			runDueTasks();
			if (line != null && !handle(line.trim())) {
				break;
			}
		}
		plugin.onDisable();
	}

	@SuppressWarnings("unchecked")
	private void enable() throws Exception {
		try (URLClassLoader jar = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() }, null);
				InputStream yml = jar.getResourceAsStream("plugin.yml")) {
			description = (Map<String, Object>) new Yaml().load(yml);
		}
		String name = (String) description.get("name");
		File dataFolder = new File(root, "plugins" + File.separator + name);
		PluginClassLoader loader = new PluginClassLoader(pluginFile, this, dataFolder, logger("[" + name + "] "));
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		plugin.onEnable();
	}

	private Logger logger(final String prefix) {
		Logger result = Logger.getAnonymousLogger();
		result.setUseParentHandlers(false);
		result.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print(prefix + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return result;
	}

	void print(String line) {
		out.println(line);
	}

	void show(Player who, String title, Inventory inv) {
		StringBuilder text = new StringBuilder("[" + who.getName() + "] " + title);
		for (int i = 0; i < inv.getSize(); i++) {
			ItemStack is = inv.getItem(i);
			if (is != null) {
				ItemMeta meta = is.getItemMeta();
				text.append("\n  ").append(i).append(": ").append(is.getType());
				text.append(is.getDurability() != 0 ? ":" + is.getDurability() : "").append(" x").append(is.getAmount());
				if (meta.hasDisplayName()) {
					text.append(" \"").append(meta.getDisplayName()).append('"');
				}
				if (meta.hasLore()) {
					for (String lore : meta.getLore()) {
						text.append(" | ").append(lore);
					}
				}
			}
		}
		print(text.toString());
	}

	private boolean handle(String line) {
		String[] a = line.split(" +");
		try {
			switch (a[0]) {
			case "":
				break;
			case "stop":
				return false;
			case "join":
				join(a[1], a.length > 2 ? UUID.fromString(a[2])
						: UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[1]).getBytes(StandardCharsets.UTF_8)));
				break;
			case "quit":
				StandInPlayer quitting = player(a[1]);
				quitting.closeInventory();
				callEvent(new PlayerQuitEvent(quitting));
				players.remove(a[1]);
				break;
			case "op":
				player(a[1]).op = true;
				break;
			case "perm":
				player(a[1]).permissions.put(a[2], Boolean.valueOf(a[3]));
				break;
			case "money":
				if (a.length > 2) {
					economy.setBalance(a[1], Double.parseDouble(a[2]));
				}
				print("[money] " + a[1] + ": " + economy.getBalance(a[1]));
				break;
			case "console":
				command(console, a);
				break;
			case "chat":
				final AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(true, player(a[1]), join(a, 2),
						new HashSet<Player>(players.values()));
				Thread chatThread = new Thread() {// as on a server, chat comes in on a thread of its own
					@Override
					public void run() {
						callEvent(chat);
					}
				};
				chatThread.start();
				chatThread.join();
				if (!chat.isCancelled()) {
					print("<" + a[1] + "> " + chat.getMessage());
				}
				break;
			case "click":
				InventoryView view = player(a[1]).getOpenInventory();
				if (view == null) {
					throw new IllegalArgumentException(a[1] + " has no inventory open");
				}
				String click = a.length > 3 ? a[3] : "left";
				callEvent(new InventoryClickEvent(view, Integer.parseInt(a[2]),
						click.equals("shift") ? ClickType.SHIFT_LEFT : ClickType.valueOf(click.toUpperCase())));
				break;
			case "close":
				player(a[1]).closeInventory();
				break;
			case "hold":
				player(a[1]).getInventory().setItem(0, named(item(a[2], a[3]), join(a, 4)));
				break;
			case "give":
				player(a[1]).getInventory().addItem(named(item(a[2], a[3]), join(a, 4)));
				break;
			case "inv":
				show(player(a[1]), "inventory", player(a[1]).getInventory());
				break;
			case "tp":
				player(a[1]).location = new Location(world(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
						Double.parseDouble(a[5]));
				break;
			case "block":
				ItemStack block = item(a[5], "1");
				world(a[1]).setBlock(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]),
						block.getType(), (byte) block.getDurability());
				break;
			case "interact":
				StandInPlayer pl = player(a[1]);
				ItemStack hand = pl.getInventory().getItem(0);
				callEvent(new PlayerInteractEvent(pl, Action.valueOf(a[2].toUpperCase() + "_CLICK_BLOCK"), hand,
						pl.getLocation().getWorld().getBlockAt(Integer.parseInt(a[3]), Integer.parseInt(a[4]),
								Integer.parseInt(a[5]))));
				break;
			case "kill":
				kill(player(a[1]), a[2]);
				break;
			case "die":
				player(a[1]).killer = null;
				callEvent(new PlayerDeathEvent(player(a[1])));
				break;
			case "residence":
				residences.add(new ClaimedResidence(world(a[1]).getName(), coordinates(a, 2), coordinates(a, 5)));
				print("[residence] claimed in " + a[1]);
				break;
			case "particles":
				print("[particles] " + world(a[1]).describeParticles());
				break;
			case "wait":
				long end = System.currentTimeMillis() + (long) (Double.parseDouble(a[1]) * 1000);
				while (System.currentTimeMillis() < end) {
					runDueTasks();
					Thread.sleep(5);
				}
				runDueTasks();
				break;
			default:
				if (a.length < 2 || !a[1].startsWith("/")) {
					throw new IllegalArgumentException("unknown line");
				}
				command(player(a[0]), a);
			}
		} catch (RuntimeException e) {
			print("[error] " + line + " (" + e.getMessage() + ")");
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}

	private void join(String name, UUID uuid) {
		if (players.containsKey(name)) {
			throw new IllegalArgumentException(name + " is online");
		}
		StandInPlayer pl = new StandInPlayer(this, name, uuid, new Location(world("world"), 0.5, 64, 0.5));
		players.put(name, pl);
		callEvent(new PlayerJoinEvent(pl));
	}

	private void kill(final StandInPlayer killer, String target) {
		StandInPlayer victim = players.get(target);
		if (victim != null) {
			victim.killer = killer;
			callEvent(new PlayerDeathEvent(victim));
			return;
		}
		final EntityType type = EntityType.valueOf(target.toUpperCase());
		callEvent(new EntityDeathEvent(new LivingEntity() {
			@Override
			public Location getLocation() {
				return killer.getLocation();
			}

			@Override
			public EntityType getType() {
				return type;
			}

			@Override
			public Player getKiller() {
				return killer;
			}
		}));
	}

	@SuppressWarnings("unchecked")
	private void command(CommandSender sender, String[] a) {
		String label = a[1].substring(1);
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
			Object aliases = command.getValue() == null ? null : command.getValue().get("aliases");
			if (command.getKey().equalsIgnoreCase(label) || (aliases instanceof List
					&& ((List<String>) aliases).contains(label.toLowerCase()))) {
				try {
					plugin.onCommand(sender, new Command(command.getKey()) {
					}, label, Arrays.copyOfRange(a, 2, a.length));
				} catch (RuntimeException e) {
					sender.sendMessage("An internal error occurred while attempting to perform this command");
					e.printStackTrace(out);
				}
				return;
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	@SuppressWarnings("unchecked")
	boolean hasPermissionByDefault(String permission) {
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		Map<String, Object> node = permissions == null ? null : permissions.get(permission);
		Object def = node == null ? null : node.get("default");
		return Boolean.TRUE.equals(def) || "true".equals(def) || "not op".equals(def);
	}

	private StandInPlayer player(String name) {
		StandInPlayer pl = players.get(name);
		if (pl == null) {
			throw new IllegalArgumentException("no player " + name + " online");
		}
		return pl;
	}

	private StandInWorld world(String name) {
		if (!worlds.containsKey(name)) {
			worlds.put(name, new StandInWorld(name));
		}
		return worlds.get(name);
	}

	private static ItemStack item(String material, String amount) {
		String[] type = material.split(":");
		Material m = Material.getMaterial(type[0].toUpperCase());
		if (m == null) {
			throw new IllegalArgumentException("no material " + type[0]);
		}
		return new ItemStack(m, Integer.parseInt(amount), type.length > 1 ? Short.parseShort(type[1]) : 0);
	}

	private static ItemStack named(ItemStack is, String text) {
		if (!text.isEmpty()) {
			List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\\|")));
			ItemMeta meta = is.getItemMeta();
			meta.setDisplayName(lines.remove(0));
			meta.setLore(lines);
			is.setItemMeta(meta);
		}
		return is;
	}

	private static int[] coordinates(String[] a, int from) {
		return new int[] { Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]) };
	}

	private static String join(String[] a, int from) {
		StringBuilder text = new StringBuilder();
		for (int i = from; i < a.length; i++) {
			text.append(i > from ? " " : "").append(a[i]);
		}
		return text.toString();
	}

	private void runDueTasks() {
		while (true) {
			Runnable task;
			synchronized (tasks) {
				if (tasks.isEmpty() || (Long) tasks.peek()[0] > System.currentTimeMillis()) {
					return;
				}
				task = (Runnable) tasks.poll()[2];
			}
			try {
				task.run();
			} catch (RuntimeException e) {
				print("[error] a task of the plugin failed");
				e.printStackTrace(out);
			}
		}
	}

	@Override
	public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
		synchronized (tasks) {
			tasks.add(new Object[] { System.currentTimeMillis() + delay * 50, ++taskIds, task });
		}
		return new BukkitTask() {
		};
	}

	@Override
	public void registerEvents(Listener listener, Plugin owner) {
		for (Method m : listener.getClass().getMethods()) {
			EventHandler info = m.getAnnotation(EventHandler.class);
			if (info != null && m.getParameterTypes().length == 1) {
				handlers.add(new Object[] { listener, m, info });
			}
		}
		Collections.sort(handlers, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return ((EventHandler) a[2]).priority().compareTo(((EventHandler) b[2]).priority());
			}
		});
	}

	public void callEvent(Event event) {
		for (Object[] h : handlers) {
			Method m = (Method) h[1];
			if (!m.getParameterTypes()[0].isInstance(event) || (((EventHandler) h[2]).ignoreCancelled()
					&& event instanceof Cancellable && ((Cancellable) event).isCancelled())) {
				continue;
			}
			try {
				m.invoke(h[0], event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				print("[error] could not pass " + event.getClass().getSimpleName() + " to " + description.get("name"));
				(e.getCause() != null ? e.getCause() : e).printStackTrace(out);
			}
		}
	}

	@Override
	public ClaimedResidence getByLoc(Location loc) {
		for (ClaimedResidence res : residences) {
			if (res.containsLoc(loc)) {
				return res;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service == Economy.class ? new RegisteredServiceProvider<T>((T) economy) : null;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<StandInPlayer>(players.values());
	}

	@Override
	public Player getPlayerExact(String name) {
		return name == null ? null : players.get(name);
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public ServicesManager getServicesManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		print("[" + sender.getName() + "] " + commandLine);
		return true;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new StandInInventory(title, InventoryType.CHEST, size);
	}
}
