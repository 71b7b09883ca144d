/*
 * Defines the short string codes used for status flags, transaction states, role names and role
 * types, transfer directions, transfer modes, TRANSFER_VI values, trail types and mediums. Several
 * codes repeat across groups, so a value's meaning depends on which field it is compared against.
 */
package jisp.itzeas.common;

/**
 * The fields are compile-time constants, so callers inline the values and must be recompiled if
 * one changes.
 */
public class ITZEASConstants
{
    public static final String STATUS_YES = "Y";

    public static final String STATUS_NO = "N";

    /**
     * A equals ADMIN_TYPE and D equals DISTRIBUTOR_TYPE, so status and role codes cannot be told
     * apart by value alone.
     */
    public static final String STATUS_ACTIVE = "A";

    public static final String STATUS_DE_ACTIVE = "D";

    public static final String TRANS_STATUS_SUCCESS = "S";

    public static final String TRANS_STATUS_FAIL = "F";
      
    public static final String TRANS_STATUS_WAIT = "W";
    
    public static final String TRANS_STATUS_REVERSE = "R";

    public static final String TRANS_STATUS_CANCEL_USER = "G";    
    
    public static final String ADMIN = "Admin";

    public static final String MERCHANT = "Merchant";

    public static final String DISTRIBUTOR = "Distributor";

    public static final String DEALER = "Dealer";
    
    public static final String ADMIN_TYPE = "A";

    public static final String MERCHANT_TYPE = "M";

    public static final String DISTRIBUTOR_TYPE = "D";

    /**
     * Uses L; D belongs to DISTRIBUTOR_TYPE.
     */
    public static final String DEALER_TYPE = "L";
    
    /**
     * Direction codes join a source and a target tag with a hyphen; only the merchant tag M reuses
     * a type code.
     */
    public static final String MERCHANT_TO_DISTRIBUTOR = "M-DST";
    
    public static final String MERCHANT_TO_DEALER =  "M-DLR";
    
    public static final String DISTRIBTOR_TO_DEALER =  "DST-DLR";
    
    public static final String DEALER_TO_DISTRIBUTOR =  "DLR-DST";
    
    public static final String DEALER_TO_MERCHANT =  "DLR-M";
    
    public static final String DISTRIBUTOR_TO_MERCHANT =  "DST-M";
    
    public static final String DISTRIBUTOR_TO_FOS =  "DST-FOS";
    
    public static final String FOS_TO_DISTRIBUTOR =  "FOS-DST";
    
    public static final String FOS_TO_DEALER =  "FOS-DLR";
    
    public static final String TRANSFER_MODE_INTERNET =  "I";
    
    public static final String TRANSFER_MODE_SMS =  "S";
    
    public static final String TRANSFER_MODE_POS =  "P";
    
    public static final String TRANSFER_VI_UPLOAD =  "U";
    
    public static final String TRANSFER_VI_INDIVIDUAL =  "I";
    
    public static final String TRAIL_TYPE_CREDIT =  "C";
    
    public static final String TRAIL_TYPE_TRANS =  "T";
    
    public static final String TRAIL_TYPE_REVERSE =  "R";    
    
    public static final String MEDIUM_CASH =  "C";
    
    public static final String MEDIUM_PRODUCT =  "P";
    
    public static final String PRODUCT_CASH =  "1";
    
    public static final String FOS_TYPE =  "F";
}
