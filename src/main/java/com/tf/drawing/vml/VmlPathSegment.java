/*
 * Holds one VML path command, a numeric type plus its Argument parameters, and replays it onto a
 * GeneralPath. appendToPath dispatches on type, and the drawing branches turn parameter pairs into
 * coordinates through toPoint, which uses the formulaValues map for formula-index arguments.
 * Parameters are consumed in fixed-size groups per command, so a trailing partial group is
 * ignored. Relative and swept commands read the path's current point, so an earlier segment must
 * already have set one.
 */
package com.tf.drawing.vml;

import com.tf.drawing.Argument;
import com.tf.drawing.AutoShape;
import com.tf.drawing.util.ConnectorRules;

import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.HashMap;

public class VmlPathSegment implements PathSegment, Serializable {
	
	public Argument[] params;

	/**
	 * Selects the branch in appendToPath and the name printed by toString; 5 to 7 are the relative
	 * forms of 0 to 2.
	 */
	public int type;
	
    /**
     * -1 means no prefix; any other value indexes PREFIX_NAMES in toString.
     */
    int prefix = -1;
	
	/**
	 * Values handed to Argument.getValue for FormulaIndex parameters; the map starts empty.
	 */
	HashMap<Integer, Double> formulaValues = new HashMap<Integer, Double>();
		
	@Override
    public final Argument[] getParams() {
		return params;
	}

	@Override
    public final int getType() {
		return type;
	}

	@Override
    public final void setType(int pType) {
		type = pType;
	}
	
	@Override
	public String toString() {

		String prefixStr = "";
		if (prefix != -1)
			prefixStr = PREFIX_NAMES[prefix];		
		StringBuffer sb = new StringBuffer(prefixStr + COMMAND_NAMES[type] + " [ ");
		for (int i = 0; i < params.length; i++) {			
			sb.append(params[i].toString() + " ");
		}
		sb.append(" ]");
		return sb.toString();
	}
		
	@Override
	public final void appendToPath(GeneralPath pPath, AutoShape pContext, Rectangle bounds)
	{
		// Fixed at true; the arc branches pass it or its negation to choose whether the first arc
		// joins the current subpath and, for elliptic arcs, the drawing direction.
		boolean connect = true;
		
		switch (type) {
						
			case 0:	//moveto
			{
				// Only the first pair is used; further parameters are ignored.
				Point2D.Float recPoint = toPoint(pContext, 0, 1, bounds);
				pPath.moveTo(recPoint.x, recPoint.y);				
			}
			break;	
		
			case 1:	//Line to
			{
				// Each pair is one lineTo; an odd trailing value is dropped.
				int count = params.length / 2;
				for (int i = 0; i < count; i++) {
					int x = i * 2;

					Point2D.Float point = toPoint(pContext, x, x + 1, bounds);
					pPath.lineTo(point.x, point.y);
				}
			}
			break;
		
			case 2:	//curveto
			{
				// Six values per cubic curve: two control points, then the end point.
				int count = params.length / 6;
				for (int i = 0; i < count; i++) {
					int x = i * 6;

				    Point2D.Float p1 = toPoint(pContext, x, x + 1, bounds);
				    Point2D.Float p2 = toPoint(pContext, x + 2, x + 3, bounds);
				    Point2D.Float p3 = toPoint(pContext, x + 4, x + 5, bounds);
					
					pPath.curveTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
				}
			}	
			break;
		
			case 3: //close
			{
				pPath.closePath();
			}
			break;
		
			// Types 4, 8 and 9 add nothing to the path.
			case 4:
			{
			}
			break;
			
			case 5:	//relative Move to
			{
				// The offset is added to the current point, so the path must already contain one.
				Point2D currpoint = pPath.getCurrentPoint();
				Point2D.Float recPoint = toPoint(pContext, 0, 1, bounds);

				pPath.moveTo((float)currpoint.getX() + recPoint.x,
						(float)currpoint.getY() + recPoint.y);
			}
			break;
			
			case 6: //relative Line to
			{
				int count = params.length / 2;
				for (int i = 0; i < count; i++) {
					// The current point is read again for every pair, so each offset is relative
					// to the previous pair's end: from (0,0), pairs (5,0) and (0,5) reach (5,0)
					// and then (5,5).
					Point2D currpoint = pPath.getCurrentPoint();
					int x = i * 2;

					Point2D.Float point = toPoint(pContext, x, x + 1, bounds);
					pPath.lineTo((float)currpoint.getX() + point.x,
							(float)currpoint.getY() + point.y);
				}
			}
			break;

			case 7://relative curveto
			{
				int count = params.length / 6;
				for (int i = 0; i < count; i++) {
					int x = i * 6;

					Point2D.Float p1 = toPoint(pContext, x, x + 1, bounds);
				    Point2D.Float p2 = toPoint(pContext, x + 2, x + 3, bounds);
				    Point2D.Float p3 = toPoint(pContext, x + 4, x + 5, bounds);

					// All three points are offset from the same start point of this curve: from
					// (10,10), values 5,0,5,5,0,5 give curveTo(15,10, 15,15, 10,15).
					Point2D currPoint = pPath.getCurrentPoint();

					float sx = (float) currPoint.getX();
					float sy = (float) currPoint.getY();

					pPath.curveTo(sx + p1.x, sy + p1.y, sx + p2.x,
							sy + p2.y, sx + p3.x, sy + p3.y);
				}
			}
			break;

			case 8:
			{
			}
			break;

			case 9:
			{
			}
			break;

			case 10:
			{
				// Type 10 joins the first arc to the current subpath, type 11 starts a new
				// subpath.
				appendArcSegments(pPath, pContext, connect, bounds);
			}
			break;

			case 11:
			{
				appendArcSegments(pPath, pContext, !connect, bounds);
			}

			break;

			case 12:
			{
				// Types 12 to 15 cover the four combinations: 12 counter-clockwise and joined, 13
				// counter-clockwise in a new subpath, 14 clockwise and joined, 15 clockwise in a
				// new subpath.
				appendEllipticArcs(pPath, pContext, !connect, connect, bounds);

			}

			break;

			case 13:
			{
				appendEllipticArcs(pPath, pContext, !connect, !connect, bounds);

			}

			break;

			case 14:
			{
				appendEllipticArcs(pPath, pContext, connect, connect, bounds);

			}

			break;

			case 15:
			{
				appendEllipticArcs(pPath, pContext, connect, !connect, bounds);
			}
			break;

			case 16:
			{
				// Type 16 leaves the first point along x, type 17 along y.
				appendSweptArcs(pPath, pContext, connect, bounds);
			}
			break;

			case 17:
			{	
				appendSweptArcs(pPath, pContext, !connect, bounds);
			}
			break;

			case 18:
			{
				// Four values per quadratic curve: the control point, then the end point.
				int count = params.length / 4;
				for (int i = 0; i < count; i++) {
					int x = i * 4;

					Point2D.Float p1 = toPoint(pContext, x, x + 1, bounds);
				    Point2D.Float p2 = toPoint(pContext, x + 2, x + 3, bounds);
				    
					pPath.quadTo(p1.x, p1.y, p2.x, p2.y);
				}
			}
			break;
	   }
				
	}

	/**
	 * Resolves two parameters into a point, passing true for the x parameter and false for the y
	 * parameter; formula indexes read formulaValues when the map is present.
	 */
	private Point2D.Float toPoint(AutoShape container, int xIndex, int yIndex, Rectangle bounds) {
		double x = 0, y = 0;
		if (params[xIndex] instanceof Argument.FormulaIndex && formulaValues != null) 
			x = params[xIndex].getValue(container, true, bounds, formulaValues);
		else
			x = params[xIndex].getValue(container, true, bounds);

		if (params[yIndex] instanceof Argument.FormulaIndex && formulaValues != null) 
			y = params[yIndex].getValue(container, false, bounds, formulaValues);
		else
			y = params[yIndex].getValue(container, false, bounds);
		return new Point2D.Float((float) x, (float) y);
	}
	
	/**
	 * Reads a 16.16 fixed-point value and rounds it to a whole number: 5898240 / 65536 gives 90,
	 * and 5931008 (90.5) rounds to 91.
	 */
	private int getFixedValue(AutoShape container, Rectangle bounds, int index) {
		float value = 0;
		if (params[index] instanceof Argument.FormulaIndex && formulaValues != null)
			value = (float)params[index].getValue(container, false, bounds, formulaValues);
		else
			value = (float)params[index].getValue(container, false, bounds);
		
		return Math.round(value / 65536);
	}
	
	/**
	 * Append arcs to the specified path. Each arc takes six parameters: the
	 * center point, the x and y radii, and the start angle and the extent in
	 * 16.16 fixed point degrees.
	 * 
	 * @param append
	 *            if false, the first arc starts a new subpath.
	 */
	private void appendArcSegments(GeneralPath pPath, AutoShape container, boolean append, Rectangle bounds) {
	
		int arcCount = params.length / 6;
		
		for (int i = 0; i < arcCount; i++) {
			int x = i * 6;

			Point2D.Float center = toPoint(container, x, x + 1, bounds);

			float rx = 0, ry = 0;
			if (params[x + 2] instanceof Argument.FormulaIndex && formulaValues != null)
				rx = (float)params[x + 2].getValue(container, true, bounds, formulaValues);
			else
				rx = (float)params[x + 2].getValue(container, true, bounds);
			
			if (params[x + 3] instanceof Argument.FormulaIndex && formulaValues != null)
				ry = (float)params[x + 3].getValue(container, false, bounds, formulaValues);
			else
				ry = (float)params[x + 3].getValue(container, false, bounds);

			// Angles lose any fraction here because getFixedValue rounds to whole degrees.
			float startAngle = getFixedValue(container, bounds, x + 4);
			float extent = getFixedValue(container, bounds, x + 5);
			// The frame's corner is the center minus the radii: center (100,100) with radii 50 and
			// 20 gives a 100 by 40 frame at (50,80). Closure type 0 is Arc2D.OPEN.
			float rec_x = center.x - rx;
			float rec_y = center.y - ry;
			Arc2D arc = new Arc2D.Float(rec_x, rec_y, rx * 2, ry * 2 , startAngle, extent, 0);
			pPath.append(arc, append);
			// Only the first arc follows the caller's flag; later arcs always join.
			append= true;
		}
	}
	
	/**
	 * Append elliptic arcs to the specified path.
	 * 
	 * @param clockwise
	 *            If this flag is true the arcs will be drawn clockwise,
	 *            otherwise they will drawn counter clockwise.
	 * @param connect
	 *            If this flag is false those will be appended as a new
	 *            subpath.
	 */
	private void appendEllipticArcs(GeneralPath pPath, AutoShape container, boolean clockwise,
			boolean connect, Rectangle bounds) {

		// Eight values per arc: two corners of the bounding rectangle, then a start point and an
		// end point.
		int count = params.length / 8;
		
		for (int i = 0; i < count; i++) {
			int x = i * 8;

			Point2D.Float recPt1 = toPoint(container, x, x + 1, bounds);
			Point2D.Float recPt2 = toPoint(container, x + 2, x + 3, bounds);
			
			Point2D.Float startPt = toPoint(container, x + 4, x + 5, bounds);
			Point2D.Float endPt = toPoint(container, x + 6, x + 7, bounds);

			Rectangle2D.Double rect = new Rectangle2D.Double(
					recPt1.x, // rx
					recPt1.y, // ry
					recPt2.x - recPt1.x,// rWidth
					recPt2.y - recPt1.y //  -- rHeight
					);
			         
			// ConnectorRules.getAngle gives each point's angle against the rectangle; the extent
			// starts as their difference.
			double start = ConnectorRules.getAngle(startPt, rect);
			double end = ConnectorRules.getAngle(endPt, rect);
			
			double startAngle = start;
			double endAngle = (end - start);

			// Forces the extent's sign to match the direction: start 30 and end 120 give 90, which
			// clockwise becomes -270 and counter-clockwise stays 90; a zero difference stays zero.
			if (clockwise && endAngle > 0)
				endAngle = endAngle - 360; 
			else if (!clockwise && endAngle < 0)
				endAngle= 360 + endAngle; 
			
			Arc2D arc = new Arc2D.Double(rect, startAngle, endAngle, 0);

			pPath.append(arc, connect);
			connect = true;
		}
	}

	/**
	 * Append swept arcs to the specified path.
	 * 
	 * @param pPath
	 *            the builder
	 * @param xFirst
	 *            If this flag is true the first arc leaves the current point
	 *            along the x axis; the direction alternates after each arc.
	 */
	private void appendSweptArcs(GeneralPath pPath, AutoShape container, boolean xFirst,	Rectangle bounds) {

		// Flips after each drawn arc, so consecutive arcs alternate between leaving along x and
		// along y.
		boolean start = xFirst;
		int count = params.length / 2;

		for (int index = 0; index < count; index++) {
				Point2D current = pPath.getCurrentPoint();

				int x = index * 2;
				Point2D.Float to = toPoint(container, x, x + 1, bounds);

				double dx = Math.abs(to.x - current.getX());
				double dy = Math.abs(to.y - current.getY());
				// When the endpoint shares an x or y with the current point no ellipse fits, so a
				// straight line is appended and the axis does not flip.
				if (dx != 0.0 && dy != 0.0) {
					double rx = dx;
					double ry = dy;

					// The center shares x with the current point when leaving along x and with the
					// endpoint otherwise, so both points lie on the ellipse's axes and the arc is
					// a quarter ellipse with radii dx and dy.
					double cx = start ? current.getX() : (double) to.x;
					double cy = start ? (double) to.y : current.getY();

					Arc2D sweptArc = new Arc2D.Double();

					sweptArc.setFrame(cx - rx, cy - ry, 2 * rx, 2 * ry);

					double xs = current.getX();
					double ys = current.getY();
					double xt = to.getX();
					double yt = to.getY();
					double centX = sweptArc.getCenterX();
					double centY = sweptArc.getCenterY();
					double fy = sweptArc.getWidth();
					double fx = sweptArc.getHeight();

					double v1x = xs - centX;
					// Vertical differences are taken center minus point because screen y grows
					// downward while Arc2D angles grow counter-clockwise.
					double v1y = centY - ys;
					double v2x = xt - centX;
					double v2y = centY - yt;
					
					// Multiplying each component by the other frame size equals atan2(vy / height,
					// vx / width), the angle Arc2D uses on a non-square frame, where 45 degrees
					// lies on the frame's diagonal.
					double a1 = Math.atan2(v1y * fy, v1x * fx);
					double rot = Math.atan2(v2y * fy, v2x * fx) - a1;
					
					// Normalises the rotation into (0, 2π], measured counter-clockwise.
					if (rot <= 0)
						rot += 2 * Math.PI;

					sweptArc.setAngleStart(Math.toDegrees(a1));
					sweptArc.setAngleExtent(Math.toDegrees(rot));

					double extent = sweptArc.getAngleExtent();
			
					// The endpoints are a quarter turn apart, so a counter-clockwise sweep above
					// 90 becomes the short clockwise one: from (0,0) to (10,20) along x, the
					// center is (0,20), the start 90, and the rotation -90 becomes 270 and then
					// -90.
					if (extent > 90) {
						sweptArc.setAngleExtent(extent - 360);
					}

					pPath.append(sweptArc, true);
					start = !start;
					
				} else {
					pPath.append(new Line2D.Double(current, to), true);
				}
			}

	}

}
