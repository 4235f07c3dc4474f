/*
 * Two-step contract: feed each sample set's variants with addSetVariants, then write all collected
 * data once through writeOverview.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection.writers;

import java.util.ArrayList;
import java.util.Set;

import nl.garrovex.deelenp.sequenceData.GffSnp;

public interface VariantOverview {

    public void addSetVariants(String setName, ArrayList<GffSnp> snps);

    public void writeOverview(String outputFolderPath, String name, Set<String> sampleSetNames) throws Exception;
}
