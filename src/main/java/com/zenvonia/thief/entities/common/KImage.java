/*
 * An actor that draws a nine-patch stretched to its own bounds, as with the exit dialog's mask. A
 * null patch ends the process. Both setColor overrides tint the patch too, because the patch draws
 * with its own colour. After destroy(), draw and setColor must not be called.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class KImage extends Actor{
	NinePatch np;
	public KImage(NinePatch np) {
		super();
		if (np != null) {
			this.np = np;
		} else {
			System.out.println("KImage can`t init with null");
			System.exit(0);
		}
	}
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (isVisible())
			np.draw(batch, getX(), getY(), getWidth(), getHeight());
		super.draw(batch, parentAlpha);
		
	}
	public void destroy() {
		np = null;
	}
	
	@Override
	public void setColor(Color color) {
		np.setColor(color);
		super.setColor(color);
	}
	@Override
	public void setColor(float r, float g, float b, float a) {
		np.setColor(new Color(r,g,b,a));
		super.setColor(r, g, b, a);
	}
}
