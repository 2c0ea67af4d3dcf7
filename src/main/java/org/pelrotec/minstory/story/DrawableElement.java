package org.pelrotec.minstory.story;

/**
 * An element with a position and a size, which can therefore be drawn in a scene.
 */
public abstract class DrawableElement extends Element implements Drawable {

	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public DrawableElement(String id, int x, int y, int z, int width, int height) {
		super(id, z);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getX() {
		return this.x;
	}

	@Override
	public int getY() {
		return this.y;
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	@Override
	public boolean contains(int x, int y) {
		// The rectangle is half-open: x=10 with width=100 covers 10 to 109, and 110 is outside. A
		// width or height of zero or less contains no point.
		return x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height;
	}
}
