package nl.garrovex.deelenp.annotateintersectionoverview.annotations.properties;

/**
 *
 *         Supported options:
 *          INT
 *          DOUBLE
 *          STRING
 */
public enum PropertyTypes {
    /**
     * Declaration order fixes ordinal values, so reordering changes ordinal() and compareTo.
     */
    STRING, INT, DOUBLE
}
