/*
 * Compiles formula text into token bytes for a workbook. compileFormulaFull first uses
 * FormulaLocalizer to rewrite local error values, keywords and separators into their English
 * forms. initParsers then picks and resets a lexer, tree builder and rebuilder for the formula
 * type, and the grammar builds a tree. A fixed chain of passes (reference finalizer, cleaner,
 * class setter, token fixer, function visitor) reworks that tree before FormulaBytesWriter emits
 * the bytes. compileConstantArray skips parsing and builds its tree from an area list, and because
 * every stage lives in fields reused across calls, each compile overwrites the previous one's
 * state.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.ResourceStrings;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.LocaleFormat;
import com.tf.spreadsheet.doc.parser.ParseException;

import java.io.StringReader;
import java.util.EmptyStackException;
import java.util.Locale;
import java.util.Stack;

public final class FormulaParser {
  /**
   * Default relativeRefs for compileFormula, compileArrayFormula, compileSharedFormula and
   * compileConstantArray; compileValue takes its own value instead.
   */
  public boolean relativeRefs = false;
  /**
   * When true, compileFormulaFull skips every localization rewrite and parses the text exactly as
   * given.
   */
  public boolean skipLocalization = false;
  private FormulaLexer lexer;
  private CellFormulaBuilder cellBuilder;
  private ConstantArrayBuilder constantArrayBuilder;
  private SharedFormulaBuilder sharedBuilder;
  private ArrayRangeBuilder arrayBuilder;
  private TreeBuilder currentBuilder;
  private FormulaMemRebuilder refRebuilder;
  private ArrayMemRebuilder arrayRebuilder;
  private BaseMemPtgTreeRebuilder treeRebuilder;
  private Workbook workbook;
  private ParseContext docContext;
  private FormulaLocalizer localizer;
  private PtgCleaner ptgCleaner;
  private TokenFixer tokenFixer;
  private RefFinalizer refFinalizer;
  private ClassSetter classSetter;
  private FunctionVisitor functionVisitor;
  private FormulaBytesWriter outputBuilder;
  /**
   * When true, each compileFormulaFull call runs ptgCleaner.clean on the tree after references are
   * finished.
   */
  private boolean trackMemory;

  public FormulaParser(Workbook workbook, ParseContext docContext, boolean trackMemory, Locale locale) {
    this.workbook = workbook;
    this.docContext = docContext;
    this.localizer = new FormulaLocalizer(locale);
    this.ptgCleaner = new PtgCleaner(this.workbook);
    this.tokenFixer = new TokenFixer(this.workbook, this.ptgCleaner);
    this.refFinalizer = new RefFinalizer(this.workbook);
    this.classSetter = new ClassSetter(workbook.getNames());
    this.functionVisitor = new FunctionVisitor(this.workbook);
    this.outputBuilder = new FormulaBytesWriter(this.workbook);
    this.trackMemory = trackMemory;
  }

  /**
   * Prepares the shared per-parse state for one formula: the lexer and each builder are created on
   * first use and only reset afterwards. Types 100 and 102 use the cell builder, 105 and 106 the
   * constant array builder, and every other type the shared builder.
   */
  private void initParsers(String formula, int sheetIndex, int baseRow, int baseCol, boolean relativeRefs, boolean localized, byte formulaType) {
    StringReader reader = new StringReader(formula);
    if(this.lexer == null) {
      this.lexer = new FormulaLexer(reader);
    } else {
      this.lexer.reset(reader);
    }

    switch(formulaType) {
      case 100:
      case 102:
        if(this.cellBuilder == null) {
          this.cellBuilder = new CellFormulaBuilder(formulaType, this.workbook, this.docContext, relativeRefs, localized, sheetIndex, baseRow, baseCol);
        } else {
          this.cellBuilder.reset(formulaType, sheetIndex, baseRow, baseCol, relativeRefs, localized);
        }

        this.currentBuilder = this.cellBuilder;
        break;
      case 105:
        // Types 105 and 106 share one constantArrayBuilder; whichever comes first constructs it
        // (105 adds a trailing byte 0), and later calls only reset it with the new type.
        if(this.constantArrayBuilder == null) {
          this.constantArrayBuilder = new ConstantArrayBuilder(formulaType, this.workbook, this.docContext, sheetIndex, relativeRefs, localized, (byte)0);
        } else {
          this.constantArrayBuilder.reset(formulaType, sheetIndex, baseRow, baseCol, relativeRefs, localized);
        }

        this.currentBuilder = this.constantArrayBuilder;
        break;
      case 106:
        if(this.constantArrayBuilder == null) {
          this.constantArrayBuilder = new ConstantArrayBuilder(formulaType, this.workbook, this.docContext, sheetIndex, relativeRefs, localized);
        } else {
          this.constantArrayBuilder.reset(formulaType, sheetIndex, baseRow, baseCol, relativeRefs, localized);
        }

        this.currentBuilder = this.constantArrayBuilder;
        break;
      default:
        if(this.sharedBuilder == null) {
          this.sharedBuilder = new SharedFormulaBuilder(formulaType, this.workbook, this.docContext, baseRow, baseCol, relativeRefs, localized);
        } else {
          // The shared builder is reset with sheet index -1, whatever sheetIndex was passed.
          this.sharedBuilder.reset(formulaType, -1, baseRow, baseCol, relativeRefs, localized);
        }

        this.currentBuilder = this.sharedBuilder;
    }

    this.tokenFixer.formulaType = formulaType;
    this.tokenFixer.sheetIndex = sheetIndex;
    // Only types 100, 102 and 105 get a rebuilder; for any other type treeRebuilder stays null and
    // compileFormulaFull skips that pass.
    Object rebuilder = null;
    switch(formulaType) {
      case 100:
      case 102:
        if(this.refRebuilder == null) {
          this.refRebuilder = new FormulaMemRebuilder();
        } else {
          this.refRebuilder.reset();
        }

        rebuilder = this.refRebuilder;
        break;
      case 105:
        if(this.arrayRebuilder == null) {
          this.arrayRebuilder = new ArrayMemRebuilder();
        } else {
          this.arrayRebuilder.reset();
        }

        rebuilder = this.arrayRebuilder;
    }

    this.treeRebuilder = (BaseMemPtgTreeRebuilder)rebuilder;
    // Cleared on every parse, independently of the relativeRefs argument.
    this.refFinalizer.context.relativeRefs = false;
    byte kind;
    // Maps the type to the class setter's kind: 100 and 101 give 0, 102 to 104 give 1, anything
    // else 2; for example, shared type 103 gives 1.
    switch(formulaType) {
      case 100:
      case 101:
        kind = 0;
        break;
      case 102:
      case 103:
      case 104:
        kind = 1;
        break;
      default:
        kind = 2;
    }

    this.classSetter.kind = kind;
    // Visitor flags and the writer's token count and extras are cleared so nothing from the
    // previous formula reaches the new bytes.
    this.functionVisitor.hasFunction = false;
    this.functionVisitor.valueType = 0;
    this.outputBuilder.tokens.count = 0;
    this.outputBuilder.extras.clear();
  }

  /**
   * Compiles a cell formula as type 100 with origin 0,0 and the parser-wide relativeRefs.
   */
  public final byte[] compileFormula(String formula, int sheetIndex, boolean localized) throws FormulaException {
    return this.compileFormulaFull(formula, sheetIndex, 0, 0, this.relativeRefs, true, (byte)100);
  }

  public final byte[] compileArrayFormula(String formula, int sheetIndex, boolean localized) throws FormulaException {
    return this.compileFormulaFull(formula, sheetIndex, 0, 0, this.relativeRefs, true, (byte)106);
  }

  /**
   * Shared formulas use type 103 with sheet index -1, so they are anchored by baseRow and baseCol
   * rather than by a sheet.
   */
  public final byte[] compileSharedFormula(String formula, int baseRow, int baseCol, boolean localized) throws FormulaException {
    return this.compileFormulaFull(formula, -1, baseRow, baseCol, this.relativeRefs, true, (byte)103);
  }

  /**
   * Takes the same type 106 path as compileArrayFormula, but with the caller's relativeRefs.
   */
  public final byte[] compileValue(String formula, int sheetIndex, boolean relativeRefs, boolean localized) throws FormulaException {
    return this.compileFormulaFull(formula, sheetIndex, 0, 0, relativeRefs, true, (byte)106);
  }

  /**
   * Runs the whole pipeline: localize, reset parsers, parse, rebuild, finish references,
   * optionally clean, set classes, fix tokens, visit functions for types 100 to 102, then write
   * bytes. Every failure leaves as a FormulaException carrying a message and position, except the
   * three CF exceptions, which pass through unchanged.
   */
  public final byte[] compileFormulaFull(String formula, int sheetIndex, int baseRow, int baseCol, boolean relativeRefs, boolean localized, byte formulaType) throws FormulaException {
    NameToken parsedTree = null;
    byte[] result = null;
    String msg = null;

    try {
      try {
        byte formulaType_local = formulaType;
        // Localization is skipped when skipLocalization is set or when the locale's language is
        // English (needsConversion is false).
        if(!this.skipLocalization) {
          FormulaLocalizer localizer = this.localizer;
          if(localizer.needsConversion) {
            String converted = formula;
            // Error literals and keywords are rewritten only when FormulaErrors reports localized
            // names.
            if(FormulaErrors.isLocalized()) {
              converted = applyErrorValues(converted);
              converted = applyKeywords(converted);
            }
            LocaleFormat localFormat = localizer.localFormat;
            LocaleFormat defaultFormat = localizer.englishFormat;
            // Separator conversion runs only if the decimal, argument, array column or array row
            // separator differs; the text is rewritten from the local format to the English one.
            boolean formatsMatch = (localFormat.decimalSeparator == defaultFormat.decimalSeparator) && (localFormat.argSeparator == defaultFormat.argSeparator) && (localFormat.arrayColSeparator == defaultFormat.arrayColSeparator) && (localFormat.arrayRowSeparator == defaultFormat.arrayRowSeparator);
            if(!formatsMatch) {
              char[] chars = converted.toCharArray();
              converted = new String(localizer.convertSeparators(chars, localFormat, defaultFormat));
            }
            // From here on formula holds the converted text, so the error positions computed below
            // refer to it.
            formula = converted;
          }
        }

        this.initParsers(formula, sheetIndex, baseRow, baseCol, relativeRefs, localized, formulaType_local);
        // The grammar drives currentBuilder, and the tree it builds is the one handed to every
        // later pass.
        this.lexer.getGrammar().parse(this.currentBuilder, null);
        parsedTree = this.currentBuilder.build();
        if(this.treeRebuilder != null) {
          this.treeRebuilder.visit(parsedTree);
        }

        this.refFinalizer.finish(parsedTree);
        if(this.trackMemory) {
          this.ptgCleaner.clean(parsedTree);
        }

        this.classSetter.apply(parsedTree);
        this.tokenFixer.fix(parsedTree);
        // Only types 100 to 102 pass through the function visitor; its flags were cleared in
        // initParsers.
        switch(formulaType_local) {
        case 100:
        case 101:
        case 102:
            this.functionVisitor.visit(parsedTree);
        }

        this.outputBuilder.visit(parsedTree);
        result = this.outputBuilder.toBytes();
      } catch (ParseException pe) {
        // The lexer records where parsing failed, and its own message wins over the generic
        // resource text.
        int errLine = this.lexer.errorLine;
        int errColumn = this.lexer.errorColumn;
        msg = this.lexer.errorMessage;
        if(msg == null) {
          msg = ResourceStrings.getString("ID_MSG_FORMULA_CONTAINS_ERROR");
        }

        throw new FormulaException(pe, msg, errLine, errColumn, null);
      } catch (IllegalArgumentException iae) {
        // With no lexer position available, the error spans from column 1 to the last index of the
        // text.
        msg = iae.getMessage();
        if(msg == null) {
          msg = ResourceStrings.getString("ID_MSG_FORMULA_CONTAINS_ERROR");
        }

        throw new FormulaException(iae, msg, 1, formula.length() - 1, null);
      } catch (EmptyStackException ese) {
        // An unmatched ')' during separator conversion pops an empty stack before initParsers has
        // run; on the first call the lexer is then still null, so it is created here just so its
        // error position can be read.
        if(this.lexer == null) {
          this.initParsers(formula, sheetIndex, baseRow, baseCol, relativeRefs, localized, formulaType);
        }

        throw new FormulaException(ese, ResourceStrings.getString("ID_MSG_FORMULA_CONTAINS_ERROR"), this.lexer.errorLine, this.lexer.errorColumn, null);
      } catch (CFFormulaUnsupportedReferenceException cfe) {
        throw cfe;
      } catch (CFFormulaUnsupportedOperatorException uoe) {
        throw uoe;
      } catch (CFFormulaIllegalRangeException ire) {
        throw ire;
      } catch (Exception ex) {
        throw new FormulaException(ex, ResourceStrings.getString("ID_MSG_FORMULA_CONTAINS_ERROR"), 1, formula.length() - 1, null);
      } catch (TokenMgrError tme) {
        throw new FormulaException(tme, ResourceStrings.getString("ID_MSG_FORMULA_CONTAINS_ERROR"), this.lexer.errorLine, this.lexer.errorColumn, null);
      } catch (Throwable t) {
        // Any other throwable keeps its own message, which may be null.
        throw new FormulaException(t, t.getMessage(), 1, formula.length() - 1, null);
      }
    } finally {
      // Runs on success and on failure alike, so the cleaner starts empty for the next compile.
      this.ptgCleaner.reset();
    }

    return result;
  }

  // Replaces each error literal found at a '#' with its counterpart name.
  private static String applyErrorValues(String formula) {
    // 35 is '#'; a formula without one is returned unchanged.
    int hashIndex = formula.indexOf(35);
    if(hashIndex < 0) {
      return formula;
    }

    char[] chars = formula.toCharArray();
    int copiedUpTo = 0;
    StringBuilder builder = null;
    // Each match appends the text before the '#' and then the default spelling, and scanning
    // resumes after the localized literal; a '#' with no match is stepped over. For example, a
    // 7-character localized literal at index 3 moves copiedUpTo to 10.
    while(hashIndex != -1) {
      // matchAt yields an index into the error tables, or -1.
      int errorIndex = ErrorTokenMatcher.matchAt(chars, hashIndex);
      if(errorIndex != -1) {
        if(builder == null) {
          builder = new StringBuilder();
        }
        builder.append(formula.substring(copiedUpTo, hashIndex));
        builder.append(FormulaErrors.defaultErrorChars[errorIndex]);
        // The skip length comes from the localized entry in errorChars, not from the default
        // spelling that was appended.
        copiedUpTo = FormulaErrors.errorChars[errorIndex].length + hashIndex;
        hashIndex = formula.indexOf(35, copiedUpTo);
        continue;
      }
      hashIndex++;
      hashIndex = formula.indexOf(35, hashIndex);
    }

    // Appends the untouched tail after the last match; with no match the input string itself is
    // returned.
    if(builder != null && copiedUpTo > 0) {
      return builder.append(formula.substring(copiedUpTo)).toString();
    }
    return formula;
  }

  // Replaces the table's keywords when they are followed by an operator or the end of the formula.
  private static String applyKeywords(String formula) {
    // Uppercasing with the English locale makes the search case-insensitive, while the indexes it
    // finds are used on the original text.
    String upper = formula.toUpperCase(Locale.ENGLISH);
    String keyword = LocalizedKeywords.localizedName();
    int found = upper.indexOf(keyword);
    if(found >= 0) {
      StringBuilder builder = new StringBuilder();
      int copiedUpTo = 0;
      while(found != -1) {
        int end = keyword.length() + found;
        // A match counts only when followed by an operator character or the end of the text;
        // otherwise the search resumes after it. For example, a 4-letter keyword found at 2 in a
        // 6-character formula has end 6, so it is replaced.
        if(end < upper.length() && !FormulaLocalizer.isOperatorChar(upper.charAt(end))) {
          found = upper.indexOf(keyword, end);
          continue;
        }
        builder.append(formula.substring(copiedUpTo, found));
        builder.append(LocalizedKeywords.englishName());
        found = upper.indexOf(keyword, end);
        // copiedUpTo marks where the next unchanged slice of the original text starts.
        copiedUpTo = end;
      }
      if(copiedUpTo > 0) {
        formula = builder.append(formula.substring(copiedUpTo)).toString();
      }
    }

    // Uppercased again because the first pass may have changed the text; the alternative keyword
    // then follows the same rule.
    upper = formula.toUpperCase(Locale.ENGLISH);
    String altKeyword = LocalizedKeywords.localizedAltName();
    int altFound = upper.indexOf(altKeyword);
    if(altFound >= 0) {
      StringBuilder builder = new StringBuilder();
      int copiedUpTo = 0;
      while(altFound != -1) {
        int end = altKeyword.length() + altFound;
        if(end < upper.length() && !FormulaLocalizer.isOperatorChar(upper.charAt(end))) {
          altFound = upper.indexOf(altKeyword, end);
          continue;
        }
        builder.append(formula.substring(copiedUpTo, altFound));
        builder.append(LocalizedKeywords.englishAltName());
        altFound = upper.indexOf(altKeyword, end);
        copiedUpTo = end;
      }
      if(copiedUpTo > 0) {
        formula = builder.append(formula.substring(copiedUpTo)).toString();
      }
    }

    return formula;
  }

  /**
   * Builds bytes for a list of areas without running the grammar. initParsers is called with empty
   * text and type 105 only to reset the builders, rebuilder and visitors; a tree is then assembled
   * by hand and passed through the token fixer, array rebuilder, reference finalizer, class setter
   * and byte writer.
   */
  public final byte[] compileConstantArray(AreaList localizedAreaList) {
    int listSheetIndex = localizedAreaList.getSheetIndex(this.workbook);
    this.initParsers("", listSheetIndex, 0, 0, this.relativeRefs, false, (byte)105);
    if(this.arrayBuilder == null) {
      this.arrayBuilder = new ArrayRangeBuilder(this.workbook);
    }

    ArrayRangeBuilder rangeBuilder = this.arrayBuilder;
    NameToken tree;
    // For an empty list the tree is null, and the later passes receive null.
    if(localizedAreaList != null && localizedAreaList.size() != 0) {
      int sheetIndex = localizedAreaList.getSheetIndex(rangeBuilder.workbook);
      // All areas share one sheet reference covering just this sheet in the local book; a new
      // entry is added to workbook.sheetRefs on each call.
      int bookIndex = rangeBuilder.workbook.sheetInfos.getLocalIndex();
      SheetRef range = new SheetRef(bookIndex, sheetIndex, sheetIndex);
      int rangeIndex = rangeBuilder.workbook.sheetRefs.add(range);
      PtgNode node = ArrayRangeBuilder.createAreaNode(rangeIndex, range, localizedAreaList.get(0));
      // Each further area is joined with the tree built so far.
      for(int i = 1; i < localizedAreaList.size(); ++i) {
        PtgNode next = ArrayRangeBuilder.createAreaNode(rangeIndex, range, localizedAreaList.get(i));
        // Areas A, B and C become op(op(A, B), C), so the first area ends up as the deepest left
        // child.
        PtgNode joined = new OperatorNode((byte)16);
        joined.addChild(node);
        joined.addChild(next);
        node = joined;
      }
      tree = new NameToken();
      tree.setRoot(node);
    } else {
      tree = null;
    }

    // Here the token fixer runs before the rebuilder, the reverse of the order in
    // compileFormulaFull.
    this.tokenFixer.fix(tree);
    if(this.treeRebuilder != null) {
      this.treeRebuilder.visit(tree);
    }

    this.refFinalizer.finish(tree);
    this.classSetter.apply(tree);
    this.outputBuilder.visit(tree);
    return this.outputBuilder.toBytes();
  }

 /**
  * Holds the English and local number formats and rewrites separators between them. The four state
  * objects are identity markers compared with ==: neutral, inside a name, inside a number, and the
  * marker pushed for a parenthesis that follows a name.
  */
 private static final class FormulaLocalizer {
    private final Object neutralState = new Object();
    private final Object nameState = new Object();
    private final Object numberState = new Object();
    private final Object parenState = new Object();
    /**
     * Set to false when the locale's language is English, in which case compileFormulaFull does no
     * text conversion.
     */
    boolean needsConversion = true;
    LocaleFormat englishFormat;
    LocaleFormat localFormat;

    public FormulaLocalizer(Locale locale) {
      if(locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
        this.needsConversion = false;
      }

      this.englishFormat = new LocaleFormat(Locale.ENGLISH);
      this.localFormat = new LocaleFormat(locale);
    }

    /**
     * Walks the characters once with a small state machine and rewrites them in place, returning
     * the same array. Letters start a name, digits start a number unless a name is open (so A1
     * stays a name), and operators reset to neutral. For example, with a local decimal ',' and an
     * English '.', SUM(1,5;2) becomes SUM(1.5,2).
     */
    char[] convertSeparators(char[] chars, LocaleFormat fromFormat, LocaleFormat toFormat) throws Exception {
      char fromDecimal = fromFormat.decimalSeparator;
      char fromArg = fromFormat.argSeparator;
      char fromUnion = fromFormat.unionSeparator;
      char toArg = toFormat.argSeparator;
      char toDecimal = toFormat.decimalSeparator;
      char toUnion = toFormat.unionSeparator;
      Stack parenContexts = new Stack();
      Object currentState = this.neutralState;

      for(int i = 0; i < chars.length; ++i) {
        char ch = chars[i];
        // A string literal is skipped whole, and i lands on its closing quote.
        if(ch == 34) {
          i = skipStringLiteral(chars, i);
        } else if(ch == 40) {
          // A '(' right after a name opens a call, so argument separators inside it get converted;
          // any other '(' pushes the neutral marker.
          if(currentState == this.nameState) {
            parenContexts.push(this.parenState);
          } else {
            parenContexts.push(this.neutralState);
          }

          currentState = this.neutralState;
        } else if(ch == 41) {
          // An unmatched ')' pops an empty stack and raises EmptyStackException, which
          // compileFormulaFull turns into a FormulaException.
          parenContexts.pop();
          currentState = this.neutralState;
        } else if(ch == 123) {
          // Array constants are converted separately, and i lands on their '}'.
          i = this.convertArrayBraces(chars, i, fromFormat, toFormat);
        } else if(currentState == this.numberState && ch == fromDecimal) {
          chars[i] = toDecimal;
        } else if(ch == 59) {
          chars[i] = 44;
          currentState = this.neutralState;
        } else if((currentState != this.numberState || ch != 69) && ch != 101) {
          if(ch == fromArg && parenContexts.size() > 0 && parenContexts.peek() == this.parenState) {
            chars[i] = toArg;
            currentState = this.neutralState;
          } else if(currentState == this.nameState && ch == fromUnion) {
            chars[i] = toUnion;
            currentState = this.neutralState;
          } else if(this.isOperatorChar(ch)) {
            currentState = this.neutralState;
          } else if(Character.isDigit(ch)) {
            if(currentState != this.nameState && currentState != this.numberState) {
              currentState = this.numberState;
            }
          } else {
            // Any other character directly after a digit run is rejected, and compileFormulaFull
            // reports it as a formula error.
            if(currentState == this.numberState) {
              throw new Exception();
            }

            currentState = this.nameState;
          }
        }
      }

      return chars;
    }

    /**
     * Converts separators inside one array constant that starts at '{' and returns the index of
     * the matching '}', so the caller continues after it; without a '}' it returns the last index
     * and ends the caller's loop. The decimal check comes before the column check, so the decimal
     * reading wins if both are the same character.
     */
    private int convertArrayBraces(char[] chars, int startIdx, LocaleFormat fromFormat, LocaleFormat toFormat) throws Exception {
      char fromDecimal = fromFormat.decimalSeparator;
      char fromCol = fromFormat.arrayColSeparator;
      char fromRow = fromFormat.arrayRowSeparator;
      char toRow = toFormat.arrayRowSeparator;
      char toCol = toFormat.arrayColSeparator;
      char toDecimal = toFormat.decimalSeparator;

      for(int i = startIdx; i < chars.length - 1; ++i) {
        char ch = chars[i];
        if(ch == 125) {
          return i;
        }

        if(ch == 34) {
          i = skipStringLiteral(chars, i);
        } else if(ch == fromDecimal) {
          // A decimal separator must sit inside a number bounded by separators, braces or operators.
          boolean validContext = true;

          int j;
          // Scans back to the nearest column separator, '{' or operator, and forward to the
          // nearest column separator, '}' or operator; only digits and spaces may lie between. For
          // example, with decimal ',' the text {12,5} passes, while {A,5} throws.
          for(j = i - 1; j >= 0; --j) {
            ch = chars[j];
            if(ch != fromCol && ch != 123 && !this.isOperatorChar(ch)) {
              if(!Character.isDigit(ch) && ch != 32) {
                validContext = false;
                break;
              }
            } else {
              break;
            }
          }

          if(validContext) {
            for(j = i + 1; j < chars.length; ++j) {
              ch = chars[j];
              if(ch == fromCol || ch == 125 || this.isOperatorChar(ch)) {
                break;
              }

              if(!Character.isDigit(ch) && ch != 32) {
                validContext = false;
                break;
              }
            }
          }

          if(!validContext) {
            throw new Exception();
          }

          chars[i] = toDecimal;
        } else if(ch == fromCol) {
          chars[i] = toCol;
        } else if(ch == fromRow) {
          chars[i] = toRow;
        }
      }

      return chars.length - 1;
    }

    /**
     * Returns the index of the closing quote, treating a doubled quote as an escaped one; with no
     * closing quote it returns the last index, which also covers a closing quote in the last
     * position.
     */
    private static int skipStringLiteral(char[] chars, int startIndex) {
      for(int i = startIndex + 1; i < chars.length - 1; ++i) {
        if(chars[i] == 34) {
          if(chars[i + 1] == 34) {
            ++i;
          } else {
            return i;
          }
        }
      }

      return chars.length - 1;
    }

    /**
     * Space and + ; & , - * / % ^ = ( ) : > < count as operators; they end names and numbers in
     * the state machine and bound keyword matches.
     */
    static boolean isOperatorChar(char ch) {
      return ch == 32 || ch == 43 || ch == 59 || ch == 38 || ch == 44 || ch == 45 || ch == 42 || ch == 47 || ch == 37 || ch == 94 || ch == 61 || ch == 40 || ch == 41 || ch == 58 || ch == 62 || ch == 60;
    }
  }
}
