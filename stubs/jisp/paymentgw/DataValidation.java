/*
 * Stand-in for the maker's payment-gateway product (not available): its input validation, whose rules
 * the project already holds as AmeyaDataValidation.
 */
package jisp.paymentgw;

import jisp.itzeas.common.AmeyaDataValidation;

public class DataValidation extends AmeyaDataValidation
{
}
