/*
 * Sets the active cell, the selection value and an untyped sheet view list, and reads the active
 * cell back.
 */
package app.ooxml.schema;

import java.util.List;

import org.apache.xmlbeans.XmlObject;

public interface CTSheetViews extends XmlObject {
    String getActiveCell();

    void setActiveCell(String activeCell);

    void setSelection(SelectionType.Value selection);

    void setSheetViewList(List list);
}
