package hg;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import app.game.GameUtil;
import unnamed.HG;

/*
 * Stand-in for the cross-promotion ("more games") module, outside code that is not part of this
 * source. It takes its settings from the JAD's moregames.* properties (MIDlet.getAppProperty), shows
 * the games named there one page at a time and opens their links with the platform browser.
 * Menu reads and drives its fields; it has no images of its own.
 */
public final class aj {
   public int state = -1;
   public String url;
   public int gameCount;
   public String linkName;
   public Hashtable properties;
   public boolean hookLinks;
   public String visitText;
   public String backText;
   public boolean canOpenBrowser;
   public boolean hasExitText;
   public int current = 1;
   public int[] colors = new int[6];
   public String[] descriptionLines;
   public int scrollDelay;
   public int textScroll;
   public int textX;
   public int textY;
   public int textWidth;
   public int textHeight;
   public boolean showingMessage;
   public Image banner;
   public Image buttons;
   public int buttonWidth;
   public int buttonHeight;

   // The module is on when the JAD names a link, a game or an operator page.
   public boolean loadConfig() {
      return getProperty("moregames.url") != null || getProperty("moregames.url.jad.key") != null
         || getProperty("moregames.game.1.name") != null || getProperty("moregames.operator.name") != null;
   }

   // MicroEmulator reads a JAD as a manifest, whose names take no dots: moregames-game-1-name stands for moregames.game.1.name.
   public String getProperty(String key) {
      String value = HG.instance.getAppProperty(key);
      return value != null ? value : HG.instance.getAppProperty(key.replace('.', '-'));
   }

   // A value set by the game at run time wins over the JAD's.
   public String lookup(String key) {
      String value = (String)properties.get(key);
      return value != null ? value : getProperty(key);
   }

   public static boolean isValidLink(String link) {
      return link != null && link.indexOf(':') > 0;
   }

   // Page i is game i, or the operator's page when it is the last one.
   private String field(int i, String name) {
      return lookup(i == gameCount && lookup("moregames.operator.name") != null ? "moregames.operator." + name : "moregames.game." + i + "." + name);
   }

   public Object getEntry(int i) {
      String link = field(i, "link");
      return isValidLink(link) ? link : null;
   }

   public void refresh() {
      buttonHeight = GameUtil.fontHeight(1) + 4;
      textY = 5;
      textWidth = GameUtil.screenWidth;
      textHeight = GameUtil.screenHeight - textY - buttonHeight;
      textScroll = 0;
      scrollDelay = 2000;
      if (!showingMessage) {
         setText(field(current, "name"));
      }
   }

   public void open(int i) {
      GameUtil.openUrl(field(i, "link"));
   }

   public void showMessage(String text) {
      showingMessage = true;
      refresh();
      setText(text);
   }

   private void setText(String text) {
      descriptionLines = text == null ? new String[0] : GameUtil.wrapText(text, GameUtil.getFont(1), textWidth);
   }
}
