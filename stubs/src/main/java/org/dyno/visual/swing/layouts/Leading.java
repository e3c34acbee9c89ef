/*
 * Stand-in for the third-party layout library org.dyno.visual.swing.layouts, which no registry
 * serves. Written from the windows that use it; in production the library's jar takes its place.
 */
package org.dyno.visual.swing.layouts;

/**
 * A component's place on one axis: its offset from the leading edge and, when given, its size.
 */
public class Leading {
	final int offset;
	final int size;

	/** Offset and the two gaps; the component keeps its preferred size. */
	public Leading(int offset, int leadingGap, int trailingGap) {
		this(offset, -1, leadingGap, trailingGap);
	}

	public Leading(int offset, int size, int leadingGap, int trailingGap) {
		this.offset = offset;
		this.size = size;
	}

	/** The size given here, else the preferred one. */
	int size(int preferred) {
		return size < 0 ? preferred : size;
	}
}
