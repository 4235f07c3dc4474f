/*
 * Collects, for each GffSnp, the names of the sample sets reporting it, leaving the output layout
 * to subclasses.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection.writers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import nl.garrovex.deelenp.sequenceData.GffSnp;

public abstract class VariantOverviewAbstract implements VariantOverview {

    /**
     * Ordered by GffSnp.compareTo; subclasses must create it before addSetVariants runs, as
     * nothing here does.
     */
    protected TreeMap<GffSnp, HashSet<String>> intersectingSnps;

    public void addSetVariants(String setName, ArrayList<GffSnp> snps) {

        if (snps == null) {
            return;
        }

        HashSet<String> sets;

        for (GffSnp snp : snps) {

            if (!intersectingSnps.containsKey(snp)) {
                sets = new HashSet<String>();
                intersectingSnps.put(snp, sets);
            } else {
                sets = intersectingSnps.get(snp);
            }

            // A set name repeated for one variant is stored once.
            sets.add(setName);
        }

    }

    public abstract void writeOverview(String outputFolderPath, String name, Set<String> sampleSetNames) throws IOException;
}
