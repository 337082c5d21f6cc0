package com.talmezo.bubbles;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PopEffectManager
{
	private Random random;
	private Vector particles;
	private Vector expired;

	public PopEffectManager()
	{
		this.random = new Random();
		this.particles = new Vector();
		this.expired = new Vector();
	}

	/**
	 * Spawns a sparkle particle at the given position
	 */
	public final void spawn(float posX, float posY, int colorType)
	{
		// Create new sparkle particle
		Particle particle = new Particle();
		particle.type = 1;
		particle.x = posX;
		particle.y = posY;
		particle.velocityX = (random.nextFloat() * 2.0f - 1.0f) * 64.0f;
		particle.velocityY = (random.nextFloat() * 2.0f - 1.0f) * 64.0f;
		// Lifetime ranges from 0.25 to 1.25 time units.
		particle.life = 0.75f + (random.nextFloat() * 2.0f - 1.0f) * 0.5f;
		this.particles.addElement(particle);
	}

	public final void update(float step)
	{
		// Update particles
		Enumeration e = particles.elements();
		while (e.hasMoreElements())
		{
			Particle particle = (Particle)e.nextElement();

			// See if the particle expires
			boolean active;
			// Expired particles are collected and removed after the loop, so the Vector is not
			// changed while it is being enumerated.
			if ((particle.life -= step) <= 0.0f)
			{
				active = false;
			} else
			{
				particle.x += particle.velocityX * step;
				particle.y += particle.velocityY * step;
				// Gravity at 150 units per step squared pulls the vertical speed down.
				particle.velocityY -= 150.0f * step;
				active = true;
			}

			// Sort out lifetime; mark expired
			// particles for removal
			if (!active)
			{
				expired.addElement(particle);
			}
		}

		// Expire particles
		if (expired.size() <= 0)
		{
			return;
		}
		Enumeration vectorElements = expired.elements();
		while (vectorElements.hasMoreElements())
		{
			Particle expiredParticle = ((Particle)vectorElements.nextElement());
			particles.removeElement(expiredParticle);
		}
		expired.removeAllElements();
	}

	/**
	 * Renders the popping effect
	 */
	public final void render(Graphics g)
	{
		// Render particles
		Enumeration e = particles.elements();
		while (e.hasMoreElements())
		{
			Particle particle = (Particle)e.nextElement();

			// Calculate screen location
			int posX = (int)particle.x;
			// y counts upward from the bottom, so it is flipped into screen coordinates here.
			int posY = BubblesCanvas.getScreenHeight() - (int)particle.y;

			switch (particle.type)
			{
			case 1:
				GameTextures.sparkleTexture.getDrawable().draw(g, posX, posY, Graphics.BOTTOM | Graphics.LEFT, true);
				break;
			default:
				break;
			}
		}
	}

	public final void clear()
	{
		this.particles.removeAllElements();
		this.expired.removeAllElements();
	}

	/** One sparkle: its kind, where it is, how fast it moves and how long it has left. */
	private static final class Particle
	{
		int type;
		float x;
		float y;
		float velocityX;
		float velocityY;
		float life;
	}
}
