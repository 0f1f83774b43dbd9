/*
 * Gives access to the sections of a workbook element, such as calculation, properties, protection,
 * sheets, views, external references and extensions, each through a getter.
 */
package app.ooxml.schema;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

public interface CTWorkbook extends XmlObject {
    /**
     * Resolved once from the XMLBeans type system through this interface's class loader;
     * newInstance creates an empty workbook of this type.
     */
    public static final SchemaType TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(CTWorkbook.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2").resolveHandle("ctworkbook83c3type");

    CTCalcPr getCalcPr();

    CTWorkbookSection getDefinedNames();

    CTBookViews getFunctionGroups();

    CTWorkbookSection getFileRecoveryPr();

    CTExtensionList getWebPublishObjects();

    CTSheets getSheets();

    CTSheets getSmartTagTypes();

    CTCellAnchors getFileSharing();

    CTCellAnchors getFileVersion();

    CTWorkbookPr getWorkbookPr();

    /**
     * The isSet methods report whether optional sections are present before a caller reads them;
     * unsetFileSharing and unsetWebPublishing remove sections.
     */
    boolean isSetCalcPr();

    boolean isSetFileRecoveryPr();

    boolean isSetFileVersion();

    boolean isSetFunctionGroups();

    boolean isSetPivotCaches();

    boolean isSetWebPublishing();

    CTWorkbookPr getWorkbookProtection();

    void setDefinedNames(CTWorkbookSection definedNames);

    CTExtensionList getExtLst();

    CTBookViews getBookViews();

    CTExternalReferences getExternalReferences();

    void unsetFileSharing();

    void unsetWebPublishing();

    CTExternalReferences getOleSize();

    public static final class Factory {
        public static CTWorkbook newInstance() {
            return (CTWorkbook) POIXMLTypeLoader.newInstance(CTWorkbook.TYPE, null);
        }
    }
}
