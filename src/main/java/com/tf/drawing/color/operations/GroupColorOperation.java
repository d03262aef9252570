/*
 * Holds an ordered list of color operations and runs them one after another on the same
 * ColorValue. Each step sees the previous step's changes, so the order decides the result. The
 * operationType tag records which factory recipe built the list, and equals compares it along with
 * the children.
 */
package com.tf.drawing.color.operations;

import com.tf.base.TFLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class GroupColorOperation implements IColorOperation, Serializable{
   private static final long serialVersionUID = 3480653813233981161L;
    
    /**
     * Names the recipes that ColorOperationFactory builds; None is the tag the no-argument
     * constructor gives.
     */
    public enum ColorOperationConstants{

        None ("NONE"), RedSet("red")   , RedMod("redMod")   , RedOff("redOff"),
                    GreenSet("green") , GreenMod("greenMod"), GreenOff("greenOff"),
                    BlueSet("blue")   , BlueMod("blueMod")  , BlueOff("blueOff"),
                    HueSet("hue")     , HueMod("hueMod")   , HueOff("hueOff"),
                    SatSet("sat")     , SatMod("satMod")   , SatOff("satOff"),
                    LumSet("lum")     , LumMod("lumMod")   , LumOff("lumOff"),
                    AlphaSet("alpha") , AlphaMod("alphaMod"), AlphaOff("alphaOff"),
                    Tint("tint")      , Shade("shade")  , Complement("comp"), 
                    GrayScale("gray") , Inverse("inv")  ,
                    Gamma("gamma")    , InvGamma("invGamma");
        
        private ColorOperationConstants(String value){
            this.value = value;
        }
        
        private String value;
        
    }
    
    /**
     * Public and mutable, so callers can read or change the steps directly; addOperation appends
     * to the end.
     */
    public ArrayList<IColorOperation> operations = null;
    private ColorOperationConstants operationType;
    
    @Override
    public final IColorOperation copy() {
        return this.deepCopy();
    }
    
    @Override
    public Object clone() {
        return deepCopy();
    }
    
    public GroupColorOperation(ColorOperationConstants opType) {
        operations = new ArrayList<IColorOperation>();
        operationType = opType;
    }
    
    public GroupColorOperation(){
        this(ColorOperationConstants.None);
    }
    
    public final void addOperation(IColorOperation o){
        operations.add(o);
    }
    
    @Override
    public final void applyTo(ColorValue clr){
        // Children run in insertion order; an empty list leaves the color unchanged.
        Iterator iter = operations.iterator();
        while(iter.hasNext()){
            (((IColorOperation)iter.next())).applyTo(clr);
        }
    }
    
    /**
     * Each child is copied through its own copy(), so the new list can be edited without touching
     * this one.
     */
    public final GroupColorOperation deepCopy(){
        try{
            // super.clone copies operationType and the list reference, so the list is replaced
            // before any child is added; otherwise the copy would share this group's list and grow
            // it.
            GroupColorOperation op = (GroupColorOperation)super.clone();
            
            op.operations = new ArrayList<IColorOperation>();
            
            Iterator iter = operations.iterator();
            while(iter.hasNext()){
                op.addOperation(((IColorOperation)iter.next()).copy());
            }
            return op;
        }catch (CloneNotSupportedException ex) {
            TFLog.debug(TFLog.Category.DRAWING, ex.getMessage(), ex);
            return null;
        }
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof GroupColorOperation) {
            GroupColorOperation other = (GroupColorOperation) o;
            
            // Two groups match only when they have the same tag and the same children, pairwise
            // and in the same order; the same steps in another order, or under another tag,
            // compare unequal.
            if (operationType != other.operationType || operations.size() != other.operations.size()) {
                return false;
            }
            
            for (int i = 0; i < operations.size(); i++) {
                if (!operations.get(i).equals(other.operations.get(i))) {
                    return false;
                }
            }
           
            return true;
        } else {
            return false;
        }
    }
}
