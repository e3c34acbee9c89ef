/*
 * Stand-in for the third-party layout library org.dyno.visual.swing.layouts, which no registry
 * serves. Written from the windows that use it; in production the library's jar takes its place.
 */
package org.dyno.visual.swing.layouts;

/**
 * The horizontal and vertical place of one component.
 */
public class Constraints {
	final Leading horizontal;
	final Leading vertical;

	public Constraints(Leading horizontal, Leading vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}
}
