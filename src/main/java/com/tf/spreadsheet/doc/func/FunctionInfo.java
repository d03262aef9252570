package com.tf.spreadsheet.doc.func;

//! class storing function information(llike java bean)
public final class FunctionInfo {
   /**
    * Reordering these name lists changes which name a given position yields.
    */
   static final String[] versions = 
   {
      "basic",
      "standard",
      "extended",
      "auto"
   };
   
   static final String[] categories =
   {
       "date",
       "database",
       "eng",
       "financial",
       "info",
       "logical",
       "lookup",
       "math",
       "statistical",
       "text",
       "cube",
       "addin"
   };
   
   /** group */
   byte group;
   /** parameter count */
   byte paramCount;
   /** description */
   String description;
   /** return type index */
   public byte returnType;
   
   
   /** name */
   String name;
   /** index */
   public short index;
   /** function */
   public AbstractFunction function;
   /** hidden */
   public boolean hidden;
   /** volatile */
   private boolean volatileFlag;
   /** localized name */
   String localizedName;
   
   private int minArgs;
   private int maxArgs;
   
   
   /**
    * rtnTypInd is stored as returnType. All values, including minArgs and maxArgs, are kept as
    * given without validation.
    */
   public FunctionInfo(byte group, byte paramCount, String description, String name,
                       byte rtnTypInd, short index, boolean hidden,
                       boolean volatileFlag, int minArgs, int maxArgs)
   {
      this.group = group;
      this.paramCount = paramCount;
      this.description = description;
      this.name = name;
      this.returnType = rtnTypInd;
      this.index = index;
      this.hidden = hidden;
      this.volatileFlag = volatileFlag;
      this.minArgs = minArgs;
      this.maxArgs = maxArgs;
   }
   
   /**
    * Get localized function name.
    * @return localized name when it exists else return the normal name  
    */
   public final String getDisplayName() {
      // Only null falls back to name. An empty localized name is still returned.
      if (this.localizedName != null) {
         return localizedName;
      }
      return name;
   }
}
