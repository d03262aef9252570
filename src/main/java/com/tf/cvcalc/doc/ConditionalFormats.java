/*
 * Holds a sheet's conditional formatting in two forms: regions with their rules, stored by index
 * in one shared ruleStore, and cell conditions with their areas, kept in parallel lists.
 * getConditions records the asked cell in evaluationContext and returns the conditions that cover
 * it. applyFormat must follow for the same cell, because it evaluates rules at that recorded
 * position. It lays the matching rules' differential formats onto the cell's base format in
 * priority order. Each resulting format index is cached under a key of the base and overlay
 * indexes, so a repeated combination reuses one added workbook format.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.ConditionalFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Comparator;
import java.util.List;

/**
 * The conditional formats of a sheet: regions (cell areas) and the rules of each. The grid asks
 * for the conditions of a cell (getConditions) and the format they give it (applyFormat).
 */
public class ConditionalFormats {

   /** The cells of one conditional format and the indexes of its rules in ruleStore. */
   public static final class Region {
      public final List<CellArea> areas = new ArrayList<CellArea>();
      /**
       * Holds ruleStore indexes rather than rules, so collectRules must be given the store that
       * addRule filled.
       */
      public final List<Integer> rules = new ArrayList<Integer>();
      /** the workbook's conditional format of the region (conditionalFormatTable), or null */
      public ConditionalFormat format;

      /** Whether the cell at the row and column is in the region. */
      public boolean includes(int row, int col) {
         // Scans the areas in order and stops at the first that holds the cell; a region with no
         // areas includes nothing.
         for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).contains(row, col)) {
               return true;
            }
         }
         return false;
      }
   }

   /** What the rules of one cell share while they are evaluated: the cell that getConditions was asked for. */
   public static final class EvaluationContext {
      /**
       * -1 means no sheet, which makes applyFormat return the base format unchanged.
       */
      int sheetIndex = -1;
      int row;
      int col;

      public void reset() {
      }
   }

   /** The area that holds every region; null while there is none. */
   public CellArea area;
   /**
    * Regions by index, as ConditionalRule.regionIndex counts them; while this is null, addRule
    * links no rule to a region.
    */
   public List<Region> ranges;
   public final List<ConditionalRule> ruleStore = new ArrayList<ConditionalRule>();
   /** The cell conditions (colour scales, data bars, icon sets, format rules) with their areas. */
   public final List<CellCondition> conditions = new ArrayList<CellCondition>();
   /**
    * Parallel to conditions: entry i holds the areas of condition i.
    */
   private final List<List<CellArea>> conditionAreas = new ArrayList<List<CellArea>>();
   public final EvaluationContext evaluationContext = new EvaluationContext();
   /** the cell format indexes that applyFormat made, by the base format and the formats laid on it */
   private final HashMap<String, Integer> appliedFormats = new HashMap<String, Integer>();
   /**
    * Orders rules by ascending priority number, so the lowest number is applied first.
    */
   public final Comparator<ConditionalRule> ruleComparator = new Comparator<ConditionalRule>() {
      @Override
      public int compare(ConditionalRule a, ConditionalRule b) {
         return a.priority - b.priority;
      }
   };

   /** Adds the rules of the region at the index to rules. */
   public void collectRules(int regionIndex, List rules, List<ConditionalRule> store) {
      // Expects ranges to be set and the index to be valid; each stored index is looked up in the
      // given store.
      Region region = ranges.get(regionIndex);
      for (int i = 0; i < region.rules.size(); i++) {
         rules.add(store.get(region.rules.get(i).intValue()));
      }
   }

   /**
    * Adds a rule to the rule store, and to the rules of its region (rule.regionIndex) when
    * inRegion is set.
    */
   public void addRule(ConditionalRule rule, boolean inRegion) {
      // The rule is stored even when no region takes it, so findRule can still reach it.
      ruleStore.add(rule);
      if (inRegion && ranges != null && rule.regionIndex >= 0 && rule.regionIndex < ranges.size()) {
         Region region = ranges.get(rule.regionIndex);
         // The index of the rule just appended; for example, the fourth stored rule is index 3.
         region.rules.add(Integer.valueOf(ruleStore.size() - 1));
         // The rule is also added to the region's workbook conditional format, whose rules
         // applyFormat reads.
         if (region.format != null) {
            region.format.rules.add(rule);
         }
      }
   }

   /** The index-th rule of the file's conditional format of the id, or null. */
   public ConditionalRule findRule(int id, int index) {
      for (int i = 0; i < ruleStore.size(); i++) {
         ConditionalRule rule = ruleStore.get(i);
         // index counts down only on rules of the id, because && skips the decrement otherwise.
         // With index 1, the first rule of the id is passed over and the second is returned.
         if (rule.id == id && index-- == 0) {
            return rule;
         }
      }
      return null;
   }

   /** Adds a condition for the cells of the areas. */
   public void addCondition(CellCondition condition, List<CellArea> areas) {
      // conditions and conditionAreas must stay the same length, because getConditions pairs them
      // by position.
      conditions.add(condition);
      conditionAreas.add(areas);
      for (CellArea a : areas) {
         // Grows one bounding area over every condition area; a condition with an empty area list
         // is stored but does not widen it.
         area = area == null ? new CellArea(a) : area.union(a);
      }
   }

   /** The conditions whose areas hold the cell, or null when none does. */
   public ArrayList<CellCondition> getConditions(Workbook book, Object context, int row, int col) {
      // applyFormat, which the grid calls next, evaluates the rules at this cell
      evaluationContext.sheetIndex = context instanceof com.tf.spreadsheet.doc.Sheet
            ? ((com.tf.spreadsheet.doc.Sheet) context).getIndex() : -1;
      evaluationContext.row = row;
      evaluationContext.col = col;
      // The cell is recorded before this early return, so applyFormat sees this cell even when no
      // condition holds it. The bounding area rejects cells outside every condition without
      // scanning the conditions.
      if (conditions.isEmpty() || area == null || !area.contains(row, col)) {
         return null;
      }
      // Stays null until a match, so a cell inside the bounding area but in no condition area also
      // gets null.
      ArrayList<CellCondition> result = null;
      for (int i = 0; i < conditions.size(); i++) {
         List<CellArea> areas = conditionAreas.get(i);
         for (int j = 0; j < areas.size(); j++) {
            if (areas.get(j).contains(row, col)) {
               if (result == null) {
                  result = new ArrayList<CellCondition>();
               }
               result.add(conditions.get(i));
               // Leaves the area loop, so a condition with overlapping areas at the cell is listed
               // only once.
               break;
            }
         }
      }
      return result;
   }

   /**
    * The format of the cell that getConditions was last asked for: its own (formatIndex) with the
    * differential formats (the workbook's dxfTable) of the rules of its format conditions (their
    * conditional formats in the workbook's conditionalFormatTable) that hold for the cell laid on,
    * in priority order up to a matching rule that stops.
    */
   public int applyFormat(Workbook book, List<CellCondition> conditions, int formatIndex) {
      // Null conditions, or a cell recorded without a sheet, leave the base format unchanged.
      if (conditions == null || evaluationContext.sheetIndex < 0) {
         return formatIndex;
      }
      List<ConditionalRule> rules = new ArrayList<ConditionalRule>();
      for (int i = 0; i < conditions.size(); i++) {
         CellCondition c = conditions.get(i);
         // Only format conditions with an index contribute rules; colour scales, data bars and
         // icon sets add none here.
         if (c instanceof CellConditionRef && ((CellConditionRef) c).formatIndex >= 0) {
            rules.addAll(((com.tf.cvcalc.doc.Workbook) book).conditionalFormatTable.get(((CellConditionRef) c).formatIndex).rules);
         }
      }
      // Sorting merges the rules of several conditional formats into one priority order.
      Collections.sort(rules, ruleComparator);
      StringBuilder key = null;
      for (int i = 0; i < rules.size(); i++) {
         ConditionalRule rule = rules.get(i);
         // A disabled rule is skipped entirely, so its stopIfTrue does not end the loop.
         if (rule.isEnabled() && rule.matches(book, evaluationContext.sheetIndex, evaluationContext.row, evaluationContext.col)) {
            if (rule instanceof FormattingRule && ((FormattingRule) rule).formatIndex >= 0) {
               // The key holds the base index followed by each matching overlay; for example, base
               // 15 with overlays 3 and 7 gives 15:3:7.
               key = (key == null ? new StringBuilder().append(formatIndex) : key).append(':').append(((FormattingRule) rule).formatIndex);
            }
            // A matching rule that stops ends the walk, even when it has no differential format.
            if (rule.stopIfTrue()) {
               break;
            }
         }
      }
      // When no matching rule has a differential format, the base index is returned.
      if (key == null) {
         return formatIndex;
      }
      // This class never clears the cache, so each distinct key adds one cell format and one font
      // to the workbook, the first time only.
      Integer made = appliedFormats.get(key.toString());
      if (made == null) {
         // Overlays are applied to clones rather than to the stored base format and its font.
         CellFormat format = book.cellFormats.get(formatIndex).clone();
         ColumnFormat font = book.formatTable.get(format.fontIndex).clone();
         String[] dxfs = key.toString().split(":");
         // Element 0 of the split key is the base format, so overlays start at 1 and are applied
         // in priority order, later ones over earlier ones.
         for (int i = 1; i < dxfs.length; i++) {
            book.dxfTable.get(Integer.parseInt(dxfs[i])).applyTo(format, font, evaluationContext);
         }
         if (format.fillPattern == 1 && format.patternColor == 57) {
            // a solid fill without its own colour has the fill colour
            format.patternColor = format.fillColor;
            format.fillColor = 57;
         }
         // The adjusted font is added first, and the format is pointed at it before the format
         // itself is added.
         format.fontIndex = (short) book.formatTable.add(font);
         made = Integer.valueOf(book.cellFormats.add(format));
         appliedFormats.put(key.toString(), made);
      }
      return made.intValue();
   }

   /** Whether the cell's value is drawn: a data bar or icon set may show only itself. */
   public static boolean isTextVisible(List<CellCondition> conditions) {
      // Null means there are no conditions, so the value shows; any one condition that hides the
      // value hides it.
      if (conditions != null) {
         for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).showValue) {
               return false;
            }
         }
      }
      return true;
   }
}
