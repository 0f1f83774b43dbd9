/*
 * Keeps indexed CTCellRef entries that can be appended, read by position and counted, and parses
 * them from an XmlInput.
 */
package app.ooxml.schema;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

import app.xml.XmlInput;

public interface CTOleObjects extends XmlObject {
    /**
     * Resolved through this interface's class loader from the XMLBeans type system.
     */
    public static final SchemaType TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(CTOleObjects.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2").resolveHandle("ctoleobjects1455type");

    CTCellRef addNewOleObject();

    CTCellRef getOleObjectArray(int i);

    int sizeOfOleObjectArray();

    public static final class Factory {
        /**
         * Hands the input to POIXMLTypeLoader with TYPE and no options; malformed XML raises
         * XmlException.
         */
        public static CTOleObjects parse(XmlInput xis) throws XmlException {
            return (CTOleObjects) POIXMLTypeLoader.parse(xis, CTOleObjects.TYPE, null);
        }
    }
}
