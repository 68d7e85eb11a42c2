/*
 * Keeps flag bits, 30 per int in 20 ints (ids 0..599), plus message ids each added at most once.
 * Setting or clearing ids 150..549 also updates a zone of the current world: id 160 is world 1,
 * zone 3, touched only while HG.worldId is 1.
 */
package app.game;

import java.util.Vector;

import unnamed.HG;

public final class FlagSet {
	
	public int[] bits = new int[20];
	public Vector ids = new Vector();

	public final void set( int id ) {
		int word = id / 30;
		int bit = 1 << id % 30;
		bits[ word ] |= bit;
		if ( id >= 150 && id < 550 && HG.worldId == ( id - 150 ) / 7 ) {
			HG.quests.zones[ ( id - 150 ) % 7 ].applyState( false );
		}
	}

	public final void clear( int id ) {
		int word = id / 30;
		int bit = 1 << id % 30;
		bits[ word ] &= ~bit;
		if ( id >= 150 && id < 550 && HG.worldId == ( id - 150 ) / 7 ) {
			HG.quests.zones[ ( id - 150 ) % 7 ].applyState( true );
		}
	}

	public final void showMessage( int id ) {
		boolean exists = false;
		for ( int i = 0; i < ids.size(); i++ ) {
			if ( id == ( ( Integer )ids.elementAt( i ) ).intValue() ) {
				exists = true;
			}
		}
		if ( !exists ) {
			ids.addElement( new Integer( id ) );
		}
	}

	/**
	 * Tests the bit array, not ids.
	 */
	public final boolean hasMessage( int id ) {
		int word = id / 30;
		int bit = 1 << id % 30;
		if ( ( bits[ word ] & bit ) > 0 ) {
			return true;
		}
		return false;
	}
}
