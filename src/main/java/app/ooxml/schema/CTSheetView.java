/*
 * Reads the pane of a sheet view and whether its tab is selected.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTSheetView extends XmlObject {
    CTPane getPane();

    boolean isTabSelected();
}
