/*
 * Lists the CTNumFmt entries of a number-format element, sets its count, and reads one entry
 * through getPrSet.
 */
package app.ooxml.schema;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTNumFmt;

public interface CTNumFmts extends XmlObject {
    /**
     * Resolved once from the XMLBeans type system via this interface's class loader; newInstance
     * creates empty elements of this type.
     */
    public static final SchemaType TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(CTNumFmts.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2").resolveHandle("ctnumfmtsb58btype");

    CTNumFmt[] getNumFmtArray();

    CTNumFmt getPrSet();

    void setCount(long count);

    public static final class Factory {
        public static CTNumFmts newInstance() {
            return (CTNumFmts) POIXMLTypeLoader.newInstance(CTNumFmts.TYPE, null);
        }
    }
}
