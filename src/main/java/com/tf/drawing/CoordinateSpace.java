package com.tf.drawing;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import com.tf.common.util.PathUtils;

/**
 * The coordinate system and the measurement units are defined by the CoordinateSpace. This contains the location &amp;
 * the grid size of coordinate system.
 */
public class CoordinateSpace implements Serializable
{
  private static final long serialVersionUID = -1621805924837572449L;

  /**
   * {@link CoordinateSpace} instance with zero origin & full grid size(21600, 21600).
   */
  public static final CoordinateSpace defaultSpace = new CoordinateSpace(0, 0, 21600, 21600);

  /**
   * ThreadLocal double buffer for path transformation.
   */
  private static ThreadLocal<double[]> coordBuffer = new ThreadLocal<double[]>();

  /**
   * Rectangle representation of the coordinate space repesented by this class.
   */
  public Rectangle2D.Double space = new Rectangle2D.Double();

  /**
   * Construct zero-sized Result coordinate space.
   */
  public CoordinateSpace()
  {}

  /**
   * Constructs coordiante space by given {@link Rectangle2D}.
   * 
   * @param space initial value of this class.
   */
  public CoordinateSpace(Rectangle2D space)
  {
    this();
    this.space.setRect(space);
  }

  /**
   * Constructs coordiante space by given x, y, endX, endY value.
   * 
   * @param x x-position of the coordinate system
   * @param y y-position of the coordinate system
   * @param endX x-position of the X-grid size
   * @param endY y-position of the Y-grid size
   */
  public CoordinateSpace(double x, double y, double endX, double endY)
  {
    // Takes end coordinates, not a size: (0, 0, 21600, 21600) gives width 21600. An end below the
    // start yields a negative size.
    this(new Rectangle2D.Double(x, y, endX - x, endY - y));
  }

  /**
   * Return a max X position. <br>
   * Max X position is x position + width of this space.
   * 
   * @return Max X position of this space.
   */
  public final double getMaxX()
  {
    return space.x + space.width;
  }

  /**
   * Return a max Y position. <br>
   * Max Y position is y position + height of this space.
   * 
   * @return Max Y position of this space.
   */
  public final double getMaxY()
  {
    return space.y + space.height;
  }

  /**
   * Coordinates transformer.<br>
   * Transform given original x coordinate value to new x coordinate value according to specified length.
   * 
   * @param x original x coordinate value
   * @param offsetX new coordinate origin of x coordinate system
   * @param width new width of coordinate
   * @return x coordinate value transformed by new width
   */
  public final double transformX(double x, double offsetX, double width)
  {
    // With defaultSpace, transformX(10800, 100, 200) = 100 + 200 * 10800 / 21600 = 200.
    return offsetX + scaleX(x - space.x, width);
  }

  /**
   * Coordinates transformer.<br>
   * Transform given original y coordinate value to new y coordinate value according to specified length.
   * 
   * @param y original y coordinate value
   * @param offsetY new coordinate origin of y coordinate system
   * @param height new height of coordinate
   * @return y coordinate value transformed by new height
   */
  public final double transformY(double y, double offsetY, double height)
  {
    return offsetY + scaleY(y - space.y, height);
  }

  /**
   * Extends/Shrink of original x coordinate system.
   * 
   * @param x original x coordinate value
   * @param newWidth new width of coordniate system
   * @return extended/shrinked x value transformed by given width
   */
  public final double scaleX(double x, double newWidth)
  {
    // A zero-width space would give 0/0 = NaN for x = 0, so that case returns 0; any other x still
    // divides by zero and yields an infinity.
    if ((space.width == 0) && (x == 0))
    {
      return 0;
    }

    return newWidth * (x / space.width);
  }

  /**
   * Extends/Shrink of original y coordinate system.
   * 
   * @param y original y coordinate value
   * @param newHeight new height of coordniate system
   * @return extended/shrinked y value transformed by given height
   */
  private double scaleY(double y, double newHeight)
  {
    // Same zero-height rule as scaleX.
    if ((space.height == 0) && (y == 0))
    {
      return 0;
    }

    return newHeight * (y / space.height);
  }

  /**
   * transform a point by a new rectangular space.
   * 
   * @param x
   * @param y
   * @param rect
   * @return converted Point2D ojbect
   */
  private Point2D transformPoint(double x, double y, Rectangle2D rect)
  {
    double rx = transformX(x, rect.getX(), rect.getWidth());
    double ry = transformY(y, rect.getY(), rect.getHeight());
    return new Point2D.Double(rx, ry);
  }

  /**
   * Transform a rectangle by a new rectangular space.
   * 
   * @param original original rectangle
   * @param to destination coordinate space
   * @return new rectangle which is transformed from original rectangle by given destination coord space
   */
  public final Rectangle transformRectangle(Rectangle original, Rectangle to)
  {
    Point2D location = transformPoint(original.x, original.y, to);
    // Width and height are scaled without the origin shift, since they are lengths. Each result is
    // rounded on its own, so x = 0.5 and width 0.5 give 1 and 1, a right edge of 2, where rounding
    // x + width gives 1.
    double dw = original.width;
    double dh = original.height;
    double w = scaleX(dw, to.getWidth());
    double h = scaleY(dh, to.getHeight());
    java.awt.geom.Point2D size = new java.awt.geom.Point2D.Double(w, h);

    return new Rectangle((int) Math.round(location.getX()), (int) Math.round(location.getY()),
        (int) Math.round(size.getX()), (int) Math.round(size.getY()));
  }

  /**
   * Transform the path object start/end point coordinates.<br>
   * This will scale/reposition the path object into the given destination space.
   * 
   * @param path source path
   * @param to destination coordinate space
   */
  public final GeneralPath transformPath(Shape path, Rectangle2D to)
  {
    GeneralPath newPath = PathUtils.createGeneralPath();
    // A null transform reads the path's coordinates as they are.
    PathIterator pi = path.getPathIterator(null);
    // One six-element buffer per thread is reused across calls; six doubles hold the three points
    // of a cubic segment, the most currentSegment writes.
    double[] coords = coordBuffer.get();

    if (coords == null)
    {
      coordBuffer.set(new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 });
      coords = coordBuffer.get();
    }

    while (pi.isDone() == false)
    {
      // The segment type says how many coordinates in the buffer are valid; SEG_CLOSE carries
      // none.
      switch (pi.currentSegment(coords))
      {
      case PathIterator.SEG_MOVETO:
      {
        Point2D p1 = transformPoint(coords[0], coords[1], to);
        // Points are narrowed to float for the new path, keeping about seven significant digits.
        newPath.moveTo((float) p1.getX(), (float) p1.getY());
      }
        break;

      case PathIterator.SEG_LINETO:
      {
        Point2D p1 = transformPoint(coords[0], coords[1], to);
        newPath.lineTo((float) p1.getX(), (float) p1.getY());
      }
        break;

      case PathIterator.SEG_QUADTO:
      {
        Point2D p1 = transformPoint(coords[0], coords[1], to);
        Point2D p2 = transformPoint(coords[2], coords[3], to);
        newPath.quadTo((float) p1.getX(), (float) p1.getY(), (float) p2.getX(), (float) p2.getY());
      }
        break;

      case PathIterator.SEG_CUBICTO:
      {
        Point2D p1 = transformPoint(coords[0], coords[1], to);
        Point2D p2 = transformPoint(coords[2], coords[3], to);
        Point2D p3 = transformPoint(coords[4], coords[5], to);
        newPath.curveTo((float) p1.getX(), (float) p1.getY(), (float) p2.getX(), (float) p2.getY(), (float) p3
            .getX(), (float) p3.getY());
      }
        break;

      case PathIterator.SEG_CLOSE:
      {
        newPath.closePath();
      }
        break;
      }

      pi.next();
    }

    return newPath;
  }

  // Utility

  @Override
  public boolean equals(Object obj)
  {
    // Equality and hashCode depend only on the space rectangle.
    if (obj instanceof CoordinateSpace)
    {
      CoordinateSpace space = (CoordinateSpace) obj;
      return this.space.equals(space.space);
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((space == null) ? 0 : space.hashCode());
    return result;
  }

  @Override
  public String toString()
  {
    return space.toString();
  }
}
