/*
 * Replaces or reads the whole CTFill array and sets the separate count attribute; newInstance
 * creates an empty element of TYPE.
 */
package app.ooxml.schema;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

public interface CTFills extends XmlObject {
    /**
     * Resolved from the XMLBeans type system through this interface's class loader when the
     * interface is initialized.
     */
    public static final SchemaType TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(CTFills.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2").resolveHandle("ctfills2c6ftype");

    CTFill[] getFillArray();

    void setCount(long count);

    void setFillArray(CTFill[] fills);

    public static final class Factory {
        public static CTFills newInstance() {
            return (CTFills) POIXMLTypeLoader.newInstance(CTFills.TYPE, null);
        }
    }
}
