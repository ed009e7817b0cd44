/*
 * Static helpers that reduce a list of numbers to its minimum, maximum or sum as a double. Each
 * returns NaN for a null or empty list, and also when any element cannot be read, because every
 * failure inside the loop is caught and turned into NaN.
 */
package com.ralnoro.ep.sascoder.task;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CTMMathUtil
{
    // static methods
    public static double getMin(ArrayList<Number> valueList)
    {
        try
        {
            // NaN means no element has been seen yet, so the first element seeds the result and an
            // empty or null list returns NaN unchanged.
            double returnVal = Double.NaN;   // missing?
            if (valueList != null)
            {
                for (int i=0;i<valueList.size();i++)
                {
                    double workVal = valueList.get(i).doubleValue();
                    if (Double.isNaN(returnVal)) returnVal = workVal;
                    else
                        if (workVal < returnVal) returnVal = workVal;
                }
            }
            return returnVal;
        }
        catch(Exception e)
        {
            // A null element throws inside the loop and ends here, so one unreadable entry makes
            // the whole minimum NaN.
            return Double.NaN;
        }
    }

    public static double getMax(ArrayList<Number> valueList)
    {
        try
        {
            // Same NaN seeding as getMin: the first element becomes the running maximum.
            double returnVal = Double.NaN;   // missing?
            if (valueList != null)
            {
                for (int i=0;i<valueList.size();i++)
                {
                    double workVal = valueList.get(i).doubleValue();
                    if (Double.isNaN(returnVal)) returnVal = workVal;
                    else
                        if (workVal > returnVal) returnVal = workVal;
                }
            }
            return returnVal;
        }
        catch(Exception e)
        {
            return Double.NaN;
        }
    }

    public static double getSum(ArrayList<Number> valueList)
    {
        // sum the values as BigDecimal; NaN for a null or empty list
        try
        {
            double returnVal = Double.NaN;   // missing?
            BigDecimal returnBig = null;
            if ( (valueList != null) && (valueList.size() > 0) )
            {
                for (int i=0;i<valueList.size();i++)
                {
                    double workVal = valueList.get(i).doubleValue();
                    // BigDecimal.valueOf goes through the double's shortest decimal text, so 0.1
                    // plus 0.2 sums to exactly 0.3 and converts back to 0.3 rather than
                    // 0.30000000000000004.
                    BigDecimal bworkVal = BigDecimal.valueOf(workVal);
                    if (i==0) returnBig = bworkVal;
                    else      returnBig = returnBig.add(bworkVal);
                }
            }
            // returnBig stays null only when the loop never ran, which keeps the NaN result for
            // missing input.
            if (returnBig != null) returnVal = returnBig.doubleValue(); 
            return returnVal;
        }
        catch(Exception e)
        {
            return Double.NaN;
        }
    }
} //end class
