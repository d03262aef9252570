/*
 * Builds a tree of PDF form fields from their dictionaries and writes each field back out as PDF
 * object syntax. create reads one field dictionary, picks a subclass from /FT, parses name,
 * values, actions, flags, options and appearance, then recurses into /Kids, skipping widget-only
 * kids and references already on the parent chain. Attributes that PDF lets kids inherit (type,
 * flags, value, alignment, default appearance) are resolved by walking AncestorIterator from the
 * field up through its parent links. linkWidget later attaches widget annotations from the
 * AcroForm as children, and writeTo and toBytes emit only the entries that were set.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.pdf.PDFArray;
import com.tf.thinkdroid.pdf.pdf.PDFDocEncoding;
import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.PDFString;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FormField {
   /**
    * Format-script category from getFormatType: 0 none, 1–4 for the AFNumber, AFPercent, AFDate
    * and AFTime families, 5–8 for AFSpecial_Format(0..3).
    */
   int actionType;
   PdfObject.Dictionary actions;
   PdfObject.Dictionary valueActions;
   String fieldName;
   public FieldValue value;
   Object[] options;
   String[] exportValues;
   public IndirectRef ref;
   private boolean simpleCalc;
   private DefaultAppearance defaultAppearance;
   private String tooltip;
   private String mappingName;
   private FieldValue defaultValue;
   private Integer maxLength;
   private PdfObject.Boolean combState;
   private PDFDict dict;
   /**
    * Bound to this field's object and generation number; writeTo passes every string entry through
    * it.
    */
   private IndirectObject writer;
   /**
    * Type code from /FT: 1 /Btn, 2 /Tx, 3 /Ch, 4 /Sig, 0 absent or other. 0 means the code is
    * inherited through getKind.
    */
   private int kind;
   /**
    * -1 means /Q was absent, which makes getAlignment consult ancestors and keeps writeTo from
    * emitting /Q.
    */
   private int alignment;
   /**
    * Raw /Ff bits. getFlags treats 0 as unset, so an explicit 0 still inherits the parent's flags.
    */
   private int flags;
   FormField parent;
   /**
    * Keyed by the kid's reference string in insertion order; a repeated key replaces the earlier
    * entry without moving its position.
    */
   Map<String, FormField.FieldEntry> children;
   private FormField.FieldInfo info;
   /**
    * Returned by getDefaultAppearanceField only when no field on the ancestor chain carries /DA;
    * not assigned by any method of this class.
    */
   DefaultAppearance fallbackAppearance;

   public static FormField create(IndirectRef ref, PDFDict dict, FormField parent) {
      int start = 2;
      Object kind1;
      int kindCode;
      FormField kind;
      if(dict != null) {
         // /FT is matched by prefix; a missing or non-name /FT gives code 0 so getKind can inherit
         // the parent's type.
         kind1 = dict.getResolved("/FT");
         if(kind1 instanceof String) {
            String s = (String)kind1;
            if(s.startsWith("/Btn")) {
               kindCode = 1;
            } else if(s.startsWith("/Tx")) {
               kindCode = 2;
            } else if(s.startsWith("/Ch")) {
               kindCode = 3;
            } else if(s.startsWith("/Sig")) {
               kindCode = 4;
            } else {
               kindCode = 0;
            }
         } else {
            kindCode = 0;
         }
      } else {
         kind1 = null;
         kindCode = 0;
      }

      // Only /Btn and /Ch get subclasses; text, signature and untyped fields all become plain
      // FormField instances.
      switch(kindCode) {
         case 1:
            kind = new ButtonField(ref, kindCode, parent);
            break;
         case 2:
         default:
            kind = new FormField(ref, kindCode, parent);
            break;
         case 3:
            kind = new ChoiceField(ref, kindCode, parent);
      }

      // Keeps the raw /FT name, or null when it is absent or not a name, so writeTo can echo it
      // back.
      kind.info.type = (String)kind1;
      kind.dict = dict;
      kind.writer = new IndirectObject(kind.dict.xref, kind.ref.objectNumber, kind.ref.generation);
      Object parent1 = dict.get("/Parent");
      // Only an indirect /Parent is recorded for output; the in-memory parent link comes from the
      // create argument.
      if(parent1 instanceof IndirectRef) {
         kind.info.parentRef = (IndirectRef)parent1;
      }

      Object o = dict.getResolved("/T");
      StringBuffer value;
      int i1;
      if(o instanceof PDFString) {
         String rawName = ((PDFString)o).value;
         value = new StringBuffer();
         // UTF-16BE with byte order mark
         if(rawName.startsWith("þÿ")) {
            // Each pass consumes two bytes, through the loop update plus the extra increment, and
            // forms one char from a high and a low byte. For example, the bytes 0x00 0x41 after
            // the mark give 'A'. A trailing odd byte is dropped because the loop stops at
            // length-1.
            for(start = 2; start < rawName.length() - 1; ++start) {
               value.append((char)((rawName.charAt(start) & 255) << 8 | rawName.charAt(start + 1) & 255));
               ++start;
            }
         } else {
            for(i1 = 0; i1 < rawName.length(); ++i1) {
               // Without the mark, each byte is mapped through the PDFDocEncoding table; masking
               // to 0–255 keeps the index inside the table.
               value.append(PDFDocEncoding.table[rawName.charAt(i1) & 255]);
            }
         }

         kind.fieldName = value.toString();
      }

      Object entry = dict.getResolved("/TU");
      if(entry instanceof PDFString) {
         // Stored as the raw string value, without the decoding applied to /T.
         kind.tooltip = ((PDFString)entry).value;
      }

      entry = dict.getResolved("/TM");
      if(entry instanceof PDFString) {
         kind.mappingName = ((PDFString)entry).value;
      }

      entry = dict.getResolved("/V");
      if(entry != null) {
         // parseValue returns null for non-string values such as arrays, so an array /V leaves
         // value null.
         kind.value = kind.parseValue(entry);
      }

      entry = dict.getResolved("/DV");
      if(entry != null) {
         kind.defaultValue = kind.parseValue(entry);
      }

      entry = dict.getResolved("/AA");
      if(entry instanceof PDFDict) {
         // The whole /AA dictionary is kept for writeTo; the format (/F) and calculate (/C)
         // scripts are only classified here, not stored.
         kind.actions = (PdfObject.Dictionary)PdfObject.wrap(entry);
         PDFDict aaDict = (PDFDict)entry;
         String formatScript = getFormatScript(aaDict);
         if(formatScript != null && formatScript.length() > 0) {
            // A missing or empty format script leaves actionType 0, which also keeps writeTo from
            // emitting /AA.
            kind.actionType = getFormatType(formatScript);
         }

         String calcScript = getCalcScript(aaDict);
         if(calcScript != null && calcScript.length() > 0) {
            kind.simpleCalc = isSimpleCalc(calcScript);
         }
      }

      entry = dict.getResolved("/Ff");
      if(entry instanceof Integer) {
         kind.flags = ((Integer)entry).intValue();
      }

      entry = dict.getResolved("/Opt");
      if(entry instanceof PDFArray) {
         PDFArray optArray = (PDFArray)entry;
         // Display strings and export values are held in parallel arrays indexed by option
         // position.
         kind.options = kind.getOptionStrings(optArray);
         kind.exportValues = getOptionExports(optArray);
      }

      entry = dict.getResolved("/DA");
      if(entry instanceof PDFString) {
         kind.defaultAppearance = new DefaultAppearance();
         kind.defaultAppearance.parse(((PDFString)entry).value);
      }

      entry = dict.getResolved("/Q");
      if(entry instanceof Integer) {
         kind.alignment = ((Integer)entry).intValue();
      }

      entry = dict.getResolved("/MaxLen");
      if(entry instanceof Integer) {
         kind.maxLength = (Integer)entry;
      }

      entry = dict.getResolved("/comb");
      if(entry instanceof Boolean) {
         kind.combState = new PdfObject.Boolean(((Boolean)entry).booleanValue());
      }

      if(kind.children != null) {
         entry = dict.getResolved("/Kids");
         if(entry instanceof PDFArray) {
            PDFArray kids = (PDFArray)entry;

            // Direct (non-indirect) kid objects are ignored, because the child map is keyed by
            // reference.
            for(int k = 0; k < kids.items.size(); ++k) {
               Object raw = kids.getRaw(k);
               if(raw instanceof IndirectRef) {
                  Object resolved = kids.getResolved(k);
                  if(resolved instanceof PDFDict) {
                     PDFDict kidDict = (PDFDict)resolved;
                     boolean hasSubtype = kidDict.getResolved("/Subtype") instanceof String;
                     boolean hasFieldType = kidDict.getResolved("/FT") instanceof String;
                     // kids that are only widget annotations are skipped here
                     if(!hasSubtype || hasSubtype && hasFieldType) {
                        IndirectRef kidRef = (IndirectRef)raw;
                        // Rejecting a reference already on the chain from this field to the root
                        // stops a /Kids cycle from recursing without end.
                        if(!isAncestorRef(kind, kidRef)) {
                           // Recursion builds the whole subtree depth-first with this field as
                           // parent, so every descendant can walk back up for inherited values.
                           FormField field = create(kidRef, kidDict, kind);
                           kind.children.put(kidRef.toString(), kind.new FieldEntry(field));
                        }
                     }
                  }
               }
            }

            // The original /Kids array is kept and written back unchanged by writeTo, even when
            // some kids were skipped here.
            kind.info.kids = kids;
         }
      }

      return kind;
   }

   private static boolean isAncestorRef(FormField field, IndirectRef ref) {
      // Compares object and generation numbers rather than object identity, starting with the
      // field itself.
      for(FormField ff = field; ff != null; ff = ff.parent) {
         if(ff.ref != null && ff.ref.objectNumber == ref.objectNumber && ff.ref.generation == ref.generation) {
            return true;
         }
      }

      return false;
   }

   public FormField.FieldValue getEffectiveValue() {
      // Uses two passes, so any /V on the chain wins over any /DV. For example, a kid with only
      // /DV under a parent with /V yields the parent's /V. A fresh iterator is fetched for each
      // pass because AncestorIterator can be used only once.
      Iterator<FormField> it = this.getAncestors().iterator();

      while(it.hasNext()) {
         FormField ff = it.next();
         if(ff.value != null) {
            return ff.value;
         }
      }

      it = this.getAncestors().iterator();

      while(it.hasNext()) {
         FormField ff = it.next();
         if(ff.defaultValue != null) {
            return ff.defaultValue;
         }
      }

      return null;
   }

   public final void setNodeValue(Document doc, Node node) {
      // Uses only this field's own value, not the inherited one from getEffectiveValue.
      if(this.value == null) {
         return;
      }

      FieldValue value = this.value;
      if(value.isString()) {
         node.setTextContent(value.stringValue);
      } else if(value.isObject()) {
         PdfObject.Name name = value.objectValue;
         String orig;
         String sb;
         // Radio groups whose kids are separate widgets hold a numeric name, which is written
         // one-based: name text "2" becomes "3". Any other name is treated as an on/off state: a
         // name matching /Off gives "0", and anything else gives "1".
         if(this.isRadioFlag() && !this.hasSingleSelfKid()) {
            orig = Integer.toString(Integer.parseInt(name.text) + 1);
            node.setTextContent(orig);
         } else {
            if(name.matches("/Off")) {
               sb = "0";
               node.setTextContent(sb);
               return;
            }

            sb = "1";
            node.setTextContent(sb);
         }
      } else if(value.isArray() && value.arrayValue.length > 0) {
         // Each selected item becomes its own <value> child element; an empty array writes
         // nothing.
         String[] items = value.arrayValue;
         int count = items.length;

         for(int i = 0; i < count; ++i) {
            String item = items[i];
            Element ve = doc.createElement("value");
            ve.setTextContent(item);
            node.appendChild(ve);
         }
      }

   }

   public final void setAttributeValue(Document doc, Element ve, String attrName) {
      if(this.value == null) {
         return;
      }

      FieldValue v1 = this.value;
      String sb;
      if(v1.isString()) {
         sb = v1.stringValue;
         ve.setAttribute(attrName, sb);
      } else if(v1.isObject()) {
         // Name values are written as their text, without the one-based shift that setNodeValue
         // applies to radio groups.
         sb = v1.objectValue.text;
         ve.setAttribute(attrName, sb);
      } else if(v1.isArray() && v1.arrayValue.length > 0) {
         // Multiple selections are joined into one attribute value with a space separator.
         ve.setAttribute(attrName, LinkUtils.Separator.join("", "", v1.arrayValue, " "));
      }

   }

   public final String getFullName() {
      StringBuffer sb = null;
      // Walks from this field to the root, prepending each usable name followed by a dot. Null
      // names, empty names and "#subform" are skipped, and a trailing index such as "[0]" is
      // stripped. For example, the chain "city[0]" → "address" → "form1[0]" yields
      // "form1.address.city". Returns null if no name remains.
      Iterator<FormField> it = this.getAncestors().iterator();

      while(true) {
         String e;
         do {
            do {
               if(!it.hasNext()) {
                  return sb != null?sb.toString():null;
               }

               FormField ff = it.next();
               e = ff.fieldName;
            } while(e == null);
         } while(e.length() <= 0);

         Pattern pattern = Pattern.compile("(.+)\\[[0-9]+\\]$");
         Matcher matcher = pattern.matcher(e);
         if(matcher.matches()) {
            e = matcher.group(1);
         }

         if(sb == null) {
            if(!e.equals("#subform")) {
               sb = new StringBuffer(e);
            }
         } else if(!e.equals("#subform")) {
            e = e + "." + sb.toString();
            sb = new StringBuffer();
            sb.append(e);
         }
      }
   }

   /**
    * True when the only child is a widget whose reference equals this field's own ref, i.e. field
    * and widget share one object.
    */
   public final boolean hasSingleSelfKid() {
      boolean result = false;
      int size = this.children.size();
      if(size == 1) {
         FormField.FieldEntry fe = this.getKidEntries().iterator().next();
         if(fe != null && fe.widget != null && fe.widget.getRef().equals(this.ref)) {
            result = true;
         }
      }

      return result;
   }

   public final boolean isFlagged() {
      // True when bit 16777216 is set in the inherited flags, or when this field's own /comb is
      // true.
      return this.hasFlag(16777216) || this.combState != null && this.combState.value2;
   }

   /**
    * Takes an /AA dictionary and returns the /JS string of its /F action, or null when either
    * level is missing or has another type.
    */
   public static String getFormatScript(PDFDict fmtAction) {
      Object fc0 = fmtAction.getResolved("/F");
      if(fc0 instanceof PDFDict) {
         Object fc = ((PDFDict)fc0).getResolved("/JS");
         if(fc instanceof PDFString) {
            return ((PDFString)fc).value;
         }
      }

      return null;
   }

   /**
    * Same lookup as getFormatScript, but for the /C action.
    */
   public static String getCalcScript(PDFDict calcAction) {
      Object fc0 = calcAction.getResolved("/C");
      if(fc0 instanceof PDFDict) {
         Object fc = ((PDFDict)fc0).getResolved("/JS");
         if(fc instanceof PDFString) {
            return ((PDFString)fc).value;
         }
      }

      return null;
   }

   FormField.FieldValue parseValue(Object value) {
      if(value instanceof String) {
         String qPos = (String)value;
         // A leading '/' (char 47) marks a name, which is decoded through PDFDocEncoding. Other
         // raw strings are kept as they are, while PDFString text is decoded.
         return qPos.charAt(0) == 47?this.new FieldValue(new PdfObject.Name(PDFDocEncoding.decode(qPos))):this.new FieldValue(qPos);
      } else if(value instanceof PDFString) {
         String qPos1 = ((PDFString)value).value;
         // An empty PDFString becomes an empty string value rather than a name.
         return qPos1.length() != 0 && qPos1.charAt(0) == 47?this.new FieldValue(new PdfObject.Name(PDFDocEncoding.decode(qPos1))):this.new FieldValue(PDFDocEncoding.decode(qPos1));
      } else {
         return null;
      }
   }

   public final byte[] toBytes() throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(baos);
      // Produces one complete indirect object; for example, ref 12 0 gives "12 0
      // obj\n<<...>>\nendobj\n". Locale.US keeps the digits ASCII.
      out.writeBytes(String.format(java.util.Locale.US, "%d %d obj\n", new Object[]{Integer.valueOf(this.ref.objectNumber), Short.valueOf(this.ref.generation)}));
      out.writeBytes("<<");
      this.writeTo(out);
      out.writeBytes(">>\n");
      out.writeBytes("endobj\n");
      out.flush();
      return baos.toByteArray();
   }

   public final void writeTo(DataOutput out) throws IOException {
      // Entries are emitted in a fixed order and only when present; absent or default values
      // produce no key.
      if(this.info.type != null) {
         out.writeBytes(String.format("/FT %s ", new Object[]{this.info.type}));
      }

      if(this.info.parentRef != null) {
         out.writeBytes(String.format("/Parent %s ", new Object[]{this.info.parentRef.toString()}));
      }

      // /Kids is emitted only when at least one child entry exists, and it uses the original
      // array.
      if(this.info.kids != null && this.children.size() > 0) {
         out.writeBytes(String.format("/Kids %s ", new Object[]{this.info.kids.toString()}));
      }

      if(this.defaultAppearance != null) {
         out.writeBytes("/DA ");
         this.writer.writeString(this.defaultAppearance.text, out);
      }

      // Both the unset marker -1 and the value 0 are omitted.
      if(this.alignment != -1 && this.alignment != 0) {
         out.writeBytes(String.format(java.util.Locale.US, "/Q %d ", new Object[]{Integer.valueOf(this.alignment)}));
      }

      if(this.fieldName != null && this.fieldName.length() > 0) {
         out.writeBytes("/T ");
         this.writer.writeString(this.fieldName, out);
      }

      if(this.tooltip != null && this.tooltip.length() > 0) {
         out.writeBytes("/TU ");
         this.writer.writeString(this.tooltip, out);
      }

      if(this.mappingName != null && this.mappingName.length() > 0) {
         out.writeBytes("/TM ");
         this.writer.writeString(this.mappingName, out);
      }

      if(this.flags != 0) {
         out.writeBytes(String.format(java.util.Locale.US, "/Ff %d ", new Object[]{Integer.valueOf(this.flags)}));
      }

      if(this.value != null) {
         out.writeBytes("/V ");
         this.value.writeValue(out, this.writer);
      }

      if(this.defaultValue != null) {
         out.writeBytes("/DV ");
         this.defaultValue.writeValue(out, this.writer);
      }

      // /AA is written only when a format script was classified to a nonzero actionType.
      if(this.actionType != 0 && this.actions != null) {
         out.writeBytes("/AA");
         this.actions.writeTo(out, null);
      }

      if(this.options != null && this.options.length > 0) {
         out.writeBytes("/Opt[");
         String[] opts = (String[])this.options;
         String[] exp = this.exportValues;

         int i;
         for(i = 0; i < opts.length; ++i) {
            // An option with a non-empty export value is written as a two-element array [export
            // display]; otherwise the display string stands alone.
            int noExp = exp != null && exp.length > i && exp[i] != null && exp[i].length() > 0?1:0;
            if(noExp != 0) {
               out.writeBytes("[");
               this.writer.writeString(exp[i], out);
            }

            this.writer.writeString(opts[i], out);
            if(noExp != 0) {
               out.writeByte(93);
            }
         }

         out.writeBytes("] ");
         // /I lists, in selection order, the index of the first option equal to each selected
         // value. Values that match no option are left out, so options A,B,C with selection C,A
         // give indices 2 and 0. No /I is written if nothing matched.
         if(this.value != null && this.value.isArray()) {
            opts = (String[])this.options;
            ArrayList<Integer> indices = new ArrayList<Integer>();
            String[] selected = this.value.arrayValue;
            int count = selected.length;

            for(int j = 0; j < count; ++j) {
               String val = selected[j];

               for(int i2 = 0; i2 < opts.length; ++i2) {
                  if(opts[i2].equals(val)) {
                     indices.add(Integer.valueOf(i2));
                     break;
                  }
               }
            }

            if(indices.size() > 0) {
               out.writeBytes("/I [");
               LinkUtils.Separator separator = new LinkUtils.Separator(' ');
               Iterator<Integer> it = indices.iterator();

               while(true) {
                  if(!it.hasNext()) {
                     out.writeBytes("]");
                     break;
                  }

                  Integer in = it.next();
                  out.writeBytes(separator + Integer.toString(in.intValue()));
               }
            }
         }
      }

      // Written from this field's own /MaxLen only.
      if(this.maxLength != null) {
         out.writeBytes("/MaxLen ");
         out.writeBytes(Integer.toString(this.maxLength.intValue()));
      }

      if(this.combState != null) {
         out.writeBytes("/comb ");
         this.combState.writeTo(out, this.writer);
      }

   }

   final boolean linkWidget(AcroForm form) {
      // First case: the form holds an entry for this field's own reference, which means field and
      // widget share one object.
      AcroForm.FieldEntry widget = form.findField(this.ref);
      if(widget != null && !widget.hidden) {
         this.children.put(this.ref.toString(), new FormField.FieldEntry(widget.field));
         // Marking the form entry hidden stops another field from linking it again; returning true
         // reports the shared-object case.
         widget.field.setCharacteristics(this);
         widget.hidden = true;
         return true;
      } else {
         boolean mergedKids = false;

         // Otherwise the method recurses into child fields. Widgets are searched in /Kids only
         // when this field has no child fields.
         for(FieldEntry entry : this.getKidEntries()) {
            if(entry.hasField()) {
               entry.field.linkWidget(form);
               mergedKids = true;
            }
         }

         if(!mergedKids) {
            Object kids = this.dict.getResolved("/Kids");
            if(kids instanceof PDFArray) {
               PDFArray subtype1 = (PDFArray)kids;

               for(int i = 0; i < subtype1.items.size(); ++i) {
                  Object ch = subtype1.getRaw(i);
                  if(ch instanceof IndirectRef) {
                     Object s = subtype1.getResolved(i);
                     if(s instanceof PDFDict) {
                        Object subtype = ((PDFDict)s).getResolved("/Subtype");
                        // Only /Widget kids still visible in the form are adopted. Each is keyed
                        // by the widget's own reference and takes over this field's
                        // characteristics.
                        if(subtype != null && subtype instanceof String && ((String)subtype).equals("/Widget")) {
                           AcroForm.FieldEntry kid = form.findField((IndirectRef)ch);
                           if(kid != null && !kid.hidden) {
                              this.children.put(kid.field.getRef().toString(), new FormField.FieldEntry(kid.field));
                              kid.field.setCharacteristics(this);
                              kid.hidden = true;
                           }
                        }
                     }
                  }
               }
            }
         }

         // Returns false even when widgets were adopted from /Kids.
         return false;
      }
   }

   String[] getOptionStrings(PDFArray optionsArray) {
      // A null or empty array yields null, so options stays null and writeTo skips /Opt.
      if(optionsArray != null && optionsArray.items.size() != 0) {
         String[] optionStrings = new String[optionsArray.items.size()];

         for(int i = 0; i < optionsArray.items.size(); ++i) {
            optionStrings[i] = ((PDFString)optionsArray.getResolved(i)).value;
         }

         return optionStrings;
      } else {
         return null;
      }
   }

   private static String[] getOptionExports(PDFArray optionsArray) {
      if(optionsArray != null && optionsArray.items.size() != 0) {
         String[] result = new String[optionsArray.items.size()];

         for(int i = 0; i < optionsArray.items.size(); ++i) {
            Object o = optionsArray.getResolved(i);
            // Only [export display] pair entries get an export value, taken from element 0; plain
            // strings leave null at their index. For example, [[(1) (One)] (Two)] gives {"1",
            // null}.
            if(o instanceof PDFArray) {
               PDFArray opt = (PDFArray)o;
               result[i] = ((PDFString)opt.getResolved(0)).value;
            }
         }

         return result;
      } else {
         return null;
      }
   }

   FormField(IndirectRef ref, int kind, FormField parent) {
      this.ref = ref;
      this.kind = kind;
      // -1 marks alignment as unset. children and info are created here so that create and
      // linkWidget can fill them.
      this.alignment = -1;
      this.flags = 0;
      this.parent = parent;
      this.children = new LinkedHashMap<String, FormField.FieldEntry>();
      this.info = new FormField.FieldInfo();
   }

   public static int getFormatType(String value) {
      // Substring checks run in order, so the first family found wins: a script containing both
      // AFNumber and AFDate yields 1.
      if(value.indexOf("AFNumber") != -1) {
         return 1;
      } else if(value.indexOf("AFPercent") != -1) {
         return 2;
      } else if(value.indexOf("AFDate") != -1) {
         return 3;
      } else if(value.indexOf("AFTime") != -1) {
         return 4;
      } else if(value.indexOf("AFPercent") != -1) {
         return 2;
      } else {
         String number = null;
         // Here the whole script must be exactly one AFSpecial_Format call with a digit 0–3, which
         // maps to 5–8; for example, "AFSpecial_Format(2);" gives 7. Any surrounding text or
         // whitespace gives 0.
         Pattern format = Pattern.compile("AFSpecial_Format\\(([0-3])\\);");
         Matcher specialFormat = format.matcher(value);
         if(specialFormat.matches()) {
            number = specialFormat.group(1);
         }

         if(number != null && number.length() > 0) {
            char numChar = number.charAt(0);
            switch(numChar) {
            case 48:
               return 5;
            case 49:
               return 6;
            case 50:
               return 7;
            case 51:
               return 8;
            default:
               return 0;
            }
         } else {
            return 0;
         }
      }
   }

   public static boolean isSimpleCalc(String value) {
      // The whole script must be one AFSimple_Calculate call ending in ");". Since '.' does not
      // match line terminators by default, an argument list that spans lines fails.
      Pattern sjcp = Pattern.compile("AFSimple_Calculate\\(.*\\);");
      return sjcp.matcher(value).matches();
   }

   private int getFlags() {
      // Inherited: returns the first nonzero flags from this field upward, or 0.
      Iterator<FormField> it = this.getAncestors().iterator();

      while(it.hasNext()) {
         FormField ff = it.next();
         if(ff.flags != 0) {
            return ff.flags;
         }
      }

      return 0;
   }

   public final int getKind() {
      // Same walk for the type code, so kids without /FT take their parent's kind.
      Iterator<FormField> it = this.getAncestors().iterator();

      while(it.hasNext()) {
         FormField ff = it.next();
         if(ff.kind != 0) {
            return ff.kind;
         }
      }

      return 0;
   }

   public final boolean hasFlag(int flag) {
      // For example, inherited flags 98304 (65536|32768) make both hasFlag(65536) and
      // hasFlag(32768) true.
      return (flag & this.getFlags()) != 0;
   }

   public final DefaultAppearance getDefaultAppearanceField() {
      Iterator<FormField> it = this.getAncestors().iterator();

      while(it.hasNext()) {
         FormField ff = it.next();
         if(ff.defaultAppearance != null) {
            return ff.defaultAppearance;
         }
      }

      return this.fallbackAppearance;
   }

   public boolean isPushButtonFlag() {
      return false;
   }

   public boolean isRadioFlag() {
      return false;
   }

   public final boolean isNotComb(int flag) {
      // Tests bit 0x10000 of the inherited flags, whatever argument is passed.
      return (this.getFlags() & 0x10000) == 0;
   }

   public boolean isCombo() {
      return false;
   }

   public final int getAlignment() {
      // Returns -1 when neither this field nor any ancestor has /Q.
      Iterator<FormField> it = this.getAncestors().iterator();

      while(it.hasNext()) {
         FormField ff = it.next();
         if(ff.alignment != -1) {
            return ff.alignment;
         }
      }

      return -1;
   }

   public final int getMaxLength() {
      // Not inherited; 0 stands for absent.
      return this.maxLength == null?0:this.maxLength.intValue();
   }

   public final Iterable<FormField.FieldEntry> getKidEntries() {
      return this.children.values();
   }

   final Iterable<FormField> getAncestors() {
      // Each call returns a fresh single-use iterator that yields this field first, then each
      // parent up to the root.
      return new FormField.AncestorIterator(this);
   }

   /**
    * Raw dictionary values kept only so writeTo can echo /FT, /Parent and /Kids.
    */
   private final class FieldInfo {
      String type;
      IndirectRef parentRef;
      PDFArray kids;

      private FieldInfo() {
      }
   }

   /**
    * Collects matching fields once, at construction, depth-first with each parent before its
    * children; later changes to the tree are not seen. A null filter accepts every field. Like
    * AncestorIterator, it returns itself from iterator(), so it can be traversed only once, and
    * remove does nothing.
    */
   public static final class FieldFilterIterator implements Iterable<FormField>, Iterator<FormField> {
      private Iterator<FormField> delegate;
      private List<FormField> results = new ArrayList<FormField>();
      private FormField.FieldFilterIterator.FieldFilter filter;

      public FieldFilterIterator(FormField root, FormField.FieldFilterIterator.FieldFilter filter) {
         this.filter = filter;
         this.collect(root, this.results);
         this.delegate = this.results.iterator();
      }

      private void collect(FormField field, List<FormField> results) {
         if(this.filter == null || this.filter != null && this.filter.accept(field)) {
            results.add(field);
         }

         Iterator<FormField.FieldEntry> it = field.getKidEntries().iterator();

         while(it.hasNext()) {
            FormField.FieldEntry entry = it.next();
            // Widget-only entries are not descended into.
            if(entry.hasField()) {
               this.collect(entry.field, results);
            }
         }

      }

      public final boolean hasNext() {
         return this.delegate.hasNext();
      }

      public final FormField next() {
         return this.delegate.next();
      }

      public final void remove() {
      }

      public final Iterator<FormField> iterator() {
         return this;
      }

      public interface FieldFilter {
         boolean accept(FormField field);
      }
   }

   /**
    * Holds either a child field or a widget annotation, chosen by the runtime type passed in; any
    * other object leaves both null.
    */
   public final class FieldEntry {
      FormField field;
      WidgetAnnotation widget;

      public FieldEntry(Object obj) {
         if(obj instanceof FormField) {
            this.field = (FormField)obj;
         } else if(obj instanceof WidgetAnnotation) {
            this.widget = (WidgetAnnotation)obj;
         }

      }

      public final boolean hasField() {
         return this.field != null;
      }
   }

   public final class AncestorIterator implements Iterable<FormField>, Iterator<FormField> {
      private FormField current;

      public AncestorIterator(FormField start) {
         this.current = start;
      }

      public final boolean hasNext() {
         return this.current != null;
      }

      public final FormField next() {
         FormField result = this.current;
         this.current = this.current.parent;
         return result;
      }

      public final void remove() {
      }

      public final Iterator<FormField> iterator() {
         return this;
      }
   }

   /**
    * The constructor sets one of three forms: a name, a text string or a list of selections. A
    * null string leaves all three null, so every is* test is false and writeValue outputs nothing.
    */
   public final class FieldValue {
      PdfObject.Name objectValue;
      public boolean modified;
      String stringValue;
      String[] arrayValue;

      protected FieldValue(PdfObject.Name name) {
         this.objectValue = name;
         this.modified = false;
      }

      protected FieldValue(String str) {
         if(str != null) {
            this.stringValue = new String(str);
         }

         this.modified = false;
      }

      protected FieldValue(String[] strings) {
         this.arrayValue = new String[strings.length];
         // Copies the caller's array, so later changes to that array do not alter the value.
         System.arraycopy(strings, 0, this.arrayValue, 0, strings.length);
         this.modified = false;
      }

      public final boolean isString() {
         return this.stringValue != null;
      }

      public final boolean isArray() {
         return this.arrayValue != null;
      }

      public final boolean isObject() {
         return this.objectValue != null;
      }

      public final void writeValue(DataOutput out, IndirectObject writer) throws IOException {
         if(this.isString()) {
            // Strings go through the field's writer when one is given, and otherwise through
            // LinkUtils.encodeString.
            if(writer != null) {
               writer.writeString(this.stringValue, out);
            } else {
               out.writeBytes(LinkUtils.encodeString(this.stringValue, null, false));
            }
         } else if(this.isObject()) {
            this.objectValue.writeTo(out, null);
         } else if(this.isArray()) {
            if(this.arrayValue.length > 0) {
               String[] arr = new String[this.arrayValue.length];
               int i = 0;
               String[] items = this.arrayValue;
               int count = items.length;

               // i and j advance together, one step per item. Each item is encoded on its own, and
               // the results are joined in brackets with spaces.
               for(int j = 0; j < count; ++i) {
                  String v = items[j];
                  arr[i] = LinkUtils.encodeString(v, null, false);
                  ++j;
               }

               out.writeBytes(LinkUtils.Separator.join("[", "]", arr, " "));
            } else {
               out.writeBytes("[]");
            }
         }

      }
   }
}
