/*
 * Navigable reports a direction as an int, while the nested Direction class offers four fixed
 * instances whose only state is a label returned by toString.
 */
package com.tf.show.doc.text;

public interface Navigable {
	
	public int getDirection();
	
	public final class Direction {
		
		public static final Direction FORWARD = new Direction("Forward");
		
		public static final Direction BACKWARD = new Direction("Backward");
		
		public static final Direction TOP = new Direction("Top");
	
		public static final Direction DOWN = new Direction("Down");
		
		private String description;
		
		/**
		 * The private constructor limits Direction to these four constants.
		 */
		private Direction(String description) {
			this.description = description;
		}
		
		@Override
		public final String toString() {
			return description;
		}
		
	}
}
