/*
 * Marks a workbook-level XML element type that adds no members to XmlObject.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTWorkbookBase extends XmlObject {
}
