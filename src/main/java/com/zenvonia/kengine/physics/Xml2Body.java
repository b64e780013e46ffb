package com.zenvonia.kengine.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a body-definition file in PhysicsEditor's "Box2D generic XML" format once, then builds
 * Box2D bodies from it by name. Units are the file's pixels, with no pixels-to-metres ratio: the
 * callers place bodies in pixels. A polygon's vertices are taken relative to the body's anchor
 * point (also in pixels), so vertex + anchor is the point in the image.
 */
public class Xml2Body {
	/**
	 * Keyed by each body's name attribute, so a later body with the same name replaces the earlier
	 * one.
	 */
	private Map<String, BodyInfo> bodies = new HashMap<String, BodyInfo>();

	public Xml2Body(String internalPath) {
		Element root;
		try {
			// Only an IOException is wrapped with the path, so the message names the file that
			// failed to read.
			root = new XmlReader().parse(Gdx.files.internal(internalPath));
		} catch (IOException e) {
			throw new GdxRuntimeException("Error reading body file: " + internalPath, e);
		}
		Element bodiesElement = root.getChildByName("bodies");
		// A file with no bodies element leaves the map empty, and every createBody call then
		// throws.
		if (bodiesElement == null)
			return;
		for (Element bodyElement : bodiesElement.getChildrenByName("body")) {
			BodyInfo body = new BodyInfo();
			body.name = bodyElement.getAttribute("name");
			Element anchor = bodyElement.getChildByName("anchorpoint");
			if (anchor != null) {
				// The anchor text is "x, y". A missing number leaves that coordinate at 0.
				float[] xy = parseFloats(anchor.getText());
				body.anchorpoint_x = xy.length > 0 ? xy[0] : 0;
				body.anchorpoint_y = xy.length > 1 ? xy[1] : 0;
			}
			Element fixtures = bodyElement.getChildByName("fixtures");
			if (fixtures != null) {
				for (Element fixtureElement : fixtures.getChildrenByName("fixture")) {
					body.fixtures.add(readFixture(fixtureElement));
				}
			}
			bodies.put(body.name, body);
		}
	}

	private FixtureInfo readFixture(Element e) {
		FixtureInfo fixture = new FixtureInfo();
		fixture.density = floatChild(e, "density", 0);
		fixture.friction = floatChild(e, "friction", 0);
		fixture.restitution = floatChild(e, "restitution", 0);
		// Read as int first: a mask of 65535 does not fit a short until it is cast.
		fixture.filter_categoryBits = (short) intChild(e, "filter_categoryBits", 1);
		fixture.filter_groupIndex = (short) intChild(e, "filter_groupIndex", 0);
		// The default 0xFFFF casts to (short) -1, which has all 16 bits set, so the fixture
		// collides with every category.
		fixture.filter_maskBits = (short) intChild(e, "filter_maskBits", 0xFFFF);
		// Only the element's presence counts, so an isSensor element reading "false" still makes a
		// sensor.
		fixture.isSensor = e.getChildByName("isSensor") != null;
		Element type = e.getChildByName("fixture_type");
		// The text is trimmed and compared case-insensitively. A missing or unknown type counts as
		// a polygon.
		if (type != null && "CIRCLE".equalsIgnoreCase(text(type)))
			fixture.type = Shape.Type.Circle;
		else
			fixture.type = Shape.Type.Polygon;
		Element polygons = e.getChildByName("polygons");
		if (polygons != null) {
			for (Element polygonElement : polygons.getChildrenByName("polygon")) {
				PolygonInfo polygon = new PolygonInfo();
				polygon.vets = parseFloats(polygonElement.getText());
				// An odd count drops the last number: 7 numbers give 3 vertices.
				polygon.numVertexes = polygon.vets.length / 2;
				fixture.polygons.add(polygon);
			}
		}
		fixture.numPolygons = fixture.polygons.size();
		return fixture;
	}

	/**
	 * Creates the named body in world from bodyDef with one polygon fixture per polygon. A vertex
	 * at image point p becomes ((flip ? -p : p) - origin) * scale in the body, so origin is given in
	 * the flipped image's coordinates (for a flipped x that is the pivot minus the image width).
	 */
	public Body createBody(String name, World world, BodyDef bodyDef, float originX, float originY,
			float scaleX, float scaleY, boolean flipX, boolean flipY) {
		BodyInfo info = bodies.get(name);
		if (info == null)
			throw new GdxRuntimeException("No body named " + name + " in the body file");
		Body body = world.createBody(bodyDef);
		float fx = flipX ? -1 : 1;
		float fy = flipY ? -1 : 1;
		// A single mirror turns the winding clockwise, which Box2D rejects, so the order is reversed.
		boolean reverse = (fx * scaleX) * (fy * scaleY) < 0;
		for (FixtureInfo fixture : info.fixtures) {
			FixtureDef fd = new FixtureDef();
			fd.density = fixture.density;
			fd.friction = fixture.friction;
			fd.restitution = fixture.restitution;
			fd.isSensor = fixture.isSensor;
			fd.filter.categoryBits = fixture.filter_categoryBits;
			fd.filter.groupIndex = fixture.filter_groupIndex;
			fd.filter.maskBits = fixture.filter_maskBits;
			for (PolygonInfo polygon : fixture.polygons) {
				int n = polygon.numVertexes;
				// Box2D needs at least 3 vertices, so shorter polygons are skipped and not
				// reported.
				if (n < 3)
					continue;
				float[] vertices = new float[n * 2];
				for (int i = 0; i < n; i++) {
					// Example: with reverse and n = 4, slot 0 takes vertex 3 and slot 3 takes
					// vertex 0.
					int j = reverse ? n - 1 - i : i;
					float x = polygon.vets[j * 2] + info.anchorpoint_x;
					float y = polygon.vets[j * 2 + 1] + info.anchorpoint_y;
					// Example: flipX, a 100 px image and a pivot at 30 give originX -70. The image
					// point x = 10 then lands at (-10 + 70) * scaleX = 60 * scaleX.
					vertices[i * 2] = (fx * x - originX) * scaleX;
					vertices[i * 2 + 1] = (fy * y - originY) * scaleY;
				}
				PolygonShape shape = new PolygonShape();
				shape.set(vertices);
				fd.shape = shape;
				body.createFixture(fd);
				// createFixture copies the shape into the body, so it can be freed now. The one
				// FixtureDef is reused and only its shape changes.
				shape.dispose();
			}
		}
		return body;
	}

	private static String text(Element e) {
		String s = e.getText();
		return s == null ? "" : s.trim();
	}

	private static float floatChild(Element e, String name, float defaultValue) {
		Element child = e.getChildByName(name);
		// A missing or blank element gives the default. Text that is not a number throws
		// NumberFormatException.
		if (child == null || text(child).length() == 0)
			return defaultValue;
		return Float.parseFloat(text(child));
	}

	private static int intChild(Element e, String name, int defaultValue) {
		Element child = e.getChildByName(name);
		if (child == null || text(child).length() == 0)
			return defaultValue;
		// Integer.parseInt does not read hex, so masks must be written in decimal, e.g. 65535.
		return Integer.parseInt(text(child));
	}

	// "x, y, x, y, ..." with any spaces; empty text gives no numbers.
	private static float[] parseFloats(String s) {
		Array<String> parts = new Array<String>();
		if (s != null) {
			// Empty pieces, such as those left by a trailing comma, are dropped before parsing.
			for (String part : s.split(",")) {
				if (part.trim().length() > 0)
					parts.add(part.trim());
			}
		}
		float[] values = new float[parts.size];
		for (int i = 0; i < parts.size; i++) {
			values[i] = Float.parseFloat(parts.get(i));
		}
		return values;
	}
}
