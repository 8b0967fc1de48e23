package com.jhlabs.map.proj;

/**
 * Stand-in for the jhlabs library's ProjectionFactory: a projection by its EPSG name (e.g. "epsg:2177"), from proj4j.
 */
public class ProjectionFactory {

	public static Projection getNamedPROJ4CoordinateSystem(String name) {
		return new Projection(name.toUpperCase());
	}
}
