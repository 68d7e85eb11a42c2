package app.game;

// The main menu's "more games" entry: a button that opens the link (0x6001) or the games browser (0x6002).
public final class MoreGamesLink extends Button {
   public MoreGamesLink(String label, int action) {
      super(label, action, 0);
   }
}
