package nl.garrovex.deelenp.annotateintersectionoverview.annotations;

/**
 * Specialized annotation for snp based annotations
 *         
 */
public interface AnnotationSourceSnp  extends AnnotationSource{

    /**
     * Looks up annotations by SNP identifier, not chromosomal position.
     */
    public AnnotationProperty[] getAnnotationForSnp(String snp);

}
