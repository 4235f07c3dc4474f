/*
 * Defines an output that takes annotation sources through addAnnotations and is released through
 * close, and either call may throw any Exception.
 */
package nl.garrovex.deelenp.annotateintersectionoverview.writers;

import java.util.ArrayList;

import nl.garrovex.deelenp.annotateintersectionoverview.annotations.AnnotationSource;

/**
 *
 *         Annotation writer interface
 */
public interface AnnotationWriter {

    public void addAnnotations(ArrayList<AnnotationSource> annotationSources) throws Exception;

    public void close() throws Exception;
}
