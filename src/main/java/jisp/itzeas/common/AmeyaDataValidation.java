/*
 * Checks user-entered strings such as names, keys, order and transaction IDs, e-mail addresses,
 * amounts, phone and account numbers and passwords. Most checks first call validateString for a
 * length rule on the trimmed text, then require a whole-string Pattern.matches against the
 * original text. The typeofCheck code passed to validateString picks exact length (1), at-most
 * length (4) or a min-to-max range, and code 2 adds the e-mail check. The account, password and
 * serial checks also parse through validateLongData to require a positive value. The class holds
 * no fields, so one instance can serve any number of checks.
 */
package jisp.itzeas.common;

import java.text.MessageFormat;
import java.util.regex.Pattern;

public class AmeyaDataValidation
{
    /**
     * Demo that turns 1-based positions into flags: each entry in filter sets that position of the
     * all-N buffer to Y, so "1" and "6" give YNNNNY, printed to standard error.
     */
    public static void main(String args[])
    {
        new AmeyaDataValidation();
        StringBuffer tmpStr = new StringBuffer("NNNNNN");
        String[] filter =
        { "1", "6" };

        for (int i = 0; i < filter.length; i++)
        {
            // An end of start+1 swaps exactly one character, and subtracting 1 maps position "1"
            // to index 0; a position of 0 or less throws.
            tmpStr.replace((Integer.parseInt(filter[i]) - 1), Integer.parseInt(filter[i]), "Y");
        }
        System.err.println(tmpStr);

    }

    public AmeyaDataValidation()
    {
    }

    /**
     * Trimmed length must be 1 to 30 and the first character a letter; the bracketed group is a
     * single character class, so the rest may be any mix of word characters, spaces, dots,
     * parentheses and question marks.
     */
    public boolean validateFirstName(String text)
    {
        if (text == null) { return false; }
        if (validateString(text, 3, 1, 30)) { return (Pattern.matches("(^[a-zA-Z])[(\\x20)?\\w(\\.)?]*", text)); }
        return false;
    }

    /**
     * Needs at least 3 trimmed characters, a leading letter and an optional apostrophe right after
     * it, so "O'Neil" passes while "Li" fails on length.
     */
    public boolean validateLastName(String text)
    {
        if (text == null) { return false; }
        if (validateString(text, 3, 3, 30)) { return (Pattern.matches("(^[a-zA-Z])(\\')?[(\\x20)?\\w(\\.)?]*", text)); }
        return false;
    }

    /**
     * Minimum length 2; the class admits word characters, space, dot, comma, slash, colon and
     * hyphen.
     */
    public boolean validateSimpleText(String text, int max)
    {
        if (text == null) { return false; }
        if (validateString(text, 3, 2, max)) { return (Pattern.matches("[\\w\\x20\\.[,/:\\-]]*", text)); }
        return false;
    }

    /**
     * Must begin with a word character, so a leading space fails the pattern even though the
     * length check ignores it.
     */
    public boolean validateSimpleText2(String text, int max)
    {
        if (text == null) { return false; }
        if (validateString(text, 3, 2, max)) { return (Pattern.matches("^\\w[\\w\\x20]*", text)); }
        return false;
    }

    /**
     * Merchant and dealer keys share one rule: 3 to 15 word characters.
     */
    public boolean validateMerchantKey(String text)
    {
        if (text == null) { return false; }
        if (validateString(text, 3, 3, 15)) { return (Pattern.matches("[\\w]*", text)); }
        return false;
    }

    public boolean validateDealerKey(String text)
    {
        if (text == null) { return false; }
        if (validateString(text, 3, 3, 15)) { return (Pattern.matches("[\\w]*", text)); }
        return false;
    }

    /**
     * typeofCheck 1 demands a trimmed length of exactly 15, so exactly 11 digits follow PMGW, e.g.
     * PMGW12345678901.
     */
    public boolean validateTransactionID(String text)
    {
        if (text == null) { return false; }
        if (validateString(text, 1, 15)) { return (Pattern.matches("PMGW(\\d)*", text)); }
        return false;
    }

    /**
     * prefix is spliced into the regex unquoted, so any metacharacters in it act as regex syntax;
     * the total length must still be exactly 15.
     */
    public boolean validateTransactionID(String text, String prefix)
    {
        if (text == null) { return false; }
        if (validateString(text, 1, 15)) { return (Pattern.matches(prefix + "(\\d)*", text)); }
        return false;
    }

    /**
     * Length 1 to 30; besides word characters the class admits pipe, @, #, slash, caret and
     * hyphen.
     */
    public boolean validateOrderID(String text)
    {
        if (text == null) { return false; }
        if (validateString(text, 3, 30)) { return (Pattern.matches("[\\w|[@#/\\^\\-]]*", text)); }
        return false;
    }

    /**
     * Pattern.matches needs a whole-string match, so this first test rejects only the bare strings
     * "." and "@"; other leading dots fail the main pattern below.
     */
    public boolean validateEmailID(String text)
    {
        if (Pattern.matches("^\\.|^\\@", text)) { return false; }
        // Length 5 to 60; the local part must start and end with a letter or digit, every domain
        // label needs at least two characters with alphanumeric ends, and the last label is 2 to 9
        // letters, so a local part ".ab" or "ab-" fails.
        if (validateString(text, 3, 5, 60))
        {
            return (Pattern
                    .matches(
                            "^([0-9a-zA-Z]([-\\.\\w]*[0-9a-zA-Z])*@"
                                            + "([0-9a-zA-Z][-\\w]*[0-9a-zA-Z]\\.)+[a-zA-Z]{2,9})$",
                            text));
        }
        return false;
    }

    /**
     * Inside the class ",-." is the range comma through dot, meaning comma, hyphen and dot; with
     * word characters, space and pipe these are the only characters allowed, for 1 to max trimmed
     * characters.
     */
    public boolean validateAddressData(String text, int max)
    {
        if (text == null) { return false; }
        if (validateString(text, 3, max)) { return (Pattern.matches("[\\w|[,-. ]]*", text)); }
        return false;
    }

    public boolean validateStringData(String text, int max)
    {
        if (text == null) { return false; }
        // Only word characters, spaces and pipe, for 1 to max trimmed characters.
        if (validateString(text, 3, max)) { return (Pattern.matches("[\\w|[ ]]*", text)); }
        return false;
    }

    public boolean validateBasicStringData(String text, int max)
    {
        return validateBasicStringData(text, 1, max);
    }

    public boolean validateBasicStringData(String text, int min, int max)
    {
        if (text == null) { return false; }
        if (validateString(text, 3, min, max)) { return (Pattern.matches("[\\w]*", text)); }
        return false;
    }

    /**
     * Accepts digits with at most two decimals: "12.50" matches as 12, .5 and 0 and parses to
     * 12.5, which is positive; "0.00" matches but fails the positive test, and "1.234" fails the
     * pattern.
     */
    public boolean validateAmount(String text)
    {
        if (text == null) { return false; }
        if (validateString(text, 3, 1, 15) && Pattern.matches("[\\d]*(\\.\\d)?(\\d)?", text)
                && (Double.parseDouble(text) > 0.0D)) { return true; }
        return false;
    }

    /**
     * No length limit and no null check; at least one digit is required.
     */
    public boolean validateNumber(String text)
    {
        return Pattern.matches("[\\d]+", text);
    }

    public boolean validateNumber(String text, int length)
    {
        // typeofCheck 1 makes length an exact length, not a maximum.
        if (validateString(text, 1, length)) { return (Pattern.matches("[\\d]+", text)); }
        return false;
    }

    public boolean validateNumber(String text, int min, int max)
    {
        if (validateString(text, 3, min, max)) { return (Pattern.matches("[\\d]+", text)); }
        return false;
    }

    public boolean validateMobileNumber(String text)
    {
        if (text == null) { return false; }
        // Length 8 to 10 counts a leading plus, so a plus sign followed by ten digits fails at 11
        // characters.
        if (validateString(text, 3, 8, 10)) { return (Pattern.matches("(^\\+)?(\\d)+", text)); }
        return false;
    }

    public boolean validatePhoneNumber(String text)
    {
        if (text == null) { return false; }
        // Up to three hyphens may split the digits, e.g. 1-23-456; no other separators are
        // allowed.
        if (validateString(text, 3, 5, 20)) { return (Pattern.matches("(^\\+)?(\\d)+(\\-)?(\\d)*?(\\-)?(\\d)*?(\\-)?(\\d)*?", text)); }
        return false;
    }

    public boolean validateAccountNo(String text)
    {
        if (text == null) { return false; }
        // Exactly 12 digits with a value above zero, so twelve zeros pass the digit checks but
        // fail validateLongData.
        if (validateString(text, 1, 12) && validateNumber(text) && validateLongData(text, 1)) { return (Pattern.matches("[\\d]*",
                text)); }
        return false;
    }

    public boolean validatePassword(String text)
    {
        if (text == null) { return false; }
        // Exactly 4 digits, not all zero: "0000" parses to 0 and is rejected.
        if (validateString(text, 1, 4) && validateNumber(text) && validateLongData(text, 1)) { return (Pattern.matches("[\\d]*",
                text)); }
        return false;
    }

    public boolean validatePasswordString(String text)
    {
        // Length 1 to 20 with only word and punctuation characters; a null text throws
        // NullPointerException from validateString.
        if (validateString(text, 3, 20)) { return (Pattern.matches("[(\\p{Punct})?\\w(\\p{Punct})?]*", text)); }
        return false;
    }

    public boolean validateSerialID(String text)
    {
        if (text == null) { return false; }
        // Exactly 12 characters: an S and 11 digits; substring(1) skips the S so the digits must
        // parse to a positive long, e.g. S00000000042 passes and S00000000000 fails.
        if (validateString(text, 1, 12) && validateLongData(text.substring(1), 1)) { return (Pattern.matches("S(\\d)+", text)); }
        return false;
    }

    public boolean validateChar(String text, String list)
    {
        // list goes unquoted into a character class, so text must be one character from it, e.g.
        // list "YN" accepts Y or N.
        if (validateString(text, 1, 1)) { return (Pattern.matches("[" + list + "]", text)); }
        return false;
    }

    public boolean validateCustomString(String text, String pattern, int min, int max)
    {
        // pattern is a caller-supplied regex matched against the whole untrimmed text.
        if (validateString(text, 3, min, max)) { return (Pattern.matches(pattern, text)); }
        return false;
    }

    /**
     * propertyType selects the sign rule: 1 positive, 2 zero or positive, 3 negative, 4 zero or
     * negative; other codes, unparseable text and values beyond int range give false, and null
     * text throws from trim because only NumberFormatException is caught.
     */
    public boolean validateIntegerData(String text, int propertyType)
    {
        int value = 0;
        boolean validatedIntegerData = false;

        try
        {
            value = Integer.parseInt(text.trim());
            if ((propertyType == 1) && (value > 0))
            {
                validatedIntegerData = true;
            }
            else if ((propertyType == 2) && (value >= 0))
            {
                validatedIntegerData = true;
            }
            else if ((propertyType == 3) && (value < 0))
            {
                validatedIntegerData = true;
            }
            else if ((propertyType == 4) && (value <= 0))
            {
                validatedIntegerData = true;
            }
            else
            {
                validatedIntegerData = false;
            }
        }
        catch (NumberFormatException ne)
        {
            validatedIntegerData = false;
        }

        return validatedIntegerData;
    }

    /**
     * propertyType 1 requires a positive long, 2 accepts any parseable long, and other codes or
     * parse failures give false.
     */
    public boolean validateLongData(String text, int propertyType)
    {
        long longTemp = 0;
        int intTemp = 0;
        boolean validatedLongData = false;
        try
        {
            intTemp = 0;
            longTemp = Long.parseLong(text.trim());
            intTemp = 1;

            if ((propertyType == 1) && (longTemp > 0))
            {
                validatedLongData = true;
            }
            else if (propertyType == 2)
            {
                validatedLongData = true;
            }
            else
            {
                validatedLongData = false;
            }
        }
        catch (NumberFormatException ne)
        {
            if (intTemp == 0)
            {
                validatedLongData = false;
            }
            else
            {
                validatedLongData = false;
            }
        }

        return validatedLongData;
    }

    /**
     * min is fixed at 1; with typeofCheck 1 or 4 it is ignored anyway.
     */
    public boolean validateString(String text, int typeofCheck, int max)
    {
        return validateString(text, typeofCheck, 1, max);
    }

    /**
     * typeofCheck: 1 = length exactly max, 4 = length at most max,
     * 2 = length in [min, max] and a valid e-mail, otherwise length in [min, max].
     */
    public boolean validateString(String text, int typeofCheck, int min, int max)
    {
        boolean validatedString = false;

        // Trimming runs before the try, so null text throws NullPointerException to the caller;
        // lengths are measured on this trimmed copy while callers match patterns against the
        // original.
        text = text.trim();

        try
        {
            if (typeofCheck == 1)
            {
                if (text.length() == max)
                {
                    validatedString = true;
                }
                else
                {
                    validatedString = false;
                }
            }
            else if (typeofCheck == 4)
            {
                if (text.length() <= max)
                {
                    validatedString = true;
                }
            }
            else
            {
                if ((text.length() <= max) && (text.length() >= min))
                {
                    validatedString = true;

                    if (typeofCheck == 2)
                    {
                        // validateEmailID checks length with typeofCheck 3, so this call never
                        // re-enters the e-mail branch.
                        validatedString = validateEmailID(text);
                    }
                }
                else
                {
                    validatedString = false;
                }
            }
        }
        catch (Exception e)
        {
            validatedString = false;
        }

        return validatedString;
    }

    /**
     * Formats a number with at most two fraction digits and no grouping, e.g. 3.14159 gives "3.14"
     * and 2.0 gives "2"; the decimal separator follows the default locale.
     */
    public String getFloatFormat(Object value)
    {
        Object[] tempValue = new Object[1];
        tempValue[0] = value;
        MessageFormat messageFormat = new MessageFormat("{0,number,#.##}");
        return messageFormat.format(tempValue);
    }
}
