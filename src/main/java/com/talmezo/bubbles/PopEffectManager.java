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
		MathUtil particle = new MathUtil(this);
		// The MathUtil fields are reused: angle is x, velocityX is y, velocityY is x speed,
		// offsetX is y speed and offsetY is remaining life.
		particle.count = 1;
		particle.angle = posX;
		particle.velocityX = posY;
		particle.velocityY = (random.nextFloat() * 2.0f - 1.0f) * 64.0f;
		particle.offsetX = (random.nextFloat() * 2.0f - 1.0f) * 64.0f;
		// Lifetime ranges from 0.25 to 1.25 time units.
		particle.offsetY = 0.75f + (random.nextFloat() * 2.0f - 1.0f) * 0.5f;
		this.particles.addElement(particle);
	}

	public final void update(float step)
	{
		// Update particles
		Enumeration e = particles.elements();
		while (e.hasMoreElements())
		{
			MathUtil particle = (MathUtil)e.nextElement();

			// See if the particle expires
			boolean active;
			// Expired particles are collected and removed after the loop, so the Vector is not
			// changed while it is being enumerated.
			if ((particle.offsetY -= step) <= 0.0f)
			{
				active = false;
			} else
			{
				particle.angle += particle.velocityY * step;
				particle.velocityX += particle.offsetX * step;
				// Gravity at 150 units per step squared pulls the vertical speed down.
				particle.offsetX -= 150.0f * step;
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
			MathUtil expiredParticle = ((MathUtil)vectorElements.nextElement());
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
			MathUtil particle = (MathUtil)e.nextElement();

			// Calculate screen location
			int posX = (int)particle.angle;
			// y counts upward from the bottom, so it is flipped into screen coordinates here.
			int posY = BubblesCanvas.getScreenHeight() - (int)particle.velocityX;

			switch (particle.count)
			{
			case 1:
				GameTextures.sparkleTexture.getDrawable().draw(g, posX, posY, 36, true);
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
}
