package jisp.itzeas.common;

public class XmlUtil
{
    /** value as text that stands in an XML attribute or element as it is */
    public static String escape(Object value)
    {
        // & is replaced first, so the & of the entities added after it is not escaped a second
        // time.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
