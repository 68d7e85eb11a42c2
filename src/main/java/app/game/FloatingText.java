package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
  * Short-lived sprite thrown off an actor; it drifts sideways, rises
  * and falls back to the ground while its animation frame advances.
  */
public final class FloatingText extends TimedEntity {

    public FloatingText(int x, int y, Actor2 owner, int extraDuration, int difficulty) {
        this.x = x;
        this.y = y;
        altitude = owner.altitude;
        GameUtil.random(GameUtil.imageWidth(owner.kind) / 2);
        altitude += GameUtil.spriteHeight(owner.kind) / 8 + GameUtil.random(GameUtil.spriteHeight(owner.kind) / 2);
        accelerationUp = 1000 + difficulty * 1000 / 4;
        accelerationX = GameUtil.random(4000) - 2000;
        accelerationY = (GameUtil.random(500) - 250);
        speedUp = GameUtil.random(2000) + 1000 * (difficulty + 1);
        duration = totalDuration = 599;
        duration += extraDuration;
        kind = 268;

        if (owner instanceof Monster) {
            Monster monster = (Monster) owner;
            if (monster.state == 2 || monster.state == -1) {
                kind = 267;
                lingering = true;
            }
        }

        if (owner instanceof ReferenceLink) {
            kind = 267;
            lingering = true;
        }
    }

    private int accelerationX, accelerationY;
    private int speedUp, accelerationUp;
    private boolean lingering = false;

    public final void tick() {
        duration -= HG.frameDelta;
        if (duration < totalDuration && !lingering) {
            speedUp -= (accelerationUp * HG.frameDelta / 100);
            int t1 = accelerationX * HG.frameDelta / 100;
            int t2 = accelerationY * HG.frameDelta / 100;
            int t3 = speedUp * HG.frameDelta / 100;
            subX += t1;
            subY += t2;
            subAltitude += t3;
            x += subX / 1000;
            y += subY / 1000;
            altitude += subAltitude / 1000;
            subX %= 1000;
            subY %= 1000;
            subAltitude %= 1000;
            if (altitude < 0) {
                altitude = 0;
            }
        }
    }

    public final void paint(Graphics g, int cameraX, int cameraY, int cameraZ) {
        if (duration <= totalDuration) {
            count = (totalDuration - duration) / 200;
            GameUtil.drawFrame(g, x - cameraX + offsetX, y - cameraY - altitude + cameraZ + baseOffset, kind, count, 33);
        }
    }

}
