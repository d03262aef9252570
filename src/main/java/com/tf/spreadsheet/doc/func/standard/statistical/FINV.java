/*
 * Inverts the right-tailed F distribution by searching for the x whose tail probability equals the
 * given probability, with the tail computed as in FDIST through BETADIST.incompleteBeta. inverseF
 * first widens an interval that starts at [0, 1] until the target function changes sign. It then
 * narrows that interval with Brent's method, combining inverse quadratic interpolation, secant
 * steps and bisection. Each phase is limited to 100 iterations, and running out gives error code
 * 5.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/*<detail>
<name>FINV</name>
<format>(<arg type="Double">probability</arg>, <arg type="Double">degrees of freedom 1</arg>, <arg type="Double">degrees of freedom 2</arg>)</format>
<description>This function returns the inverse of the (right-tailed) F probability distribution.</description>
</detail>*/

public class FINV extends AbstractFunction {

    private static final int[] paramTypes = { 1, 1, 1 };


    public FINV(){
        resultType = 0x01;

        flags = 0x0a;

        category = 0x01;
    }

    @Override
    public final int[] getArgTypes(){

        return paramTypes;
    }

    @Override
    protected final Object evaluate(Workbook p_book, Object params[], int newRow, int newCol,
                                             int extraFuncId, int extraCol, int extraRow,
                                             byte af, boolean async) {
        try {
            // make an argument evaluator obtained from the given book object
            ArgEvaluator ae = getArgEvaluator(p_book);

            // currently working cell
            ae.setPosition(newRow, newCol, extraFuncId);

            // process separated parameters
            double prob = ae.toDouble(params[0]);
            double deg1 = ae.toDouble(params[1]);
            double deg2 = ae.toDouble(params[2]);

            double result = inverseF(prob, deg1, deg2);

            return new Double(result);

        } catch (FunctionException fre){
            return new ErrorValue(fre.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte)2);
        }
    }

    private static double inverseF(double prob, double deg1, double deg2) throws FunctionException{

        // Probability must lie in [0, 1] and both degrees in [1, 10^10], otherwise error code 5.
        if(prob<0 || prob>1 || deg1<1 || deg1>(long)Math.pow(10, 10) || deg2<1 || deg2>(long)Math.pow(10, 10))
            throw new FunctionException((byte)5);

        long x1, x2;
        x1 = toLong(Double.valueOf(deg1));
        x2 = toLong(Double.valueOf(deg2));
        // The end points are answered directly: probability 0 returns 10^9 as a large x, and
        // probability 1 returns 0.
        if (prob == 0)        return (double)(long)Math.pow(10, 9);
        else if (prob == 1)   return 0;

        // The beta parameters are half of each whole-number degree, the same pair FDIST uses.
        double c1 = ((double)x2)*0.5d;
        double c2 = ((double)x1)*0.5d;
        double a1 = 0;
        double b1 = 1;
        double a = a1;
        double b = b1;

        // fa and fb are the tail probability minus prob at x = a and x = b; the root is where this
        // difference is zero.
        double fa = BETADIST.incompleteBeta(c1, c2, ((double)x2)/(((double)x1)*a+((double)x2)))-prob;
        double fb = BETADIST.incompleteBeta(c1, c2, ((double)x2)/(((double)x2)+((double)x1)*b))-prob;
        double p, q, r, s, tol1, xm;

        int itmax = 100;
        double eps = 3e-7;
        int iter;

        // widen the interval until it brackets the root
        for(iter=1; iter<=itmax && !(fa*fb<0.0); iter++){
            // The end with the smaller error moves outward by 1.6 times the interval width. From a
            // = 0, b = 1, moving b gives b = 1 + 1.6 = 2.6.
            if(Math.abs(fa)<Math.abs(fb)){
                a += 1.6*(a-b);
                fa = BETADIST.incompleteBeta(c1, c2, ((double)x2)/(((double)x1)*a+((double)x2)))-prob;
            }else{
                b += 1.6*(b-a);
                fb = BETADIST.incompleteBeta(c1, c2, ((double)x2)/(((double)x1)*b+((double)x2)))-prob;
            }
        }

        // No sign change within 100 expansions means no bracket, reported as error code 5.
        if(iter>itmax)
            throw new FunctionException((byte)5);

        double c = b;
        double fc = fb;
        double d = 0;
        double e = 0;

        // Brent's root finding on the bracketed interval
        for(iter=1; iter<=itmax; iter++){

            // Keeps c on the opposite side of the root from b so that [b, c] always brackets it.
            if((fb>0.0 && fc>0.0) || (fb<0.0 && fc<0.0)){
                c = a;
                fc = fa;
                d = e = b-a;
            }
            // Swaps so that b holds the point with the smaller error, which is the current best
            // estimate.
            if (Math.abs(fc)<Math.abs(fb)){
                a = b;
                b = c;
                c = a;
                fa = fb;
                fb = fc;
                fc = fa;
            }

            // The tolerance grows with |b|; at b = 2 it is 2·3e-7·2 + 5e-8 = 1.25e-6.
            tol1 = 2.0*eps*Math.abs(b)+0.5*1e-7;
            xm = 0.5*(c-b);

            // Stops when half the bracket is within tolerance or b is an exact root.
            if(Math.abs(xm)<=tol1 || fb==0.0){
                break;
            }

            if(Math.abs(e)>=tol1 && Math.abs(fa)>Math.abs(fb)){

                s = fb/fa;

                // With only two distinct points a secant step is used; otherwise inverse quadratic
                // interpolation runs through a, b and c.
                if (a==c){
                    p = 2.0*xm*s;
                    q = 1.0-s;
                }  else{
                    q = fa/fc;
                    r = fb/fc;
                    p = s*(2.0*xm*q*(q-r)-(b-a)*(r-1.0));
                    q = (q-1.0)*(r-1.0)*(s-1.0);
                }

                if(p>0){
                    q = -q;
                }
                p = Math.abs(p);

                // The interpolated step is accepted only if it stays inside the bracket and
                // shrinks faster than the step before last; otherwise bisection is used.
                if((2.0*p)<Math.min(3.0*xm*q-Math.abs(tol1*q), Math.abs(e*q))){
                    e = d;
                    d = p/q;
                } else{
                    d = xm;
                    e = d;
                }
            }else{
                d = xm;
                e = d;
            }

            a = b;
            fa = fb;
            // Steps smaller than the tolerance are raised to tol1 in the direction of c, so b
            // always moves.
            if(Math.abs(d)>tol1){
                b += d;
            }else{
                b = b+((xm>0.0)? Math.abs(tol1): -Math.abs(tol1));
            }
            fb = BETADIST.incompleteBeta(c1, c2, ((double)x2)/(((double)x2)+((double)x1)*b))-prob;
        }

        if(iter>itmax)
            throw new FunctionException((byte)5);

        // b is the x within tolerance of the root.
        return b;
    }

    @Override
    public final int getResultType(){
        return 1;
    }
}
