/*
 * Stand-in for the maker's CVMS product (not available): its input validation, whose rules the project
 * already holds as AmeyaDataValidation.
 */
package jisp.cvms;

import jisp.itzeas.common.AmeyaDataValidation;

public class DataValidation extends AmeyaDataValidation
{
}
