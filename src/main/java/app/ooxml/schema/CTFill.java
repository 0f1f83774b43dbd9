/*
 * Offers the gradient and pattern fill parts of a fill element, with isSetPatternFill telling
 * whether the pattern part is present.
 */
package app.ooxml.schema;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public interface CTFill extends XmlObject {
    /**
     * Looked up once from the XMLBeans type system through this interface's class loader; both
     * factory methods depend on it.
     */
    public static final SchemaType TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(CTFill.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2").resolveHandle("ctfill550ctype");

    CTFillPart getGradientFill();

    CTFillPart getPatternFill();

    boolean isSetPatternFill();

    public static final class Factory {
        public static CTFill newInstance() {
            return (CTFill) POIXMLTypeLoader.newInstance(CTFill.TYPE, null);
        }

        /**
         * Parses XML text into a fill of TYPE; malformed text raises XmlException.
         */
        public static CTFill parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (CTFill) POIXMLTypeLoader.parse(xmlAsString, CTFill.TYPE, options);
        }
    }
}
