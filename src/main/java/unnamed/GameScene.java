/*
 * A level scene in which the bubble field creeps upward over time. update first waits out holdTime
 * with music suspended, then flips two flags at random intervals and moves bottomY toward a target
 * that rises with elapsed time, shifting bubbles by the same amount. nextLevel resets the clock
 * and shortens descentTime by 5%, so each level descends faster. paint draws the background,
 * warning effect and aimer, then bubbles in type order, then stones at bottomY, particles, labels
 * and overlays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.talmezo.bubbles.BubblesCanvas;
import com.talmezo.bubbles.GameTextures;
import com.talmezo.bubbles.Settings;
import com.talmezo.bubbles.SoundManager;

public final class GameScene extends Level {
	public float bottomY;
	private float descentTime = 110f;
	private float elapsed;
	protected float holdTime = 0.0f;
	private float[] timers;
	private boolean[] flags;

	public GameScene(int index, Settings settings, boolean flag) {
		super(0, 999, settings, flag);

		// The bottom edge starts at 96.5% of the canvas height.
		this.bottomY = (float) BubblesCanvas.getInstance().getHeight() * 0.965f;
		this.timers = new float[2];
		this.timers[0] = random.nextFloat();
		this.timers[1] = random.nextFloat();
		this.flags = new boolean[] { true, true };
		this.elapsed = 0.0f;
		this.holdTime = 0.0f;
	}

	protected final void nextLevel() {
		this.bottomY = (float) BubblesCanvas.getInstance().getHeight() * 0.965f;
		this.elapsed = 0.0f;
		this.holdTime = 0.0f;
		if (this.elapsed <= 0.0f) {
			this.elapsed = 0.0f;
		}

		// descentTime shrinks by 5% per level: 110, then 104.5, then 99.275.
		this.descentTime *= 0.95f;
	}

	public final void update() {
		super.update();
		this.particles.update(BubblesCanvas.getInstance().getFrameTime());
		// Nothing advances while a bubble flies or a message, game-over box or menu is open;
		// particles still animate.
		if (this.bubbleFlying || this.levelMessageActive || this.gameOver || this.menuOpen) {
			return;
		}

		// A frame longer than 0.2 s is skipped, so a stall does not jump the field forward.
		if (BubblesCanvas.getInstance().getFrameTime() > 0.2f) {
			return;
		}

		// While holdTime is non-negative it counts down and music stays paused; the descent starts
		// only after it goes below zero.
		if (this.holdTime >= 0.0f) {
			this.holdTime -= BubblesCanvas.getInstance().getFrameTime();
			SoundManager.suspendMusic();
			return;
		}

		SoundManager.playMusic();
		this.timers[0] -= BubblesCanvas.getInstance().getFrameTime();
		this.timers[1] -= BubblesCanvas.getInstance().getFrameTime();
		if (this.timers[0] < 0.0f) {
			// New intervals fall between 0.3 and 0.8 s; the first ones were between 0 and 1.
			this.timers[0] = 0.3f + this.random.nextFloat() / 2.0f;
			this.flags[0] = !this.flags[0];
		}

		if (this.timers[1] < 0.0f) {
			this.timers[1] = 0.3f + this.random.nextFloat() / 2.0f;
			this.flags[1] = !this.flags[1];
		}

		this.elapsed += BubblesCanvas.getInstance().getFrameTime();
		// Target moves from 97.5% of the height at elapsed 0 to 22% when elapsed reaches
		// descentTime, and continues upward after that.
		float targetY = ((float) BubblesCanvas.getInstance().getHeight() * 0.22f)
				+ ((this.descentTime - this.elapsed) / this.descentTime) * (float) BubblesCanvas.getInstance().getHeight()
						* 0.755f;
		// shift is how far bottomY moves to land on targetY. With height 320, descentTime 110 and
		// elapsed 11, targetY = 70.4 + 0.9 * 320 * 0.755 = 287.84.
		float shift = this.bottomY - targetY;
		this.bottomY -= shift;

		// Move every bubble below the top limit along with the bottom edge
		for (int index = 0; index < this.bubbles.size(); ++index) {
			Bubble bubble = (Bubble) this.bubbles.elementAt(index);
			// Bubbles with y below 22% of the height stay where they are; all others move with the
			// edge.
			if (!(bubble.getY() < (float) BubblesCanvas.getInstance().getHeight() * 0.22f)) {
				bubble.setY(bubble.getY() - shift);
			}
		}

	}

	public final void paint(Graphics graphics) {
		graphics.drawImage(GameTextures.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Paint warning effect.
		this.warningEffect.paint(graphics);
		if (this.aiming) {
			this.aimer.paint(graphics);
		}
		int typeIndex;
		int bubbleIndex;
		// Bubbles without weapons are drawn first, grouped in bubbleTypes order, so those with
		// weapons land on top of them.
		for (typeIndex = 0; typeIndex < this.bubbleTypes.length; ++typeIndex) {
			for (bubbleIndex = 0; bubbleIndex < this.bubbles.size(); ++bubbleIndex) {
				Bubble bubble;
				if ((bubble = (Bubble) this.bubbles.elementAt(bubbleIndex)).getType().equals(this.bubbleTypes[typeIndex])
						&& !bubble.hasWeapon()) {
					bubble.paint(graphics);
				}
			}
		}

		for (typeIndex = 0; typeIndex < this.bubbleTypes.length; ++typeIndex) {
			for (bubbleIndex = 0; bubbleIndex < this.bubbles.size(); ++bubbleIndex) {
				Bubble bubble;
				if ((bubble = (Bubble) this.bubbles.elementAt(bubbleIndex)).getType().equals(this.bubbleTypes[typeIndex])
						&& bubble.hasWeapon()) {
					bubble.paint(graphics);
				}
			}
		}

		// CHAINSAW, RAINBOW and BOMB bubbles are painted in a final pass, over the earlier ones.
		for (bubbleIndex = 0; bubbleIndex < this.bubbles.size(); ++bubbleIndex) {
			Bubble bubble;
			if ((bubble = (Bubble) this.bubbles.elementAt(bubbleIndex)).getType().equals("CHAINSAW")
					|| bubble.getType().equals("RAINBOW") || bubble.getType().equals("BOMB")) {
				bubble.paint(graphics);
			}
		}

		// Paint stones.
		graphics.drawImage(GameTextures.stoneImage, 0, BubblesCanvas.getScreenHeight() - (int) this.bottomY, Graphics.BOTTOM | Graphics.LEFT);
		this.particles.render(graphics);
		if (BubblesCanvas.hasPointer()) {
			// Paint menu button.
			this.menuButton.draw(graphics);
		}
		if (this.nextBubble != null) {
			this.nextBubble.paint(graphics);
		}
		// Labels use draw's bottom-up y: levelLabel on the bottom edge, ballsText a twelfth of the
		// height above it.
		GameTextures.font.draw(graphics, this.levelLabel, (float) BubblesCanvas.getInstance().getWidth() * 0.05f, 0.0f);
		GameTextures.font.draw(graphics, this.ballsText, (float) BubblesCanvas.getInstance().getWidth() * 0.05f,
				(float) (BubblesCanvas.getInstance().getHeight() / 12));
		// Overlays are painted last so they cover the field.
		if (this.menuOpen) {
			this.powerMenu.paint(graphics);
		}

		if (this.levelMessageActive) {
			this.messageBox.draw(graphics);
		}

		if (this.gameOver) {
			this.gameOverBox.draw(graphics);
		}

	}
}
