/*
 * Stand-in for the Nebula animation library (not served by any registry): fast at first, then
 * slowing down exponentially.
 */
package org.eclipse.nebula.animation.movement;

public class ExpoOut implements IMovement {
	public double getValue(double time) {
		return time >= 1 ? 1 : 1 - Math.pow(2, -10 * time);
	}
}
