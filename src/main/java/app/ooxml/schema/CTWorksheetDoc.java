/*
 * Wraps the worksheet document root, giving its CTWorksheet and parsing it from a stream.
 */
package app.ooxml.schema;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public interface CTWorksheetDoc extends XmlObject {
    /**
     * Resolved through this interface's class loader from the XMLBeans type system.
     */
    public static final SchemaType TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(CTWorksheetDoc.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2").resolveHandle("worksheetf539doctype");

    CTWorksheet getWorksheet();

    public static final class Factory {
        /**
         * Reads the stream into a document of TYPE; malformed XML raises XmlException and read
         * failures raise IOException.
         */
        public static CTWorksheetDoc parse(InputStream xis, XmlOptions options) throws XmlException, IOException {
            return (CTWorksheetDoc) POIXMLTypeLoader.parse(xis, CTWorksheetDoc.TYPE, options);
        }
    }
}
