/*
 * The program's own device-side helper: screen size, sprite sheets, texts, fonts and colours,
 * record stores, sound, vibration, links, random numbers and the sine table.
 * Its data files are UTF-8 text, one "<id><TAB><value>" line each; other lines are comments.
 * /gt texts (the two characters \n stand for a line break); numbers after the tab, separated by
 * spaces (#RRGGBB is hex; the first word that is no number starts a comment), in /c colours,
 * /f fonts (face style size, as in lcdui Font), /i sheets (frame width, frame height, frames per
 * row, rows, group mask; pixels in /i<id>.png, frame f at column f%16, row f/16) and /a sounds
 * (flags: 1 music, 2 keep the player; format as in SoundPlayerPool; pack; data in /a<id>.wav).
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.HG;

public final class GameUtil {

    public static int screenWidth, screenHeight, panelWidth, bottomY;
    // 11 ints per sound, shared with SoundPlayerPool: [0] state, [1] flags, [2] format, [3] pack, [9] load
    public static int[] soundData = new int[0];
    public static int soundCount;
    private static SoundPlayerPool pool = new SoundPlayerPool();
    private static Hashtable tables = new Hashtable(), images = new Hashtable();
    private static final int[] NONE = {1, 1, 1, 1, 0};
    private static int loadedGroups, music = 1, soundOptions, ticks, recordId;
    private static boolean loading;
    private static ByteArrayOutputStream record;
    private static Random rnd = new Random(), rng = new Random();
    private static int[] sine = new int[512];

    static {
        for (int i = 0; i < 512; i++) sine[i] = (int) (Math.sin(i * Math.PI / 256) * 65536);
    }

    // ---- data files

    public static InputStream openResource(String path) throws IOException {
        InputStream in = GameUtil.class.getResourceAsStream(path);
        if (in == null) throw new IOException(path);
        return in;
    }

    public static void loadAsset(String path) throws IOException {
        InputStream in = openResource(path);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
        in.close();
        String s = new String(b.toByteArray(), "UTF-8");
        Hashtable t = new Hashtable();
        for (int p = 0, e; p < s.length(); p = e + 1) {
            if ((e = s.indexOf('\n', p)) < 0) e = s.length();
            String line = s.substring(p, e > p && s.charAt(e - 1) == '\r' ? e - 1 : e);
            int tab = line.indexOf('\t');
            try {
                Integer id = Integer.valueOf(line.substring(0, tab));
                String v = line.substring(tab + 1);
                t.put(id, path.equals("/gt") ? (Object) unescape(v) : numbers(v));
            } catch (RuntimeException x) {
            }
        }
        tables.put(path, t);
    }

    private static String unescape(String v) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' && i + 1 < v.length() && v.charAt(i + 1) == 'n') {
                c = '\n';
                i++;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static int[] numbers(String v) {
        int[] r = new int[8];
        for (int i = 0, j, n = 0; i < v.length() && n < 8; i = j + 1) {
            if ((j = v.indexOf(' ', i)) < 0) j = v.length();
            if (j == i) continue;
            try {
                r[n++] = v.charAt(i) == '#' ? Integer.parseInt(v.substring(i + 1, j), 16) : Integer.parseInt(v.substring(i, j));
            } catch (NumberFormatException e) {
                break;
            }
        }
        return r;
    }

    private static Object get(String path, int id) {
        Hashtable t = (Hashtable) tables.get(path);
        return t == null ? null : t.get(new Integer(id));
    }

    private static int[] info(int img) {
        int[] s = (int[]) get("/i", img);
        return s == null ? NONE : s;
    }

    public static void initAssets() throws IOException {
        loadAsset("/i");
        loadAsset("/a");
        for (int i = 0; i < 256; i++) if (get("/a", i) != null) soundCount = i + 1;
        soundData = new int[soundCount * 11];
        for (int i = 0; i < soundCount; i++) {
            int[] r = (int[]) get("/a", i);
            soundData[i * 11] = 1;
            System.arraycopy(r == null ? new int[] {-1, 0, 0} : r, 0, soundData, i * 11 + 1, 3);
        }
        pool = new SoundPlayerPool();
        reloadSettings();
    }

    // Keys are read by the canvas and worlds are loaded when asked for: nothing to prepare here.
    public static void initInput() {
    }

    public static void initLevels() {
    }

    // ---- sheets: loaded by group (mask bits 1..128 in /i) or one by one (bit 256)

    public static void setGroupLoaded(int mask, boolean on) {
        loadedGroups = on ? loadedGroups | mask : loadedGroups & ~mask;
    }

    public static void setImageLoaded(int img, boolean on) {
        int[] s = (int[]) get("/i", img);
        if (s != null) s[4] = on ? s[4] | 256 : s[4] & ~256;
    }

    public static void setLoading(boolean on) {
        loading = on;
    }

    public static void clearCaches() {
        cache(false);
    }

    // Loads the wanted sheets; while loading, moves the loader's progress bar.
    public static void flushCaches() {
        cache(true);
        loading = false;
    }

    private static void cache(boolean load) {
        Hashtable t = (Hashtable) tables.get("/i");
        int n = 0;
        for (Enumeration e = t.keys(); e.hasMoreElements(); n++) {
            Object k = e.nextElement();
            if ((((int[]) t.get(k))[4] & (loadedGroups | 256)) == 0) images.remove(k);
            else if (load && images.get(k) == null) {
                try {
                    images.put(k, Image.createImage("/i" + k + ".png"));
                } catch (IOException x) {
                }
                if (loading) HG.setLoadProgress(n * 100 / t.size());
            }
        }
    }

    public static boolean hasFrame(int img) {
        return get("/i", img) != null;
    }

    public static boolean isIconKind(int kind) {
        return kind >= 0;
    }

    public static int imageWidth(int img) {
        return info(img)[0];
    }

    public static int spriteHeight(int img) {
        return info(img)[1];
    }

    public static int getItemWidth(int img, int frame) {
        return info(img)[0];
    }

    public static int getItemHeight(int img, int frame) {
        return info(img)[1];
    }

    // field 2 = frames per row, 3 = rows
    public static int frameValue(int img, int field) {
        return info(img)[field];
    }

    public static int column(int frame) {
        return frame % 16;
    }

    public static int row(int frame) {
        return frame / 16;
    }

    // ---- drawing; anchors are applied by hand (MIDP refuses 1 and 2), the caller's clip is kept

    public static void drawFrame(Graphics g, int x, int y, int img, int frame, int anchor) {
        int[] s = info(img);
        blit(g, img, frame % 16 * s[0], frame / 16 * s[1], s[0], s[1], x, y, anchor);
    }

    // whole sheet, top left at (x, y)
    public static void drawIcon(Graphics g, int x, int y, int img) {
        int[] s = info(img);
        blit(g, img, 0, 0, s[0] * s[2], s[1] * s[3], x, y, 20);
    }

    // whole sheet, centred on x, top at y
    public static void drawSprite(Graphics g, int x, int y, int img) {
        int[] s = info(img);
        blit(g, img, 0, 0, s[0] * s[2], s[1] * s[3], x, y, 17);
    }

    private static void blit(Graphics g, int img, int sx, int sy, int w, int h, int x, int y, int a) {
        Image i = (Image) images.get(new Integer(img));
        if (i == null || sx < 0 || sy < 0 || sx + w > i.getWidth() || sy + h > i.getHeight()) return;
        g.drawRegion(i, sx, sy, w, h, 0, x - ((a & 1) != 0 ? w / 2 : (a & 8) != 0 ? w : 0),
                y - ((a & 2) != 0 ? h / 2 : (a & 32) != 0 ? h : 0), 20);
    }

    // digits are frames 0..9 of the sheet, '-' is frame 10
    public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int img) {
        String s = String.valueOf(value);
        int w = imageWidth(img), n = s.length();
        x -= (anchor & 1) != 0 ? n * w / 2 : (anchor & 8) != 0 ? n * w : 0;
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            drawFrame(g, x + i * w, y, img, c == '-' ? 10 : c - '0', anchor & ~9);
        }
    }

    // a bar `width` pixels wide, frame 0 of the sheet repeated
    public static void drawBox(Graphics g, int x, int y, int width, int img) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, spriteHeight(img));
        for (int i = 0; i < width; i += imageWidth(img)) drawFrame(g, x + i, y, img, 0, 20);
        g.setClip(cx, cy, cw, ch);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void fillScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static int blendColor(int c1, int c2, int pct) {
        pct = Math.max(0, Math.min(pct, 100));
        int r = 0;
        for (int sh = 0; sh < 24; sh += 8) {
            int a = c1 >> sh & 255;
            r |= a + ((c2 >> sh & 255) - a) * pct / 100 << sh;
        }
        return r;
    }

    // ---- texts, fonts, colours

    public static String getString(int id) {
        Object s = get("/gt", id);
        return s == null ? "" : (String) s;
    }

    public static String formatText(String s) {
        return s;
    }

    public static int getColor(int id) {
        int[] c = (int[]) get("/c", id);
        return c == null ? 0 : c[0];
    }

    public static Font getFont(int id) {
        int[] f = (int[]) get("/f", id);
        return f == null ? Font.getDefaultFont() : Font.getFont(f[0], f[1], f[2]);
    }

    public static int fontHeight(int id) {
        return getFont(id).getHeight();
    }

    public static int stringWidth(String s, Font f) {
        return f.stringWidth(s);
    }

    public static String[] wrapText(String s, Font f, int w) {
        return wrapText(s, f, w, 0, 0);
    }

    // lines at most w pixels wide, the first n of them `indent` pixels narrower; '\n' breaks
    public static String[] wrapText(String s, Font f, int w, int n, int indent) {
        Vector v = new Vector();
        for (int p = 0, len = s.length(); p < len;) {
            int lw = v.size() < n ? w - indent : w, e = p, cut = -1;
            for (; e < len && s.charAt(e) != '\n' && (e == p || f.substringWidth(s, p, e + 1 - p) <= lw); e++) {
                if (s.charAt(e) == ' ') cut = e;
            }
            if (e < len && s.charAt(e) != '\n' && s.charAt(e) != ' ' && cut > p) e = cut;
            v.addElement(s.substring(p, e));
            p = e < len && (s.charAt(e) == '\n' || s.charAt(e) == ' ') ? e + 1 : e;
        }
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    // effect 0 plain in c1, 1 with a c2 shadow, 2 with a c2 outline
    public static void drawText(Graphics g, int x, int y, String s, int font, int anchor, int effect, int c1, int c2) {
        Font f = getFont(font);
        g.setFont(f);
        x -= (anchor & 1) != 0 ? f.stringWidth(s) / 2 : (anchor & 8) != 0 ? f.stringWidth(s) : 0;
        y -= (anchor & 2) != 0 ? f.getHeight() / 2 : (anchor & 32) != 0 ? f.getHeight() : 0;
        g.setColor(c2);
        if (effect == 1) g.drawString(s, x + 1, y + 1, 20);
        for (int i = effect == 2 ? 0 : 4; i < 4; i++) g.drawString(s, x + (i < 2 ? i * 2 - 1 : 0), y + (i < 2 ? 0 : i * 2 - 5), 20);
        g.setColor(c1);
        g.drawString(s, x, y, 20);
    }

    // a text placed in a box; drawTextBox scrolls it sideways when it is wider than the box
    public static int[] layoutTextBox(int[] cache, String s, int font, int x, int y, int w, int h, int anchor, int effect, int c1, int c2) {
        return new int[] {x, y, w, h, anchor, effect, c1, c2, ticks, getFont(font).stringWidth(s)};
    }

    public static void drawTextBox(Graphics g, int[] c, String s, int font) {
        g.clipRect(c[0], c[1], c[2], c[3]);
        int a = c[4], y = c[1] + ((a & 2) != 0 ? c[3] / 2 : (a & 32) != 0 ? c[3] : 0);
        if (c[9] <= c[2]) {
            drawText(g, c[0] + ((a & 1) != 0 ? c[2] / 2 : (a & 8) != 0 ? c[2] : 0), y, s, font, a, c[5], c[6], c[7]);
            return;
        }
        int x = c[0] - (ticks - c[8]) * 2 % (c[9] + 20);
        drawText(g, x, y, s, font, a & ~9, c[5], c[6], c[7]);
        drawText(g, x + c[9] + 20, y, s, font, a & ~9, c[5], c[6], c[7]);
    }

    // ---- record stores, one per id ("r<id>", one record)

    public static boolean hasStream(int id) {
        try {
            RecordStore r = RecordStore.openRecordStore("r" + id, false);
            boolean b = r.getNumRecords() > 0;
            r.closeRecordStore();
            return b;
        } catch (Exception e) {
            return false;
        }
    }

    public static DataInputStream openInput(int id) throws Exception {
        RecordStore r = RecordStore.openRecordStore("r" + id, false);
        byte[] b = r.getRecord(1);
        r.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    public static DataOutputStream openOutput(int id) {
        recordId = id;
        return new DataOutputStream(record = new ByteArrayOutputStream());
    }

    // stores what was written since openOutput, in place of the record's old content
    public static void closeStream() throws Exception {
        byte[] b = record.toByteArray();
        RecordStore r = RecordStore.openRecordStore("r" + recordId, true);
        if (r.getNumRecords() == 0) r.addRecord(b, 0, b.length);
        else r.setRecord(1, b, 0, b.length);
        r.closeRecordStore();
    }

    public static void deleteRecord(int id) {
        try {
            RecordStore.deleteRecordStore("r" + id);
        } catch (Exception e) {
        }
    }

    // ---- sound; options: save bytes 1 or 3 = music, 2 or 3 = effects

    public static InputStream openSound(int i) throws IOException {
        return openResource("/a" + i + ".wav");
    }

    public static void reloadSettings() {
        soundOptions = (HG.getSaveByte(1) | HG.getSaveByte(3)) != 0 ? 1 : 0;
        if ((HG.getSaveByte(2) | HG.getSaveByte(3)) != 0) soundOptions |= 2;
    }

    public static void applySettings() {
        SoundPlayerPool.applyAudioSettings();
    }

    public static void flushSettings() {
        reloadSettings();
        applySettings();
    }

    public static void pauseSound(int i) {
        pool.stopPlayer(i);
    }

    public static void resumeSound(int i) {
        pool.initPlayer(i);
        pool.startPlayer(i);
    }

    public static void setSlot(int i, boolean on) {
        if (on) resumeSound(i);
        else pauseSound(i);
    }

    public static int slotKey(int id) {
        return id;
    }

    public static void stopSounds() {
        for (int i = 0; i < soundCount; i++) pauseSound(i);
    }

    public static void onSoundEnded(int i) {
        if (i == music && (soundOptions & 1) != 0) resumeSound(i);
        else soundData[i * 11] = 1;
    }

    public static void pauseMedia() {
        SoundPlayerPool.pauseAll();
    }

    public static void resumeMedia() {
        SoundPlayerPool.resumeAll();
    }

    public static int getMusic() {
        return music;
    }

    // makes `id` the music and plays it if music is on (read afresh: the first-run answer sets the bytes directly)
    public static void playMusic(int id) {
        reloadSettings();
        if (music != id) pauseSound(music);
        music = id;
        if ((soundOptions & 1) != 0) resumeSound(id);
    }

    public static void playSound(int id) {
        if ((soundOptions & 2) != 0) resumeSound(id);
    }

    // plays a music or an effect, as its flags say
    public static void playTone(int id) {
        if (id < soundCount && (soundData[id * 11 + 1] & 1) != 0) playMusic(id);
        else playSound(id);
    }

    // keeps players only for the sounds of this pack
    public static void loadPack(int pack) {
        for (int i = 0; i < soundCount; i++) soundData[i * 11 + 9] = soundData[i * 11 + 3] == pack ? 1 : 0;
        pool.refreshPlayers();
    }

    public static void releaseResources() {
        loadPack(-1);
    }

    public static void tick() {
        ticks++;
        panelWidth = screenWidth;
        bottomY = screenHeight / 2;
    }

    // ---- device

    public static void vibrate(int ms) {
        Display.getDisplay(HG.instance).vibrate(ms);
    }

    public static void openUrl(String url) {
        try {
            HG.instance.platformRequest(url);
        } catch (Exception e) {
        }
    }

    public static String getAppProperty(String key) {
        return key == null ? null : HG.instance.getAppProperty(key);
    }

    public static int toFrame(int v) {
        return v;
    }

    // ---- numbers

    public static int random(int n) {
        return n <= 0 ? 0 : rnd.nextInt(n);
    }

    // from the generator that seed() makes repeatable
    public static int nextInt(int n) {
        return n <= 0 ? 0 : rng.nextInt(n);
    }

    public static void seed(long s) {
        rng.setSeed(s);
    }

    public static void reseed() {
        rng.setSeed(System.currentTimeMillis());
    }

    // 512 units a turn, result x65536
    public static int sin(int a) {
        return sine[a & 511];
    }

    public static int cos(int a) {
        return sine[a + 128 & 511];
    }

    public static int sqrt(int v) {
        return (int) Math.sqrt(v);
    }

    public static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, max));
    }

    public static int limit(int v) {
        return Math.max(0, v);
    }
}
