package com.tf.drawing.openxml.vml.im;

import com.tf.common.imageutil.TFPicture;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.ShapeBounds;

import java.awt.Rectangle;
import java.io.IOException;
import java.net.URISyntaxException;

import org.xml.sax.SAXException;

/**
 * VML 도형을 읽는 동안 통지를 받는 리스너.
 */
public interface VmlShapeListener {
    /** Picture의 relId를 추가한다 */
    public int addBlip(String relId) throws IOException, URISyntaxException, SAXException;
    
    /** picture를 추가하고 blipid를 얻어온다. */
    public int addBlip(TFPicture picture);
    
    /** VmlShape StartDoing...*/
    public void startShape(IShape shape, int type);
    /** VmlShape EndDoing...*/
    public void endShape(IShape shape);
    
    /** 텍스트 상자를 통지한다. */
    public void addTextbox();
    
    /** 도형의 bounds를 만든다 */
    public ShapeBounds createBounds(Rectangle rect, GroupShape groupShape);
}
