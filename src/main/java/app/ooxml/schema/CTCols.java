/*
 * Holds an ordered list of CTCol entries, with accessors to add, insert, read, replace and remove
 * them by position.
 */
package app.ooxml.schema;

import java.util.List;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCol;

public interface CTCols extends XmlObject {
    /**
     * Resolved once, when the interface is initialized, from the XMLBeans type system loaded
     * through this interface's class loader.
     */
    public static final SchemaType TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(CTCols.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2").resolveHandle("ctcols627ctype");

    CTCol addNewCol();

    CTCol getColArray(int i);

    CTCol[] getColArray();

    List<CTCol> getColList();

    CTCol insertNewCol(int i);

    void removeCol(int i);

    void setColArray(CTCol[] cols);

    int sizeOfColArray();

    public static final class Factory {
        public static CTCols newInstance() {
            return (CTCols) POIXMLTypeLoader.newInstance(CTCols.TYPE, null);
        }
    }
}
