package com.tf.show.doc;

import com.tf.base.TFLog;
import com.tf.drawing.DrawingIDMap;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.filter.MContainer;
import com.tf.drawing.filter.record.MsofbtDg;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * @see com.tf.drawing.DrawingIDMap
 */
public class ShowDrawingIDMap extends DrawingIDMap {

	/** the id each slide handed out last */
	private final Map<ShapeContainer, Long> currentIds = new IdentityHashMap<ShapeContainer, Long>();

	/**
	 * @return a new shape id of the slide, which currentShapeId then answers
	 */
	public final long allocateShapeId(ShapeContainer container) {
		long id = nextShapeId(container);
		currentIds.put(container, id);
		return id;
	}

	/**
	 * @return the shape id the slide handed out last; 0 before the first
	 */
	public final int currentShapeId(ShapeContainer container) {
		Long id = currentIds.get(container);
		return id == null ? 0 : id.intValue();
	}

	/**
	 * Slides get their cluster number adjusted so that clusters already used by the document's
	 * drawing containers are skipped. All other containers pass straight to the base class.
	 */
	@Override
	protected final int assignClusterNumber(Integer shapeId, ShapeContainer container) {
		if(container instanceof Slide) {
			// Clamps the requested id to between 1 and lastClusterNumber + 1. For example, with
			// lastClusterNumber 5, an id of 0 becomes 1 and an id of 9 becomes 6.
			shapeId = Math.min(Integer.valueOf(Math.max(shapeId, 1)), lastClusterNumber + 1);
			ShowDoc showDoc = ((Slide)container).showDoc;
			if(showDoc.primaryDrawingContainer != null) {
				// The primary container is checked before the secondary one. Each check can move
				// the id up by one, so the secondary check sees the result of the primary.
				shapeId = reserveShapeId(showDoc.primaryDrawingContainer, shapeId);
			}
			if(showDoc.secondaryDrawingContainer != null) {
				shapeId = reserveShapeId(showDoc.secondaryDrawingContainer, shapeId);
			} 
		}
		return super.assignClusterNumber(shapeId, container);
	}	
	
	/**
	 * Reserves maxShapeId when this drawing's current shape id falls in that same cluster and the
	 * cluster has no shape count yet. It then returns the next cluster. If any lookup or cast
	 * fails, the failure is logged and the id comes back unchanged.
	 */
	private Integer reserveShapeId(MContainer dgContainer, Integer maxShapeId) {
		try {
			// walk down to the drawing record that holds the current shape id and shape count
			MContainer drawing = (MContainer) dgContainer.findChild(1036);
			MContainer dg = (MContainer) drawing.findChild(61442);
			MsofbtDg dgRec = (MsofbtDg) dg.findChild(MsofbtDg.TYPE);
			
			int spidCur = toClusterNumber((int) dgRec.spidCur);
			if(spidCur != -1 && spidCur == maxShapeId.intValue() && !shapeCountMap.containsKey(spidCur)) {
				shapeCountMap.put(spidCur, (int) dgRec.csp);
				maxShapeId = maxShapeId + 1;
				registerCluster(maxShapeId);
			}
		} catch (Exception e){
			TFLog.debug(TFLog.Category.SHOW, e.toString());
		}
		
		return maxShapeId;
	}
}
