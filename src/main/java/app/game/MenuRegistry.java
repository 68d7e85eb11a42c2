/*
 * Reads up to five menu entries from application properties into a static table keyed
 * menu-item-<i>-<field>, and hands them to a Menu listener. init() stores the listener, loads only
 * on its first call, and re-adds the cached items on every call.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.HG;

public final class MenuRegistry {

	private static Hashtable props;
	private static int count = 0;
	private static Menu listener;

	public static void init( Menu listener2 ) {
		listener = listener2;
		if ( props == null ) {
			props = new Hashtable();
			count = loadItems();
		}
		notifyItems();
	}

	private static int loadItems() {
		int i;
		for ( i = 0; i < 5; i++ ) {
			String name = HG.instance.getAppProperty( "menu-item-" + i
					+ "-name" );
			String link = HG.instance.getAppProperty( "menu-item-" + i
					+ "-link" );
			// Reading stops at the first index missing a name or link, so count covers only
			// consecutive complete entries.
			if ( name == null || link == null ) {
				break;
			}
			props.put( "menu-item-" + i + "-name", name );
			props.put( "menu-item-" + i + "-link", link );
			String prio;
			if ( ( prio = HG.instance
					.getAppProperty( "menu-item-" + i + "-prio" ) ) != null ) {
				props.put( "menu-item-" + i + "-prio", prio );
			}
			String img;
			if ( ( img = HG.instance
					.getAppProperty( "menu-item-" + i + "-icon" ) ) != null ) {
				// A missing or unreadable image is dropped, leaving that item without an icon.
				try {
					Image icon = Image.createImage( "/" + img );
					props.put( "menu-item-" + i + "-icon", icon );
				}
				catch ( Exception exception ) {
				}
			}
		}
		return i;
	}

	private static void notifyItems() {
		if ( listener == null ) {
			return;
		}
		// Goes from the last index down; items with a priority are inserted at it, the rest
		// appended.
		for ( int i = count; --i >= 0; ) {
			if ( getPriority( i ) != -1 ) {
				listener.insertItem( new ImageMenuItem( getName( i ), i,
						hasIcon( i ) ), getPriority( i ) );
			}
			else {
				listener.addItem( new ImageMenuItem( getName( i ), i,
						hasIcon( i ) ) );
			}
		}
	}

	public static String getLink( int index ) {
		return ( String )props.get( "menu-item-" + index + "-link" );
	}

	/**
	 * Parsed as an int, so a non-numeric name makes Integer.valueOf throw.
	 */
	private static int getName( int index ) {
		return Integer.valueOf( ( String )props.get( "menu-item-" + index
				+ "-name" ) ).intValue();
	}

	private static boolean hasIcon( int index ) {
		return props.containsKey( "menu-item-" + index + "-icon" );
	}

	public static Image getIcon( int index ) {
		if ( props.containsKey( "menu-item-" + index + "-icon" ) ) {
			return ( Image )props.get( "menu-item-" + index + "-icon" );
		}
		return null;
	}

	/**
	 * -1 means none, so a stored priority of -1 also goes to addItem.
	 */
	private static int getPriority( int index ) {
		if ( props.containsKey( "menu-item-" + index + "-prio" ) ) {
			return Integer.valueOf(
					( String )props.get( "menu-item-" + index + "-prio" ) )
					.intValue();
		}
		return -1;
	}
}
