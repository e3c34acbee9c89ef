/*
 * Stand-in for the third-party layout library org.dyno.visual.swing.layouts, which no registry
 * serves. Written from the windows that use it; in production the library's jar takes its place.
 */
package org.dyno.visual.swing.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each component at the offsets of its {@link Constraints}, with the size given there or
 * else its preferred size.
 */
public class GroupLayout implements LayoutManager2 {
	private final Map<Component, Constraints> constraints = new HashMap<Component, Constraints>();

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof Constraints) {
			constraints.put(comp, (Constraints) constraint);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		for (Component comp : parent.getComponents()) {
			Constraints c = constraints.get(comp);
			if (c != null) {
				Dimension pref = comp.getPreferredSize();
				comp.setBounds(in.left + c.horizontal.offset, in.top + c.vertical.offset,
						c.horizontal.size(pref.width), c.vertical.size(pref.height));
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int width = 0, height = 0;
		for (Component comp : parent.getComponents()) {
			Constraints c = constraints.get(comp);
			if (c != null) {
				Dimension pref = comp.getPreferredSize();
				width = Math.max(width, c.horizontal.offset + c.horizontal.size(pref.width));
				height = Math.max(height, c.vertical.offset + c.vertical.size(pref.height));
			}
		}
		return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
