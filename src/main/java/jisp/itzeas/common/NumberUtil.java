/*
 * Rounds doubles to a given number of decimal places with half-even rounding.
 */
package jisp.itzeas.common;

import java.math.BigDecimal;

public class NumberUtil
{
    protected int loggerCategoryRequired()
    {
        return 0;
    }

    public static String getFormattedAmount(double pAmount, int pScale)
    {
        BigDecimal bd = null;
        // Built from the exact binary value, so 2.675 sits just below 2.675 and becomes 2.67 at
        // scale 2.
        bd = new BigDecimal(pAmount);
        bd = bd.setScale(pScale, BigDecimal.ROUND_HALF_EVEN);
        return bd.toString();
    }

    public static double getRoundedAmount(double pAmount, int pScale)
    {
        return Double.parseDouble(getFormattedAmount(pAmount, pScale));
    }
}
