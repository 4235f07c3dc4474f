/*
 * Describes one column of an annotation source: its index, the PropertyTypes value its cells are
 * read as, and an optional header name. The fields are set only in the constructors and have no
 * setters.
 */
package nl.garrovex.deelenp.annotateintersectionoverview.annotations.sources;

import nl.garrovex.deelenp.annotateintersectionoverview.annotations.properties.PropertyTypes;

/**
 *
 *         AnnotationSourceColumn
 */
public class AnnotationSourceColumn {

    private int column;
    private PropertyTypes type;
    private String head;

    /**
     * Leaves head as the empty string rather than null when no header is given.
     */
    public AnnotationSourceColumn(int column, PropertyTypes type){
        this.column = column;
        this.type = type;
        this.head = "";
    }

    public AnnotationSourceColumn(int column, PropertyTypes type, String head){
        this.column = column;
        this.type = type;
        this.head = head;
    }

    public int getColumn() {
        return column;
    }

    public PropertyTypes getType() {
        return type;
    }

    public String getHead() {
        return head;
    }
}
