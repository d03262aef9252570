/*
 * Sorts a double array into ascending order in place with a recursive quicksort that partitions
 * around the middle element and recurses on each side; both methods return the array they were
 * given.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

/**
 * quicksort routines for double arrays
 */
public final class ArraySorter {
    
    /**
     * sorts an array in ascending order, in place
     * 
     * @param array double array to sort 
     * @return the sorted array
     */
    public static final synchronized double[] sort(double[] array) {
        // Arrays of length 0 or 1 are already sorted and are returned unchanged.
        if ( 0 < (array.length - 1)) {
            return quickSort(array, 0, array.length - 1);
        }
        return array;
    }
    
   
    private static final synchronized double[] quickSort(double[] array, int low, int high) {
        int n = high - low;
        if (n > 0) {
            int i = low;
            int j = high;
            double temp;
            // Addition binds tighter than >>>, so this is (low + high) >>> 1, the midpoint; the
            // unsigned shift keeps it non-negative even if the sum overflows int.
            double pivot = array[low + high >>> 1];
            
            do {
                while (i < high && array[i] < pivot)
                    i++;
                while (j > low && array[j] > pivot)
                    j--;
                if (i <= j) {
                    temp = array[i];
                    array[i] = array[j];
                    array[j] = temp;
                    i++;
                    j--;
                }
            } while (i <= j);
            
            if (low < j)
                array = quickSort(array, low, j);
            if (i < high)
                array = quickSort(array, i, high);
        }
        return array;
    }

    
}
