/*
 * Spawns a short-lived sprite above an actor and moves it in fixed-point steps each frame until it
 * settles on the ground. The constructor sets random velocities scaled by difficulty. After a
 * start delay, tick adds the motion in thousandths, and draw picks the animation frame from the
 * time elapsed since motion could begin.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
  * Short-lived sprite thrown off an actor; it drifts sideways, rises
  * and falls back to the ground while its animation frame advances.
  */
public final class FloatingText extends TimedEntity {

    public FloatingText(int x, int y, Actor2 owner, int extraDuration, int difficulty) {
        this.posX = x;
        this.posY = y;
        height = owner.height;
        GameUtil.random(GameUtil.imageWidth(owner.displaySprite) / 2);
        height += GameUtil.spriteHeight(owner.displaySprite) / 8 + GameUtil.random(GameUtil.spriteHeight(owner.displaySprite) / 2);
        // Upward deceleration grows with difficulty: difficulty 2 gives 1000 + 2000 / 4 = 1500.
        accelerationUp = 1000 + difficulty * 1000 / 4;
        accelerationX = GameUtil.random(4000) - 2000;
        accelerationY = (GameUtil.random(500) - 250);
        speedUp = GameUtil.random(2000) + 1000 * (difficulty + 1);
        // Motion and drawing wait until lifetime falls back to 599, so extraDuration acts as a
        // start delay; with 300 extra, nothing moves for the first 300 time units.
        lifetime = delay = 599;
        lifetime += extraDuration;
        displaySprite = 268;

        // Sprite 267 with lingering set keeps the sprite still for its whole life, because tick
        // skips all motion when lingering is true.
        if (owner instanceof Monster) {
            Monster monster = (Monster) owner;
            if (monster.state == 2 || monster.state == -1) {
                displaySprite = 267;
                lingering = true;
            }
        }

        if (owner instanceof ReferenceLink) {
            displaySprite = 267;
            lingering = true;
        }
    }

    private int accelerationX, accelerationY;
    private int speedUp, accelerationUp;
    private boolean lingering = false;

    public final void tick() {
        lifetime -= HG.frameDelta;
        if (lifetime < delay && !lingering) {
            // Vertical speed drops every frame, so the sprite rises first and then falls once
            // speedUp turns negative.
            speedUp -= (accelerationUp * HG.frameDelta / 100);
            int t1 = accelerationX * HG.frameDelta / 100;
            int t2 = accelerationY * HG.frameDelta / 100;
            int t3 = speedUp * HG.frameDelta / 100;
            subX += t1;
            subY += t2;
            subZ += t3;
            // Whole units move into the position and % keeps the signed remainder, so subX 2500
            // moves posX by 2 and leaves 500.
            posX += subX / 1000;
            posY += subY / 1000;
            height += subZ / 1000;
            subX %= 1000;
            subY %= 1000;
            subZ %= 1000;
            if (height < 0) {
                height = 0;
            }
        }
    }

    public final void draw(Graphics g, int cameraX, int cameraY, int cameraZ) {
        if (lifetime <= delay) {
            // The frame advances every 200 time units after the delay ends, so 450 units in shows
            // frame 2.
            frame = (delay - lifetime) / 200;
            GameUtil.drawFrame(g, posX - cameraX + offsetX, posY - cameraY - height + cameraZ + baseOffset, displaySprite, frame, 33);
        }
    }

}
