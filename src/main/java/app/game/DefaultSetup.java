/*
 * Text item preset to align 1, style 1, colors 10 and 11; the int constructor loads text by index.
 */
package app.game;

public final class DefaultSetup extends TextItem {

	public DefaultSetup() {
		align = 1;
		style = 1;
		super.setStyle( ( byte )1, GameUtil.getColor( 10 ),
				GameUtil.getColor( 11 ) );
	}

	public DefaultSetup( int index ) {
		this();
		text = GameUtil.getString( index );
	}
}
