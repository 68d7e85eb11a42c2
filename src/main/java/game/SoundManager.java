/*
 * Loads, plays, pauses and releases one media Player per sound, driven by a shared int table with
 * eleven entries per sound. realizePlayer creates and prefetches a player, playSound starts it and
 * marks the sound as playing, and pauseSound stops it and drops it unless its flags keep it
 * loaded. The static data and players arrays are filled only when the constructor runs, so the
 * static pauseAll and resumeAll rely on an instance having been built first. The same instance
 * listens to every player and routes end-of-media and error events back to the sound by array
 * index.
 */
package game;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.HG;

public final class SoundManager implements PlayerListener {

    /**
     * Sound table shared with RandomUtil; entry 0 of each block holds the play state written here:
     * 0 after start, 1 after pause, 3 after pauseAll.
     */
    private static int[] data = null;
    private static Player[] players = null;
    
    
    
    public SoundManager() {
        // each sound takes 11 table entries: [0] state, [1] flags, [2] media type, [9] load mode
        data = RandomUtil.soundTable;
        // One player slot per eleven-entry block, so a 33-entry table gives three slots.
        players = new Player[data.length / 11];
    }
        
    
    
    /**
     * Creates a player only when the slot is empty and the flags entry is not -1; a type code
     * outside 1, 2, 4, 6 and 7 leaves the media type null.
     */
    public final void realizePlayer(int index) {
        try {
            int i = 11 * index;
            int flags = data[i + 1];

            if (players[index] == null && flags != -1) {
                String mediaType = null;

                switch (data[i + 2]) {
                    case 1:
                        mediaType = "audio/midi";
                        break;
                    case 2:
                        mediaType = "audio/amr";
                        break;
                    case 4:
                        mediaType = "audio/mmf";
                        break;
                    case 6:
                        mediaType = "audio/x-wav";
                        break;
                    case 7:
                        mediaType = "audio/mpeg";
                        break;
                }

                players[index] = Manager.createPlayer(RandomUtil.openSound(index), mediaType);

                if (players[index] != null) {
                    // realize and prefetch fail separately and silently, so the listener is still
                    // attached even if either step throws.
                    try {
                        players[index].realize();
                    } catch (Throwable t) {
                    }

                    try {
                        players[index].prefetch();
                    } catch (Throwable t) {
                    }

                    players[index].addPlayerListener(this);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    
    
    public final void playSound(int index) {
        try {
            Player player = players[index];

            int state = 0;
            if (player != null) {
                state = player.getState();
            }
            
            if (player == null) {
                return;
            }
            
            if (state != Player.PREFETCHED && state != Player.CLOSED) {
                player.prefetch();
            }
            
            player.start();
            // Marks the sound as playing, which is the state pauseAll looks for.
            data[11 * index] = 0;

        } catch (MediaException e) {
            // A media failure stops the sound and empties its slot, so the next realizePlayer
            // builds a fresh player.
            pauseSound(index);
            releasePlayer(index);
        } catch (Throwable t) {
        }
    }
    
    
    
    public final void pauseSound(int index) {
        try {
            int i = 11 * index;

            Player player = players[index];

            // The state is set to paused even when the slot holds no player.
            data[i] = 1;

            if (player != null && player.getState() != Player.CLOSED) {

                if (player.getState() == Player.STARTED) {
                    try {
                        player.stop();
                    } catch (Throwable t) {
                    }
                }

                // players without the keep-loaded flag are released
                if ((data[i + 1] & 2) == 0) {
                    releasePlayer(index);
                }
            }
            
        } catch (Throwable t) {
        }
    }
    
    
    
    private void releasePlayer(int index) {
        try {
            Player player;

            if ((player = players[index]) != null) {
                // The listener is detached first so this player sends no more events to
                // playerUpdate.
                player.removePlayerListener(this);

                // deallocate moves a prefetched player back to REALIZED, so the next check closes
                // it.
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }

                if (player.getState() == Player.REALIZED
                        || player.getState() == Player.UNREALIZED) {
                    player.close();
                }
            }

            // The slot is cleared whatever state the player was in.
            players[index] = null;
        } catch (Throwable t) {
        }
    }
    
    
    
    public static void pauseAll() {
        for (int i = 0; i < RandomUtil.soundCount; ++i) {

            if (data[11 * i] == 0) {
                RandomUtil.stopSound(i);
                // Written after stopSound so the value left for resumeAll is 3, whatever stopSound
                // itself records.
                data[11 * i] = 3;
            }
        }
    }
    
    
    
    public static void resumeAll() {
        // RESUME PAUSED SOUNDS
        for (int i = 0; i < RandomUtil.soundCount; ++i) {

            if (data[11 * i] == 3) {
                RandomUtil.resumeSound(i);
            }
        }
    }
    
    
    
    public final void playerUpdate(Player player, String event, Object eventData) {
        try {
            int index = -1;

            // Players are matched by reference; an unknown player leaves index at -1 and the event
            // is ignored.
            for (int i = 0; i < RandomUtil.soundCount; ++i) {
                if (players[i] == player) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                if (event.equals(PlayerListener.END_OF_MEDIA)) {
                    RandomUtil.soundFinished(index);
                }
                if (event.equals(PlayerListener.ERROR)) {
                    pauseSound(index);
                    releasePlayer(index);
                }
            }
        } catch (Throwable t) {
        }
    }
    
    
    
    public final void refreshPlayers() {
        for (int i = 0; i < players.length; ++i) {
            int index = 11 * i;
            // Entry 9 picks the load mode: 0 closes and drops the player, 1 makes sure one is
            // realized, any other value leaves the slot untouched.
            if (data[index + 9] == 0) {
                if (players[i] != null) {
                    players[i].close();
                }
                players[i] = null;
            } else if (data[index + 9] == 1) {
                if (players[i] == null) {
                    realizePlayer(i);
                }
            }
        }
    }
    
    
    
    public static void updateSound() {
        // When option 1 and option 3 are both 0 every sound is stopped; otherwise the current
        // sound setting is reapplied.
        if (HG.getOption(1) == 0 && HG.getOption(3) == 0) {
            RandomUtil.stopAllSounds();
        } else {
            RandomUtil.applySoundSetting(RandomUtil.soundSetting());
        }
    }
    
}
