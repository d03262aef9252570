package com.tf.drawing.vml;

import com.tf.drawing.Argument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Where a shape's text goes (VML "textboxrect"): one or more rectangles of arguments, the first
 * of which is used, in the shape's coordinate space.
 */
public class TextBoxRect implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the whole shape */
    public static final TextBoxRect DEFAULT = new TextBoxRect("0,0,21600,21600");

    public TextBoxBounds[] textBoxBounds;

    public TextBoxRect() {
    }

    /**
     * @param str rectangles "l,t,r,b" separated by ";", such as "@1,@1,@2,@3"
     */
    public TextBoxRect(String str) {
        ArrayList<TextBoxBounds> list = new ArrayList<TextBoxBounds>();
        StringTokenizer rects = new StringTokenizer(str, ";");
        while (rects.hasMoreTokens()) {
            String[] edges = rects.nextToken().split(",", -1);
            if (edges.length < 4) {
                continue;
            }
            list.add(new TextBoxBounds(VmlPath.parseParam(edges[0]), VmlPath.parseParam(edges[1]),
                VmlPath.parseParam(edges[2]), VmlPath.parseParam(edges[3])));
        }
        textBoxBounds = list.toArray(new TextBoxBounds[list.size()]);
    }

    /**
     * One text rectangle: left, top, right and bottom.
     */
    public static class TextBoxBounds implements Serializable {

        private static final long serialVersionUID = 1L;

        public Argument left;
        public Argument top;
        public Argument right;
        public Argument bottom;

        public TextBoxBounds(Argument left, Argument top, Argument right, Argument bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
