/*
 * Maps function indexes to names and back, and builds one FunctionInfo per index the first time it
 * is asked for. The static block fills NAMES and INDEXES from "index name" strings and gives the
 * add-in names consecutive indexes from ADDIN_BASE. getInfo loads the function class by
 * reflection, trying each version and category package in turn, and caches the entry even when no
 * class was found, so each name is searched for only once. getFunction returns the cached
 * instance, so every formula that uses an index shares one function object.
 */
package com.tf.spreadsheet.doc.func;

import java.util.HashMap;
import java.util.Locale;

/**
 * The built-in function table: names by their file index (indexes below 255 are the built-in
 * functions of the binary format; the add-in functions of later versions follow from 400 on),
 * and the function class of each name. A class is found by its name under
 * func/&lt;version&gt;/&lt;category&gt;/ and made once; a name without a class has no function
 * (the evaluator gives #NAME? for it).
 */
public final class FunctionTable {
   /** first index given to the add-in functions, which the binary format names by text */
   public static final int ADDIN_BASE = 400;

   /**
    * Sixteen slots past ADDIN_BASE hold the add-in names; thirteen are filled, and a put past the
    * end throws ArrayIndexOutOfBoundsException while the class is being initialised.
    */
   private static final String[] NAMES = new String[ADDIN_BASE + 16];
   /**
    * Keys are the upper-case names as written in the tables below; getIndex upper-cases its
    * argument to match them.
    */
   private static final HashMap<String, Integer> INDEXES = new HashMap<String, Integer>();
   /**
    * Read and written only inside the synchronized getInfo.
    */
   private static final HashMap<Integer, FunctionInfo> INFOS = new HashMap<Integer, FunctionInfo>();

   /**
    * Writes both directions of the mapping; a repeated name would point INDEXES at the later index
    * while the earlier NAMES slot keeps the name.
    */
   private static void put(int index, String name) {
      NAMES[index] = name;
      INDEXES.put(name, index);
   }

   static {
      // Each entry is "index name", split at the first space. Numbers left out, such as 53 to 55,
      // stay null in NAMES, and getName reports them as unknown.
      String[] builtin = {
         "0 COUNT", "1 IF", "2 ISNA", "3 ISERROR", "4 SUM", "5 AVERAGE", "6 MIN", "7 MAX", "8 ROW", "9 COLUMN",
         "10 NA", "11 NPV", "12 STDEV", "13 DOLLAR", "14 FIXED", "15 SIN", "16 COS", "17 TAN", "18 ATAN", "19 PI",
         "20 SQRT", "21 EXP", "22 LN", "23 LOG10", "24 ABS", "25 INT", "26 SIGN", "27 ROUND", "28 LOOKUP",
         "29 INDEX", "30 REPT", "31 MID", "32 LEN", "33 VALUE", "34 TRUE", "35 FALSE", "36 AND", "37 OR",
         "38 NOT", "39 MOD", "40 DCOUNT", "41 DSUM", "42 DAVERAGE", "43 DMIN", "44 DMAX", "45 DSTDEV", "46 VAR",
         "47 DVAR", "48 TEXT", "49 LINEST", "50 TREND", "51 LOGEST", "52 GROWTH", "56 PV", "57 FV", "58 NPER",
         "59 PMT", "60 RATE", "61 MIRR", "62 IRR", "63 RAND", "64 MATCH", "65 DATE", "66 TIME", "67 DAY",
         "68 MONTH", "69 YEAR", "70 WEEKDAY", "71 HOUR", "72 MINUTE", "73 SECOND", "74 NOW", "75 AREAS",
         "76 ROWS", "77 COLUMNS", "78 OFFSET", "82 SEARCH", "83 TRANSPOSE", "86 TYPE", "97 ATAN2", "98 ASIN",
         "99 ACOS", "100 CHOOSE", "101 HLOOKUP", "102 VLOOKUP", "105 ISREF", "109 LOG", "111 CHAR", "112 LOWER",
         "113 UPPER", "114 PROPER", "115 LEFT", "116 RIGHT", "117 EXACT", "118 TRIM", "119 REPLACE",
         "120 SUBSTITUTE", "121 CODE", "124 FIND", "125 CELL", "126 ISERR", "127 ISTEXT", "128 ISNUMBER",
         "129 ISBLANK", "130 T", "131 N", "140 DATEVALUE", "141 TIMEVALUE", "142 SLN", "143 SYD", "144 DDB",
         "148 INDIRECT", "162 CLEAN", "163 MDETERM", "164 MINVERSE", "165 MMULT", "167 IPMT", "168 PPMT",
         "169 COUNTA", "183 PRODUCT", "184 FACT", "189 DPRODUCT", "190 ISNONTEXT", "193 STDEVP", "194 VARP",
         "195 DSTDEVP", "196 DVARP", "197 TRUNC", "198 ISLOGICAL", "199 DCOUNTA", "212 ROUNDUP", "213 ROUNDDOWN",
         "216 RANK", "219 ADDRESS", "220 DAYS360", "221 TODAY", "222 VDB", "227 MEDIAN", "228 SUMPRODUCT",
         "229 SINH", "230 COSH", "231 TANH", "232 ASINH", "233 ACOSH", "234 ATANH", "235 DGET", "244 INFO",
         "247 DB", "252 FREQUENCY", "261 ERROR.TYPE", "269 AVEDEV", "270 BETADIST", "271 GAMMALN",
         "272 BETAINV", "273 BINOMDIST", "274 CHIDIST", "275 CHIINV", "276 COMBIN", "277 CONFIDENCE",
         "278 CRITBINOM", "279 EVEN", "280 EXPONDIST", "281 FDIST", "282 FINV", "283 FISHER", "284 FISHERINV",
         "285 FLOOR", "286 GAMMADIST", "287 GAMMAINV", "288 CEILING", "289 HYPGEOMDIST", "290 LOGNORMDIST",
         "291 LOGINV", "292 NEGBINOMDIST", "293 NORMDIST", "294 NORMSDIST", "295 NORMINV", "296 NORMSINV",
         "297 STANDARDIZE", "298 ODD", "299 PERMUT", "300 POISSON", "301 TDIST", "302 WEIBULL", "303 SUMXMY2",
         "304 SUMX2MY2", "305 SUMX2PY2", "306 CHITEST", "307 CORREL", "308 COVAR", "309 FORECAST", "310 FTEST",
         "311 INTERCEPT", "312 PEARSON", "313 RSQ", "314 STEYX", "315 SLOPE", "316 TTEST", "317 PROB",
         "318 DEVSQ", "319 GEOMEAN", "320 HARMEAN", "321 SUMSQ", "322 KURT", "323 SKEW", "324 ZTEST",
         "325 LARGE", "326 SMALL", "327 QUARTILE", "328 PERCENTILE", "329 PERCENTRANK", "330 MODE",
         "331 TRIMMEAN", "332 TINV", "336 CONCATENATE", "337 POWER", "342 RADIANS", "343 DEGREES",
         "344 SUBTOTAL", "345 SUMIF", "346 COUNTIF", "347 COUNTBLANK", "350 ISPMT", "351 DATEDIF",
         "354 ROMAN", "358 GETPIVOTDATA", "359 HYPERLINK", "361 AVERAGEA", "362 MAXA", "363 MINA",
         "364 STDEVPA", "365 VARPA", "366 STDEVA", "367 VARA",
      };
      for (String e : builtin) {
         int sp = e.indexOf(' ');
         // For example "261 ERROR.TYPE" stores NAMES[261] = "ERROR.TYPE" and maps "ERROR.TYPE" to
         // 261.
         put(Integer.parseInt(e.substring(0, sp)), e.substring(sp + 1));
      }
      String[] addins = {"IFERROR", "SUMIFS", "GCD", "LCM", "MROUND", "QUOTIENT", "MULTINOMIAL", "SERIESSUM",
                         "SQRTPI", "RANDBETWEEN", "ISEVEN", "ISODD", "CURRENCY"};
      for (int i = 0; i < addins.length; i++) {
         put(ADDIN_BASE + i, addins[i]);
      }
   }

   private FunctionTable() {
   }

   /** The function name of an index, or null for an unknown index. */
   public static String getName(int index) {
      return index >= 0 && index < NAMES.length ? NAMES[index] : null;
   }

   /** The index of a function name (any case), or -1. */
   public static int getIndex(String name) {
      // Locale.ROOT keeps the upper-casing independent of the default locale, where some languages
      // map i to a different capital.
      Integer i = INDEXES.get(name.toUpperCase(Locale.ROOT));
      return i == null ? -1 : i.intValue();
   }

   /** The function of an index, or null when the table names it but no class computes it. */
   public static AbstractFunction getFunction(int index) {
      FunctionInfo info = getInfo(index);
      // Null both for an unknown index and for a name whose class was not found.
      return info == null ? null : info.function;
   }

   /** The entry of an index, made when first asked; null for an unknown index. */
   public static synchronized FunctionInfo getInfo(int index) {
      String name = getName(index);
      if (name == null) {
         return null;
      }
      FunctionInfo info = INFOS.get(index);
      if (info == null) {
         AbstractFunction f = load(name);
         // Built-in indexes get group 0 and add-in indexes group 2.
         byte group = (byte) (index < ADDIN_BASE ? 0 : 2);
         // With no class the entry still has defaults: result type 0, no volatility, minimum 0
         // arguments and AbstractFunction.MAX_ARG_COUNT as the maximum.
         info = new FunctionInfo(group, (byte) 0, null, name, (byte) (f == null ? 0 : f.getResultType()),
                                 (short) index, false, f != null && f.isVolatile(),
                                 f == null ? 0 : f.getMinArgs(), f == null ? AbstractFunction.MAX_ARG_COUNT : f.getMaxArgs());
         info.function = f;
         INFOS.put(index, info);
      }
      return info;
   }

   /** Finds the class NAME (a dot read as '_': ERROR_TYPE) in func.&lt;version&gt;.&lt;category&gt; and makes it. */
   private static AbstractFunction load(String name) {
      // A dot can't appear in a Java class name, so ERROR.TYPE is looked up as ERROR_TYPE.
      name = name.replace('.', '_');
      String pkg = FunctionTable.class.getPackage().getName();
      // Versions are the outer loop and categories the inner one, so the first package in that
      // order that holds the name wins.
      for (String version : FunctionInfo.versions) {
         for (String category : FunctionInfo.categories) {
            try {
               Class<?> c = Class.forName(pkg + "." + version + "." + category + "." + name);
               // A class by that name that isn't an AbstractFunction is passed over and the search
               // goes on.
               if (AbstractFunction.class.isAssignableFrom(c)) {
                  return (AbstractFunction) c.getDeclaredConstructor().newInstance();
               }
            } catch (ClassNotFoundException e) {
               // not in this folder
            } catch (ReflectiveOperationException e) {
               // A class that was found but can't be built this way, for example one with no
               // accessible no-argument constructor, ends the search with null instead of trying
               // the remaining packages.
               return null;
            }
         }
      }
      return null;
   }
}
