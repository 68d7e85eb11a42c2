/*
 * Keeps one JSR-135 Player per sound entry in GameUtil.soundData, where each sound takes 11 ints.
 * Int 0 holds a play status, int 1 a type whose bit 2 keeps a stopped player open, int 2 a format
 * and int 9 whether a player should exist. players and playerData are static, so the most recently
 * constructed pool supplies them to pauseAll and resumeAll. initPlayer creates and prefetches a
 * player, startPlayer and stopPlayer drive it, playerUpdate reacts to listener events, and
 * refreshPlayers creates or closes players from int 9.
 */
package app.game;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.HG;

public final class SoundPlayerPool implements PlayerListener {
    // 11 ints per sound entry
    private static int[]    playerData = null;
    private static Player[] players    = null;
    public SoundPlayerPool() {
        playerData = GameUtil.soundData;
        players = new Player[playerData.length / 11];
    }
    /**
     * Does nothing when a player already exists or int 1 of the entry is -1; int 2 picks the MIME
     * type, null for formats not listed. realize and prefetch failures are ignored one at a time
     * so the listener is still attached.
     */
    public final void initPlayer(int soundIndex) {
        try {
            int d = soundIndex * 11;
            int type = playerData[d + 1];
            int format = playerData[d + 2];
            Player p = players[soundIndex];
            if (p == null && type != -1) {
                String mimeType = null;
                switch (format) {
                    case 1: mimeType = "audio/midi"; break;
                    case 2: mimeType = "audio/amr"; break;
                    case 4: mimeType = "audio/mmf"; break;
                    case 6: mimeType = "audio/x-wav"; break;
                    case 7: mimeType = "audio/mpeg"; break;
                    default: mimeType = null; break;
                }
                players[soundIndex] = Manager.createPlayer(GameUtil.openSound(soundIndex), mimeType);
                p = players[soundIndex];
                if (p != null) {
                    try {
                        p.realize();
                    } catch (Throwable e) {
                    }
                    try {
                        p.prefetch();
                    } catch (Throwable e) {
                    }
                    p.addPlayerListener(this);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    public final void startPlayer(int index) {
        try {
            Player p = players[index];
            int status = 0;
            if (p != null) status = p.getState();
            if (p == null) return;
            // Player states: 300 is PREFETCHED and 0 is CLOSED; any other state is prefetched
            // before start. A successful start sets status 0, which pauseAll looks for.
            if (status != 300 && status != 0) p.prefetch();
            p.start();
            playerData[index * 11] = 0;
        } catch (MediaException e) {
            // On MediaException the player is stopped and released, so a later initPlayer can
            // rebuild it.
            stopPlayer(index);
            closePlayer(index);
        } catch (Throwable e2) {
        }
    }
    public final void stopPlayer(int index) {
        try {   
            int d = index * 11;       
            Player p = players[index];
            // Status 1 is recorded first, so pauseAll skips this sound even when there is no
            // player.
            playerData[d + 0] = 1;
            if (p != null) {
                if (p.getState() != 0) {
                    // Only a STARTED (400) player is stopped; unless bit 2 of int 1 is set, the
                    // player is then closed.
                    if (p.getState() == 400) {
                        try {                            
                            p.stop();
                        } catch (Throwable e) {
                        }
                    }       
                    if ((playerData[d + 1] & 2) == 0) closePlayer(index);                 
                } 
            }
        } catch (Throwable e) {
        }
    }
    private void closePlayer(int index) {
        try {
            Player p = null;
            if ((p = players[index]) != null) {
                p.removePlayerListener(this);
                // deallocate returns a PREFETCHED player to REALIZED (200), so the next check
                // closes it as well; the slot is cleared in every case.
                if (p.getState() == 300) p.deallocate();
                if (p.getState() == 200 || p.getState() == 100) p.close();
            }
            players[index] = null;
        } catch (Throwable e) {
        }
    }
    public static void pauseAll() {
        for (int i = 0; i < GameUtil.soundCount; i++) {
            // Only sounds with status 0 are paused, and they are marked 3, the mark resumeAll
            // looks for.
            if (playerData[i * 11 + 0] == 0) {
                GameUtil.pauseSound(i);
                playerData[i * 11 + 0] = 3;
            }
        }
    }
    public static void resumeAll() {
        for (int i = 0; i < GameUtil.soundCount; i++) {
            if (playerData[i * 11 + 0] == 3) GameUtil.resumeSound(i);
        }
    }
    public final void playerUpdate(Player player, String event, Object eventData) {
        try {
            int index = -1;
            // Maps the Player back to its index by a linear search; events from players not in the
            // array are ignored.
            for (int i = 0; i < GameUtil.soundCount; i++) {
                if (players[i] == player) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                if (event.equals("endOfMedia")) {
                    GameUtil.onSoundEnded(index);
                }
                if (event.equals("error")) {
                    stopPlayer(index);
                    closePlayer(index);
                }
            }
        } catch (Throwable e) {
        }
    }
    public final void refreshPlayers() {
        int d = 0;
        for (int i = 0; i < players.length; i++) {
            d = i * 11;
            // Int 9 of 0 closes and drops the player and 1 makes sure one exists; other values
            // leave it alone.
            if (playerData[d + 9] == 0) {
                if (players[i] != null) players[i].close();
                players[i] = null;
            } else if (playerData[d + 9] == 1) {
                if (players[i] == null) initPlayer(i);
            }
        }
    }
    public static void applyAudioSettings() {
        // Stops all sounds when save bytes 1 and 3 are both zero; otherwise plays the track from
        // GameUtil.getMusic.
        if (HG.getSaveByte(1) == 0 && HG.getSaveByte(3) == 0) {
            GameUtil.stopSounds();
        } else GameUtil.playMusic(GameUtil.getMusic());
    }
}
