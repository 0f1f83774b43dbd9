/*
 * Reads and writes three boolean flags of an outline-properties element: applyStyles, summaryBelow
 * and summaryRight.
 */
package app.ooxml.schema;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

public interface CTOutlinePr extends XmlObject {
    /**
     * Resolved once from the XMLBeans type system via this interface's class loader.
     */
    public static final SchemaType TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(CTOutlinePr.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2").resolveHandle("ctoutlineprc483type");

    boolean getApplyStyles();

    boolean getSummaryBelow();

    boolean getSummaryRight();

    void setApplyStyles(boolean applyStyles);

    void setSummaryBelow(boolean summaryBelow);

    void setSummaryRight(boolean summaryRight);

    public static final class Factory {
        /**
         * Creates a new element of TYPE through POIXMLTypeLoader, passing no options.
         */
        public static CTOutlinePr newInstance() {
            return (CTOutlinePr) POIXMLTypeLoader.newInstance(CTOutlinePr.TYPE, null);
        }
    }
}
