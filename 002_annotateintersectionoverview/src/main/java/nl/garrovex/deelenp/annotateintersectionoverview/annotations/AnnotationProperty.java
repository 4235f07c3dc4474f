/*
 * Annotation values that each expose their content as text through getProperty.
 */
package nl.garrovex.deelenp.annotateintersectionoverview.annotations;

/**
 *
 *         Annotation property
 */
public interface AnnotationProperty {
    public String getProperty();
}
