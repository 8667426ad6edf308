/*
 * Stand-in for the Nebula animation library (not served by any registry): how far an animation
 * has gone at a point of its duration.
 */
package org.eclipse.nebula.animation.movement;

public interface IMovement {
	/**
	 * @param time from 0 (start) to 1 (end)
	 * @return the part of the way done, from 0 to 1
	 */
	double getValue(double time);
}
