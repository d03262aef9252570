/*
 * Supplies the array arithmetic behind the least-squares statistical functions. solveLeastSquares
 * reads FormulaSource series through sumOfSeries and productOfSeries, fills an augmented matrix of
 * normal equations and hands it to gaussianSolve, which eliminates and back-substitutes. The other
 * static helpers convert between Object matrices, double arrays and RangeValue, classify a
 * matrix's shape, take logarithms of a range and build a 1..n sequence; no state is kept between
 * calls.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.InputStreamReader2;

import java.lang.reflect.Array;

public final class MatrixHelper {
    
    public static double[][] toDoubleMatrix( Object[][] matrix ) {
        
        int rowCount = matrix.length;
        double[][] newimatrix = (double[][])Array.newInstance(
                double.class, new int[]{ rowCount, matrix[0].length } );
        
        for( int i = 0; i < rowCount; i++ ) {
            newimatrix[i] = InputStreamReader2.toDoubleArray( matrix[i] );
            if( newimatrix[i] == null || newimatrix[i].length != matrix[i].length ) {
                return null;
            }
        }
        return newimatrix;
    }
    
    
    
    /**
     * classifies the shape of the given matrix<br>
     * 0 : single column<br>
     * 1 : single row<br>
     * 2 : square<br>
     * 3 : rectangle
     */
    public static int classifyShape( Object[][] matrix ) {
        int colSize = matrix[0].length;
        int rowSize = matrix.length;
        
        // A 1×1 matrix is tested first and counts as square (2), not as a single column; e.g. 4×1
        // gives 0, 1×4 gives 1, 3×3 gives 2 and 2×3 gives 3.
        if( colSize == 1 ) {
            if( rowSize == 1 ) {
                return 2;
            }
            
            return 0;
        }

        if( rowSize == 1 ) {
            return 1;
        }
        
        if( colSize == rowSize ) {
            return 2;
        }
        
        return 3;
    }
    
    /**
     * Same codes as the Object[][] overload, read from the range's own row and column counts.
     */
    public static int classifyShape( RangeValue vector ) {
        int colCount = vector.getColumnCount();
        int rowCount = vector.getRowCount();
        if( colCount == 1 ) {
            if( rowCount == 1 ) {
                return 2;
            }
            return 0;
        }

        if( rowCount == 1 ) {
            return 1;
        }
        
        if( colCount == rowCount ) {
            return 2;
        }
        
        return 3;
    }
    
    /**
     * builds the normal equations for least-squares fitting and solves them
     * 
     * @param sources an array of sources
     * @param containLastCoordinates whether the first row holds the sums and the count
     * @return solution of the equations
     * @throws FunctionException
     */
    public static double[] solveLeastSquares( FormulaSource[] sources, boolean containLastCoordinates ) throws FunctionException {
        // Without the flag the last source is the right-hand side: for n sources there are n-1
        // rows and entry (i, j) is Σ(s_i·s_j), so the last column holds Σ(s_i·y). With the flag
        // every source is a row source and row 0 adds sums and the count for an intercept. Example
        // with sources (x, y) and the flag: rows [Σx, count, Σy] and [Σx², Σx, Σxy], the normal
        // equations of y = a·x + b, solved as [a, b].
        int vectorsCount = sources.length;
        vectorsCount = (!containLastCoordinates) ? vectorsCount-1 : vectorsCount;
        
        double[][] lmatrix= (double[][])Array.newInstance(double.class, 
                    new int[]{ vectorsCount, vectorsCount+1 } );
      
        int i = 0;
        int j = 0;
        int in = 0;
       
        if( containLastCoordinates ) {
            i = 1;
            for( j = 0; j < lmatrix[0].length; j++ ) {
                // In row 0 the column before the last gets the count of the first source; every
                // other column takes the sum of the next source in order, so the last column gets
                // the sum of the last source.
                if( j == lmatrix[0].length-2 ) {
                    lmatrix[0][j] = sources[0].size();
                } else {
                    lmatrix[0][j] = sumOfSeries( sources[in++] );
                }
            }
        }
     
        int ycount = 0;
        for( ; i < lmatrix.length; i++ ) {
            ycount = 0;
            for( j = 0; j < lmatrix[0].length; j++ ) {

                // Later rows copy the sum of their own source into the intercept column; ycount
                // advances only in the other branch, so the last column pairs with the last
                // source.
                if( j == lmatrix[0].length-2 && containLastCoordinates ) {
                    lmatrix[i][j] = lmatrix[0][i-1];
                } else {
                    if( containLastCoordinates ) {
                        lmatrix[i][j] = MatrixHelper.sum(
                            MatrixHelper.productOfSeries( sources[i-1], sources[ycount++] ) );
                    }else {
                        lmatrix[i][j] = MatrixHelper.sum(
                                MatrixHelper.productOfSeries( sources[i], sources[ycount++] ) );
                    }
                }
                
            }
        }
        
        return gaussianSolve(lmatrix);
    }
   
    /**
     * Gaussian elimination algorithm
     * @param simultaneousEquations augmented matrix, modified in place
     * @return values of the variables
     */
    public static double[] gaussianSolve(double[][] simultaneousEquations) {

        // For n rows, MAX_COL is n+1 and SOL (= n) indexes the right-hand-side column, so each row
        // needs at least n+1 entries.
        final int MAX         = simultaneousEquations.length;
        final int MAX_COL     = MAX + 1;
        final int SOL         = MAX_COL - 1;
        
        // Forward elimination without row exchanges: each lower row loses its multiple of row i so
        // column i becomes zero. A zero diagonal entry is not swapped out, so the division yields
        // Infinity or NaN rather than an exception.
        for(int i = 0; i < MAX-1; i++) {
            for(int j = i+1; j < MAX; j++) {
                // Both factors are read before the inner loop because that loop, starting at k =
                // i, overwrites simultaneousEquations[j][i] first.
                double m = simultaneousEquations[j][i];
                double mm = simultaneousEquations[i][i];
                for(int k = i; k < MAX_COL; k++) {
                    // reduction row
                    simultaneousEquations[j][k] = simultaneousEquations[j][k] - ((simultaneousEquations[i][k] * m)/mm);
                }
            }
        }

        // values of variable
        double[] variableVector = new double[MAX];
        double sum;
        
        // Back substitution from the last row up, using values already solved to the right.
        // Example: [[2,1,5],[4,3,11]] reduces to [[2,1,5],[0,1,1]], giving x1 = 1, then x0 = (5 -
        // 1)/2 = 2.
        for(int i = MAX-1; i >= 0; i--) {
            sum = 0d;
            for(int j = MAX-1; j > i; j--) {
                sum += (simultaneousEquations[i][j] *  variableVector[j]);
            }
            
            variableVector[i] = (simultaneousEquations[i][SOL] - sum) / simultaneousEquations[i][i];
        }
        
        return variableVector;
    } 

    /**
     * Copies one column from the first rowCount rows; rowCount must not exceed the row count and
     * every row must reach columnIndex.
     */
    public static Object[] getColumn( Object[][] matrix, int columnIndex, int rowCount ) {
        
        Object[] vector = new Object[rowCount];
        for( int row = 0; row < rowCount; row++ ) {
            vector[row] = matrix[row][columnIndex];
        }
        
        return vector;
    }
    
    /**
     * packs the given row vector into a column matrix
     * 
     * @param vector object array
     * @return column matrix
     */
    public static Object[][] toColumnMatrix( Object[] vector ) {
        // Yields a vector.length × 1 matrix, so {a, b} becomes {{a}, {b}}.
        Object[][] matrix = (Object[][])Array.newInstance(Object.class, 
                    new int[]{ vector.length, 1 } );
        
        for( int i = 0; i < vector.length; i++ ) {
            matrix[i][0] = vector[i];
        }
        
        return matrix;
    }

    /**
     * multiply two double arrays element wise
     */
    public static double[] multiplyElementwise( double[] array1, double[] array2 ) {
        // The result takes array1's length; array2 must be at least that long.
        double[] result = new double[array1.length];

        for( int i = 0; i < array1.length; i++ ) {
            result[i] = array1[i] * array2[i];
        }

        return result;
    }

    public static double sum( double[] array ) {
        double sum = 0;

        for( int i=0; i < array.length; i++ ) {
            sum += (double)array[i];
        }

        return sum;
    }

    /**
     * multiply two iterable source
     * 
     * @param source1 first iterable series
     * @param source2 second iterable series
     * @return array of products
     * @throws FunctionException
     */
    private static double[] productOfSeries( FormulaSource source1, 
            FormulaSource source2 ) throws FunctionException {
        // Pairs the series position by position, sized by source1; the second cursor's hasNext is
        // called each round so both advance in step. A SkipException from either becomes error
        // code 2.
        double[] result = new double[source1.size()];
        FormulaSource.ValueCursor it1 = source1.iterator();
        FormulaSource.ValueCursor it2 = source2.iterator();
        
        int count = 0;
        try {
            while( it1.hasNext() ) {
                it2.hasNext();
                result[count++] = it1.nextNumber() * it2.nextNumber();
            }
        } catch( SkipException ex ) {
            throw new FunctionException( (byte) 2 );
        }
        
        return result;
    }
    
    /**
     * sum up iterable source
     * @param source iterable series
     * @return sum
     * @throws FunctionException
     */
    static double sumOfSeries( FormulaSource source ) throws FunctionException {
        // A SkipException while reading becomes error code 2; an empty series sums to 0.0.
        FormulaSource.ValueCursor it = source.iterator();
       
        double xbar = 0.0;
        
        try {
            while( it.hasNext() ) {
                xbar += it.nextNumber();
            }
        } catch( SkipException ex ) {
            throw new FunctionException( (byte) 2 );
        }
        
        return xbar;
    }

    /**
     * transforms range into natural logarithm
     * @param range range to transform
     * @return transformed RangeValue
     * @throws FunctionException
     */
    static RangeValue logTransform( RangeValue range, int columnCount ) throws FunctionException {
        
        int rowCount = range.getRowCount();
        int colCount = range.getColumnCount();
        Object[][] matrix = (Object[][])Array.newInstance(Object.class, new int[]{ rowCount, colCount } );
        for( int row = 0; row < rowCount; row++ ) {
            for( int col = 0; col < colCount; col++ ) {
                // Math.log gives -Infinity for 0 and NaN for negatives, and these are stored as
                // they are.
                matrix[row][col] = new Double( Math.log( range.getNumber( row, col ) ) );
            }
        }
        
        RangeValue logRange = new RangeValue( matrix );
        // The new range takes over the source range's numberConverter, formatter and filter.
        logRange.numberConverter = range.numberConverter;
        logRange.formatter = range.formatter;
        logRange.filter = range.filter;
        
        return logRange;
    }

    public static RangeValue toArrayValue(Workbook workbook, int ctxSheetIndex, Object object) throws FunctionException {
        RangeValue rangeValue = null;
        
        // A RangeValue passes through, an Object[][] is wrapped, and a CellArea is resolved
        // against the workbook at ctxSheetIndex; anything else, or a resolved value of neither
        // form, gives error code 2.
        if( object instanceof RangeValue ) {
            rangeValue = (RangeValue)object;
        } else if( object instanceof Object[][] ) {
            rangeValue = new RangeValue( (Object[][])object );
        } else if( object instanceof CellArea ) {
            
            // An ErrorRange is rejected with error code 3 before any resolution is tried.
            if( object instanceof ErrorRange ) {
                throw new FunctionException( (byte) 3 );
            }
            
            Object value = ValueResolver.resolveArea( workbook, ctxSheetIndex, (CellArea)object );
            if( value instanceof RangeValue ) {
                rangeValue = (RangeValue)value;
            } else if( value instanceof Object[][] ) {
                rangeValue = new RangeValue( (Object[][])value );
            } else {
                throw new FunctionException( (byte) 2 );
            }
        } else {
            throw new FunctionException( (byte) 2 );
        }
        
        return rangeValue;
    }

    /**
     * count elements of a range value
     * 
     * @param xRange range to count
     * @return element count
     */
    public static int countElements( RangeValue xRange ) {
        
        // Each branch equals rows × columns: a 1×5 row gives 5, a 5×1 column 5, a 3×4 matrix 12.
        int count = 0;
        if( xRange.getRowCount() == 1 ) {
            count = xRange.getColumnCount();
        } else if( xRange.getColumnCount() == 1 ) {
            count = xRange.getRowCount();
        } else {
            // matrix
            count = xRange.getRowCount() * xRange.getColumnCount();
        }
        
        return count;
    }

    /**
     * generates range value of row vector including 1 to x
     * 
     * @param xCount maximum x value
     * @return RangeValue
     */
    public static RangeValue sequence( int xCount ) {
        // Builds a 1×xCount row from 1.0 up; e.g. 3 gives {{1.0, 2.0, 3.0}} and 0 gives an empty
        // row.
        Double[] xArray = new Double[xCount];
        for( int i = 0; i < xCount; i++ ) {
            xArray[i] = Double.valueOf( i+1 );
        }
        
        return new RangeValue( new Object[][]{xArray} );
    }
}
