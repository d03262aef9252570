/*
 * Keeps the kind string it was built with in a public, mutable field; it has no drawing behaviour
 * of its own.
 */
package com.tf.cvcalc.doc;

/** A host shape's object that the viewer cannot draw (an unsupported embedded object). */
public class UnrenderedHostObject implements HostObject {

   /** The object's kind as the file names it. */
   public String kind;

   public UnrenderedHostObject(String kind) {
      this.kind = kind;
   }
}
