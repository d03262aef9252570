/*
 * Records changes to a drawing model as Swing undoable edits, grouped into one CompoundEdit per
 * operation. attach registers this manager on the style sheet object, on the solver container's
 * rule listeners and on each selected shape (with group children and the connectors tied to them
 * by connector rules), then captures the selection and opens the compound edit. Model, shape-list
 * and rule events then become PropertyEdit, FormatEdit, ShapeListEdit, RuleEdit or SelectEdit
 * objects inside it. detach records the final selection, unregisters and ends the compound edit;
 * commit hands it to the subclass's postEdit and then drops it.
 */
package com.tf.drawing.undo;

import com.tf.drawing.DrawingListener;
import com.tf.drawing.DrawingModelEvent;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.Format;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;
import com.tf.drawing.IShape.Key;
import com.tf.drawing.Rule;
import com.tf.drawing.RuleListener;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.ShapeListChangeEvent;
import com.tf.drawing.ShapeListListener;
import com.tf.drawing.ShapeRange;
import com.tf.drawing.SolverContainer;
import com.tf.drawing.TextFormat;
import com.tf.drawing.util.ConnectorRules;
import com.tf.drawing.util.ShapeKeyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * abstract DrawingUndoManager. implemented in inherited classes.
 */
public abstract class DrawingUndoManager implements DrawingListener, ShapeListListener, RuleListener {

    /** count that edit occurred since undo point. */
    protected int editCount;

    /**
     * Null before the first attach and after commit; every listener method returns early while it
     * is null, so events outside an attach/commit span are not recorded.
     */
    protected CompoundEdit compoundEdit;

    /**
     * Selection captured at attach; it becomes the starting selection of each SelectEdit, so
     * detach must read it before clearing it.
     */
    protected ShapeRange selection;

    /**
     * Every shape this manager registered itself on; it stops double registration and lets detach
     * unregister exactly these shapes.
     */
    protected Set<IShape> listenedShapes;

    /**
     * attach the Undo manager.
     */
    final public void attach() {

        ShapeContainer drawingModel = getDrawingModel();

        if (drawingModel != null) {
            SolverContainer solverObject = drawingModel.getSolvers();
            DrawingObject drawingObject = drawingModel.getStyleSheet();
            drawingObject.addListener(this);
            // The rule listener list is created lazily here, so it may still be null when detach
            // runs.
            if (solverObject.ruleListeners == null) {
                solverObject.ruleListeners = new ArrayList<RuleListener>();
            }
            solverObject.ruleListeners.add(this);
            selection = drawingObject.getSelection();
            listenShapes(selection);
            editCount = 0;
            // A new compound edit per attach; editCount is reset with it so commit can tell
            // whether anything was recorded.
            compoundEdit = new CompoundEdit();
        }
    }

    /**
     * listen the shape changes.
     * 
     * @param shapeRange the target shape range.
     */
    private void listenShapes(ShapeRange shapeRange) {

        ShapeContainer drawingModel = getDrawingModel();

        if (listenedShapes == null) {
            listenedShapes = new HashSet<IShape>();
        }

        // Each non-connector shape also pulls in the connectors its connector rules point to, so
        // moving a shape records the connector changes that follow.
        for (int i = 0, size = shapeRange.shapes.size(); i < size; i++) {
            IShape shape = shapeRange.getShape(i);
            listenShape(shape);
            // check connector rules.
            if (false == ShapeKeyUtils.isConnectorType(shape.getShapeType())) {
                Rule.ConnectorRule[] rules = ConnectorRules.findConnectorRules(shape);
                for (int j = 0; j < rules.length; j++) {
                    // The id lookup may return null; listenShape ignores a null shape.
                    IShape connectorShape = drawingModel.getShapeById(rules[j].connectorID);
                    listenShape(connectorShape);
                }
            }
        }
    }

    /** listen the specified shape */
    private void listenShape(IShape shape) {
        if (shape != null && false == listenedShapes.contains(shape)) {
            shape.addModelListener(this);
            listenedShapes.add(shape);
        }
        
        // Group children are visited even when the group itself was already listened to; the set
        // check inside keeps each child registered once.
        if (shape instanceof GroupShape) {
            listenShapes(((GroupShape)shape).getChildren());
        }
    }

    protected void recordSelection() {

        DrawingObject drawingObject = getDrawingModel().getStyleSheet();
        SelectEdit selectEdit = new SelectEdit(selection, drawingObject.getSelection());
        // The edit is added straight to the compound edit instead of through addEdit, so editCount
        // is not raised and a selection change alone does not make commit post anything.
        compoundEdit.addEdit(selectEdit);
    }

    /**
     * detach the undo manager.
     */
    final public void detach() {

        ShapeContainer drawingModel = getDrawingModel();

        // Selection is recorded before the compound edit is ended, because an ended CompoundEdit
        // rejects further edits. After commit the field is null, so a detach that follows commit
        // records no selection and ends nothing.
        if (compoundEdit != null && drawingModel != null) {
            recordSelection();
        }

        if (listenedShapes != null) {
            for (Iterator<IShape> i = listenedShapes.iterator(); i.hasNext();) {
                IShape shape = i.next();
                shape.removeModelListener(this);
            }
            listenedShapes.clear();
        }
        if (drawingModel != null) {
            DrawingObject drawingObject = drawingModel.getStyleSheet();
            drawingObject.removeListener(this);
            SolverContainer solverObject = drawingModel.getSolvers();
            if (solverObject.ruleListeners != null) {
                solverObject.ruleListeners.remove(this);
            }
        }
        selection = null;
        if (compoundEdit != null) {
            // Ending the compound edit is required before it can be undone, since CompoundEdit
            // refuses undo while in progress.
            compoundEdit.end();
        }
    }

    /**
     * called when any events fired from Drawing model.
     * 
     * @param drawingEvent A fired drawing event.
     * @see DrawingModelEvent
     */
    @Override
    final public void onModelEvent(DrawingModelEvent drawingEvent) {

        if (drawingEvent.key == IShape.objectProp16) {

            // The old value is passed to the overridable hook before the undoable-key check, so
            // the hook runs even when no compound edit is open.
            onTextFormatChanged(drawingEvent.oldValue != null ? (TextFormat) drawingEvent.oldValue : null);
        }

        if (ShapeKeyUtils.isUndoableKey(drawingEvent.key)) {
            // if compound edit is null.
            // It means that any operation is not started yet.
            if (compoundEdit == null) {
                return;
            }
            IShape shape = (IShape) drawingEvent.getSource();
            UndoableEdit edit = createEdit(shape, drawingEvent.key, drawingEvent.oldValue);
            addEdit(edit);
        } else if (drawingEvent.key == IShape.booleanProp3 && compoundEdit != null) {
            recordSelection();
        }
    }

    /**
     * called when shape selection changed on Drawing model.
     * 
     * @param selectListChangeEvent A fired drawing event.
     */
    @Override
    final public void onShapeListChanged(ShapeListChangeEvent selectListChangeEvent) {
        // if compound edit is null.
        // It means that any operation is not started yet.
        if (compoundEdit == null) {
            return;
        }
        ShapeListEdit shapeListEdit = new ShapeListEdit(selectListChangeEvent);
        addEdit(shapeListEdit);
    }

    /**
     * called when rule changed on Drawing model.
     * 
     * @param oldRule Rule before changing.
     * @param newRule Rule after changing.
     */
    @Override
    final public void onRuleChanged(Rule oldRule, Rule newRule) {
        // if compound edit is null.
        // It means that any operation is not started yet.
        if (compoundEdit == null) {
            return;
        }
        RuleEdit ruleEdit = new RuleEdit(oldRule, newRule, getDrawingModel().getSolvers());
        addEdit(ruleEdit);
    }

    /**
     * create an edit from a model event.
     */
    private UndoableEdit createEdit(IShape shape, IShape.Key key, Object value) {

        // several properties changed at once.
        if (key == IShape.allBitsIntKey) {
            // For this key the event's old value is a map from each changed key to its previous
            // value; each entry becomes a nested edit built by the same method, so the whole
            // change undoes as one unit.
            HashMap<? extends Key, Object> changes = (HashMap<? extends Key, Object>) value;
            CompoundEdit edit = new CompoundEdit();
            for (Iterator<? extends Key> it = changes.keySet()
                    .iterator(); it.hasNext();) {
                Key changedKey = it.next();
                Object oldValue = changes.get(changedKey);
                edit.addEdit(createEdit(shape, changedKey, oldValue));
            }
            // Ended here so the nested compound edit can be undone and redone.
            edit.end();
            return edit;
        } else if (ShapeKeyUtils.isFormatKey(key)) {
            Format format = (Format) value;
            return new FormatEdit(shape, key, format);
        } else {
            return new PropertyEdit(shape, key, value);
        }
    }

    /**
     * override this method, if there is need to be edit when text format is changed.
     * @param oldFormat old format
     */
    public void onTextFormatChanged(TextFormat oldFormat) {

    }

    protected static class PropertyEdit extends javax.swing.undo.AbstractUndoableEdit {
		private Object oldValue;
		private Object currValue;
        private IShape.Key key;
        private IShape shape;

        public PropertyEdit(IShape shape, IShape.Key key, Object oldValue) {
            this.shape = shape;
            this.key = key;
            this.oldValue = oldValue;
        }

        @Override
        public void undo() {
            super.undo();
            // The current value is captured just before restoring the old one, so redo can put it
            // back; null stands for an undefined key.
            currValue = shape.isDefined(key) ? shape.get(key) : null;
            restore(shape, key, oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            restore(shape, key, currValue);
        }
    }

    /**
     * Puts the value back under the key; a null value means the key was not defined.
     */
    static void restore(IShape shape, IShape.Key key, Object value) {
        // For example, undoing a change that first defined a key (old value null) removes the key
        // instead of storing null.
        if (value == null) {
            shape.remove(key);
        } else {
            shape.put(key, value);
        }
    }
    
    protected static class ShapeListEdit extends javax.swing.undo.AbstractUndoableEdit {
        protected ShapeListChangeEvent e;
        protected IShape current;

        public ShapeListEdit(ShapeListChangeEvent e) {
            this.e = e;
        }

        @Override
        public void undo() {
            super.undo();
            // Undoing an addition removes the shape; undoing any other change type inserts it
            // back. Redo does the opposite.
            apply(e.type != ShapeListChangeEvent.ADDED);
        }

        @Override
        public void redo() {
            super.redo();
            apply(e.type == ShapeListChangeEvent.ADDED);
        }

        /** puts the shape in the list at its index, or takes it out, telling no listener */
        private void apply(boolean insert) {
            if (!(e.getSource() instanceof ShapeRange)) {
                return;
            }
            ShapeRange list = (ShapeRange) e.getSource();
            if (insert) {
                // The stored index is clamped to the list size: an index of 5 in a three-shape
                // list inserts at position 3, the end.
                list.shapes.add(Math.min(e.index, list.shapes.size()), e.shape);
            } else {
                list.detach(e.shape);
            }
            current = e.shape;
        }
    }

    protected static class FormatEdit extends javax.swing.undo.AbstractUndoableEdit {

		private Format oldFormat;
		private Format currFormat;
        private IShape.Key key;
        private IShape shape;

        public FormatEdit(IShape shape, IShape.Key key, Format oldFormat) {
            this.shape = shape;
            this.key = key;
            this.oldFormat = oldFormat;
        }

        @Override
        public void undo() {
            super.undo();
            // Same capture-then-restore order as PropertyEdit, with the value cast to Format.
            currFormat = shape.isDefined(key) ? (Format) shape.get(key) : null;
            restore(shape, key, oldFormat);
        }

        @Override
        public void redo() {
            super.redo();
            restore(shape, key, currFormat);
        }
    }

    protected static class RuleEdit extends javax.swing.undo.AbstractUndoableEdit {

		private Rule oldRule;
        private Rule newRule;
        private SolverContainer solverContainer;

        public RuleEdit(Rule oldRule, Rule newRule, SolverContainer solverObject) {
            this.oldRule = oldRule;
            this.newRule = newRule;
            this.solverContainer = solverObject;
        }

        @Override
        public void undo() {
            super.undo();
            swap(newRule, oldRule);
        }

        @Override
        public void redo() {
            super.redo();
            swap(oldRule, newRule);
        }

        /** replaces one rule by the other in the container, either may be null */
        private void swap(Rule from, Rule to) {
            if (solverContainer == null) {
                return;
            }
            // A null or absent source rule gives index -1, which falls through to appending. For
            // an added rule (old null, new R), undo calls swap(R, null) and removes R; redo calls
            // swap(null, R) and appends R again.
            int index = from == null ? -1 : solverContainer.rules.indexOf(from);
            if (index >= 0) {
                if (to == null) {
                    solverContainer.rules.remove(index);
                } else {
                    solverContainer.rules.set(index, to);
                }
            } else if (to != null) {
                solverContainer.rules.add(to);
            }
        }
    }

    protected class SelectEdit extends javax.swing.undo.AbstractUndoableEdit {

        private ShapeRange beginSelection;

        private ShapeRange endSelection;

        public SelectEdit(ShapeRange aBeginSelection, ShapeRange aEndSelection) {
            this.beginSelection = aBeginSelection;
            this.endSelection = aEndSelection;
        }

        @Override
        public void undo() {
            super.undo();
            // Deselection runs before selection, so a shape present in both ranges ends up
            // selected.
            select(endSelection, beginSelection);
        }

        @Override
        public void redo() {
            super.redo();
            select(beginSelection, endSelection);
        }

        private void select(ShapeRange from, ShapeRange to) {
            if (from != null) {
                for (IShape shape : from.shapes) {
                    shape.setSelected(false);
                }
            }
            if (to != null) {
                for (IShape shape : to.shapes) {
                    shape.setSelected(true);
                }
            }
        }
    }

    abstract public void postEdit(UndoableEdit anUndoableEdit);

    private void addEdit(UndoableEdit anEdit) {
        // Edits arriving after detach ended the compound edit are dropped, not counted.
        if (compoundEdit == null || compoundEdit.isInProgress() == false) {
            return;
        }
        compoundEdit.addEdit(anEdit);
        editCount++;
    }

    /**
     * commit editing. post edit to listeners.
     */
    final public void commit() {
        // With no counted edits nothing is posted, but the compound edit is still discarded.
        if (editCount != 0) {
            postEdit(compoundEdit);
        }
        compoundEdit = null;
        editCount = 0;
    }

    /**
     * Called on every attach, detach, selection record and rule event; attach and detach skip
     * their model work when it returns null.
     */
    abstract public ShapeContainer getDrawingModel();
}
