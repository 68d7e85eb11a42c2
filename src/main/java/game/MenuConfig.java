/*
 * Reads up to five menu entries from the application properties menu-item-N-name, -link, -prio and
 * -icon, caches them in a static Hashtable under those same keys, and hands them to a MenuHandler
 * as MenuItem objects. init loads the properties only while the cache is null, but every call
 * pushes the cached items to the handler it is given. getLink and getIcon later read the same
 * cache by index.
 */
package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.HG;

public final class MenuConfig {
	private static Hashtable listener;
	private static int menuCount = 0;
	private static MenuHandler menuHandler;

	public static void init(MenuHandler menuHandler) {
		MenuConfig.menuHandler = menuHandler;
		if (listener == null) {
			listener = new Hashtable();
			menuCount = loadMenuItems();
		}
		pushMenuItems();
	}

	private static int loadMenuItems() {
		int i;
		for (i = 0; i < 5; i++) {
		    String name = HG.midlet.getAppProperty("menu-item-" + String.valueOf(i) + "-name");
		    String link = HG.midlet.getAppProperty("menu-item-" + String.valueOf(i) + "-link");
		    // Loading stops at the first index lacking a name or a link, so entries after a gap
		    // are ignored and the returned index equals the item count.
		    if (name == null || link == null)
				break;
			listener.put("menu-item-" + String.valueOf(i) + "-name", name);
			listener.put("menu-item-" + String.valueOf(i) + "-link", link);
			String prio;
			if ((prio = HG.midlet.getAppProperty("menu-item-" + String.valueOf(i) + "-prio")) != null)
				listener.put("menu-item-" + String.valueOf(i) + "-prio", prio);
			String iconPath;
			if ((iconPath = HG.midlet.getAppProperty("menu-item-" + String.valueOf(i) + "-icon")) != null) {
				// A failed icon load is swallowed, leaving the item without an icon rather than
				// aborting the remaining items.
				try {
					Image icon = Image.createImage("/" + iconPath);
					listener.put("menu-item-" + String.valueOf(i) + "-icon", icon);
				} catch (Exception e) {
					// Do nothing
				}
			}
		}
		return i;
	}
	
	private static void pushMenuItems()
	{
		if (menuHandler == null) {
			return;
		}
		int i = menuCount;
		// Walks from the last loaded index down to 0; with a count of 0 the body never runs.
		while (--i >= 0)
		{
			// A prio property of -1 cannot be told apart from no prio and takes the overload
			// without a priority.
			if (getPriority(i) != -1)
			{
				menuHandler.addItem(new MenuItem(getItemId(i), i, hasIcon(i)), getPriority(i));
			} else {
				menuHandler.addItem(new MenuItem(getItemId(i), i, hasIcon(i)));
			}
		}
	}

	public static String getLink(int i) {
		return (String) listener.get("menu-item-" + String.valueOf(i) + "-link");
	}

	private static int getItemId(int i) {
		// The name property must be a decimal integer, since Integer.valueOf throws
		// NumberFormatException otherwise.
		return Integer.valueOf((String) listener.get("menu-item-" + String.valueOf(i) + "-name")).intValue();
	}

	private static boolean hasIcon(int i) {
		return listener.containsKey("menu-item-" + String.valueOf(i) + "-icon");
	}

	public static Image getIcon(int i) {
		if (listener.containsKey("menu-item-" + String.valueOf(i) + "-icon")) {
			return (Image) listener.get("menu-item-" + String.valueOf(i) + "-icon");
		}
		return null;
	}

	private static int getPriority(int i) {
		if (listener.containsKey("menu-item-" + String.valueOf(i) + "-prio")) {
			return Integer.valueOf((String) listener.get("menu-item-" + String.valueOf(i) + "-prio")).intValue();
		}
		return -1;
	}
}
