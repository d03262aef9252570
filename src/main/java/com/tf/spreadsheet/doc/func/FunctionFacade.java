/*
 * Single entry point to the function engine behind IFunction. getInstance hands out one facade,
 * built on first use. Each interface method passes its arguments unchanged to a static method of
 * the matching function class and returns that method's result. The facade holds no state beyond
 * the instance, and a FunctionException from a delegate passes straight through to the caller.
 */
package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.dex.IFunction;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.func.basic.statistical.STDEV;
import com.tf.spreadsheet.doc.func.basic.statistical.TREND;
import com.tf.spreadsheet.doc.func.basic.statistical.VAR;
import com.tf.spreadsheet.doc.func.extended.date.WORKDAY;
import com.tf.spreadsheet.doc.func.standard.math.PRODUCT;
import com.tf.spreadsheet.doc.func.standard.statistical.GROWTH;
import com.tf.spreadsheet.doc.func.standard.statistical.LINEST;
import com.tf.spreadsheet.doc.func.standard.statistical.STDEVP;
import com.tf.spreadsheet.doc.func.standard.statistical.VARP;

/**
 * Function Facade. 함수 엔진에 대한 단일 진입점입니다.
 */
public class FunctionFacade implements IFunction {
   /** facade의 유일한 인스턴스를 포함합니다 */
   private static IFunction s_instance;

   /**
    * 싱글톤이므로 외부에서 인스턴스를 생성할 수 없습니다.
    */
   private FunctionFacade() {
   }

   /**
    * 응용 프로그램내에서 함수 파사드의 유일한 인스턴스을 가져옵니다
    *
    * @return 함수 파사드 인스턴스
    */
   public static IFunction getInstance() {
      // Creation happens under the class lock, so concurrent first calls still build only one
      // facade.
      synchronized (FunctionFacade.class) {
         if (s_instance == null) {
            s_instance = new FunctionFacade();
         }
      }

      return s_instance;
   }

   /////////////////////////////////////////////////////////////////////
   /// IFUNCTION METHODS                                             ///
   ///////////////////////////////////////////////////////////////////// 

   public Object[][] GROWTH_growth(RangeValue dy, RangeValue dx,
                                    RangeValue dnx, boolean isExponential)
   throws FunctionException {
      return GROWTH.a(dy, dx, dnx, isExponential);
   }

   /**
    * Unlike the other LINEST forwarders, this one declares no FunctionException.
    */
   public Double[][] LINEST_createColumnVector(int length) 
   {
      return LINEST.c(length);
   }
   public Object[][] LINEST_linest(RangeValue dy, RangeValue dx,
                                    boolean hasY_Intercept, boolean isStatistic)
   throws FunctionException {
      return LINEST.a(dy, dx, hasY_Intercept, isStatistic);
   }
  
   public Object[] LINEST_dbl2DToDbl2DObjects(Object[] objects)
   throws FunctionException {
      return LINEST.b(objects);
   }

   /**
    * PRODUCT, STDEV, STDEVP, VAR and VARP all share this shape here: one double array in, one
    * double out.
    */
   public double PRODUCT_product(double[] darray)
   throws FunctionException {
      return PRODUCT.a(darray);
   }
   public double STDEV_stdev(double[] darray)
   throws FunctionException {
      return STDEV.a(darray);
   }
   public double STDEVP_stdevp(double[] darray)
   throws FunctionException {
      return STDEVP.a(darray);
   }

   
   /**
    * The range-based overload of TREND_trend; the overload further down takes an Object array and
    * forwards to a different TREND method.
    */
   public Object[][] TREND_trend(RangeValue dy, RangeValue dx, RangeValue dnx,
                                 boolean x)
   throws FunctionException {
      return TREND.a(dy, dx, dnx, x);
   }

   /**
    * TREND_preProcessing and the array overload of TREND_trend each forward to their own TREND
    * method, and this class enforces no call order between them.
    */
   public Object[] TREND_preProcessing(Object[] objects)
   throws FunctionException {
      return TREND.c(objects);
   }

   public double[][] TREND_trend(Object[] darray)
   throws FunctionException {
      return TREND.b(darray);
   }
   public double VAR_var(double[] darray)
   throws FunctionException {
      return VAR.a(darray);
   }
   public double VARP_varp(double[] darray)
   throws FunctionException {
      return VARP.a(darray);
   }
   /**
    * The 1904 flag, start date, lead day count and holiday array are passed to WORKDAY unchanged.
    */
   public double WORKDAY_workday(boolean bDate1904, double startDate, long leadday, double[] holidayArray)
   throws FunctionException {
      return WORKDAY.a(bDate1904, startDate, leadday, holidayArray);
   }
}
