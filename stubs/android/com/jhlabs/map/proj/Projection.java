package com.jhlabs.map.proj;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import com.jhlabs.map.Point2D;

/**
 * Stand-in for the jhlabs library's Projection: transforms WGS84 longitude/latitude into the named coordinate
 * system, handing the real work to proj4j.
 */
public class Projection {

	private final CoordinateTransform transformacja;

	Projection(String nazwa) {
		CRSFactory crs = new CRSFactory();
		transformacja = new CoordinateTransformFactory().createTransform(crs.createFromName("EPSG:4326"), crs.createFromName(nazwa));
	}

	public Point2D.Double transform(Point2D.Double src, Point2D.Double dst) {
		ProjCoordinate wynik = transformacja.transform(new ProjCoordinate(src.x, src.y), new ProjCoordinate());
		dst.x = wynik.x;
		dst.y = wynik.y;
		return dst;
	}
}
