package com.jhlabs.map;

/**
 * Stand-in for the jhlabs map projection library's Point2D (its Android port): a point with double coordinates.
 */
public abstract class Point2D {

	public static class Double extends Point2D {
		public double x;
		public double y;

		public Double() {
		}

		public Double(double x, double y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return "Point2D.Double[" + x + ", " + y + "]";
		}
	}
}
