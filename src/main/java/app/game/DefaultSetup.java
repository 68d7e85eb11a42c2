package app.game;

public final class DefaultSetup extends TextItem {

	public DefaultSetup() {
		align = 1;
		style = 1;
		super.setStyle( ( byte )1, GameUtil.lookupText( 10 ),
				GameUtil.lookupText( 11 ) );
	}

	public DefaultSetup( int index ) {
		this();
		text = GameUtil.textOf( index );
	}
}
