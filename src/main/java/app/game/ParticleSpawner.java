/*
 * Timed effect whose lifetime counts down from 4000 by the frame delta. Once 300 units have passed
 * it creates a row of Spark particles spread across one tile, moves them each tick under gravity
 * in thousandth-pixel steps, and drops each one that falls below the ground. draw plays the sprite
 * animation at the centre, then two copies a quarter tile to each side, then every spark still
 * alive.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// Short effect that plays a sprite animation and then throws a row of sparks.
public final class ParticleSpawner extends TimedEntity {
    private boolean spawned;
    private Vector particles;
    private int spawnCount = 20;

    public ParticleSpawner(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.height = 0;
        this.particles = new Vector();
        this.spawned = false;
        this.spawnCount = 20;
        this.lifetime = 4000;
        // delay keeps the starting value, so delay minus lifetime is the elapsed time used by both
        // tick and draw.
        this.delay = this.lifetime;
    }

    public final void tick() {
        this.lifetime -= HG.frameDelta;

        if (this.lifetime < this.delay - 300 && !this.spawned) {
            // i runs from -10 to 10 inclusive, giving 21 sparks spaced tileSize/20 apart; with
            // tileSize 40 they sit 2 pixels apart.
            for (int i = -this.spawnCount / 2; i <= this.spawnCount / 2; i++) {
                Spark particle = new Spark(this.posX - i * HG.tileSize / this.spawnCount, this.posY);
                this.particles.addElement(particle);
            }
            this.spawned = true;
        }

        for (int i = 0; i < this.particles.size(); i++) {
            Spark particle = (Spark) this.particles.elementAt(i);
            particle.speedUp -= particle.gravity * HG.frameDelta / 100;
            int stepX = particle.driftX * HG.frameDelta / 100;
            int stepY = particle.driftY * HG.frameDelta / 100;
            int stepZ = particle.speedUp * HG.frameDelta / 100;
            // Movement is accumulated in thousandths of a pixel.
            particle.subX += stepX;
            particle.subY += stepY;
            particle.subZ += stepZ;
            particle.posX += particle.subX / 1000;
            particle.posY += particle.subY / 1000;
            particle.height += particle.subZ / 1000;
            // Only the remainder is kept so fractions carry to later ticks; Java's % keeps the
            // sign, so negative motion carries too.
            particle.subX %= 1000;
            particle.subY %= 1000;
            particle.subZ %= 1000;
            // A spark is dropped once it is falling and below height 0; i is stepped back so the
            // spark that shifts into its place is not skipped.
            if (particle.speedUp <= 0 && particle.height < 0) {
                this.particles.removeElement(particle);
                i--;
            }
        }
    }

    public final void draw(Graphics g, int x, int y, int offset) {
        this.displaySprite = GameUtil.hasFrame(264) ? 264 : 265;
        // The centre animation lasts frameValue(sprite, 2) * 100 time units, one frame per 100.
        if (this.lifetime > this.delay - GameUtil.frameValue(this.displaySprite, 2) * 100) {
            this.frame = (this.delay - this.lifetime) / 100;
            GameUtil.drawFrame(g, this.posX - x + this.offsetX, this.posY - y - this.height + offset + this.baseOffset - HG.tileSize / 2, this.displaySprite, this.frame, 33);
        }

        // The side pair starts 300 units later and runs for the same length.
        if (this.lifetime > this.delay - GameUtil.frameValue(this.displaySprite, 2) * 100 - 300 && this.lifetime < this.delay - 300) {
            this.frame = (this.delay - this.lifetime - 300) / 100;
            GameUtil.drawFrame(g, this.posX - x + this.offsetX - HG.tileSize / 4, this.posY - y - this.height + offset + this.baseOffset - HG.tileSize / 4, this.displaySprite, this.frame, 33);
            GameUtil.drawFrame(g, this.posX - x + this.offsetX + HG.tileSize / 4, this.posY - y - this.height + offset + this.baseOffset - HG.tileSize / 4, this.displaySprite, this.frame, 33);
        }

        for (int i = 0; i < this.particles.size(); i++) {
            ((Spark) this.particles.elementAt(i)).draw(g, x, y, offset);
        }
    }
}
