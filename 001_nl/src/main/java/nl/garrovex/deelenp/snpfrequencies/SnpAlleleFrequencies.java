/*
 * Looks up allele frequency data for one population by SNP id. A static helper merges several
 * populations into one. Subclasses supply the lookup, and the merge itself is done by
 * SnpAlleleFrequenciesInMemory.
 */
package nl.garrovex.deelenp.snpfrequencies;

import java.util.ArrayList;

public abstract class SnpAlleleFrequencies {

    /**
     * Subclasses set this label. A merged result joins the distinct labels with '-'.
     */
    protected String population;


    /**
     * Check if snp frequency data is available for the specified snp
     */
    abstract public boolean hasSnpFrequencyData(String snpId);


    abstract public SnpAlleleFrequencyData getFrequencyData(String snpId);


    public String getPopulation() {
        return population;
    }

    public static SnpAlleleFrequencies combinePopulations(ArrayList<SnpAlleleFrequencies> SnpAlleleFrequenciesToCombine){

        ArrayList<SnpAlleleFrequenciesInMemory> snpAlleleFrequenciesInMemory = new ArrayList<SnpAlleleFrequenciesInMemory>();

        for(SnpAlleleFrequencies snpAlleleFrequencies : SnpAlleleFrequenciesToCombine){
            // The comparison is on the exact class, so even a subclass of
            // SnpAlleleFrequenciesInMemory is rejected here.
            if(snpAlleleFrequencies.getClass() == SnpAlleleFrequenciesInMemory.class){
                snpAlleleFrequenciesInMemory.add((SnpAlleleFrequenciesInMemory)snpAlleleFrequencies);
            } else {
                System.out.println("Fatal error can not combine snp allele frequcies of class: "+snpAlleleFrequencies.getClass());
                // Any unsupported input ends the whole process with status -1 instead of throwing
                // an exception.
                System.exit(-1);
            }
        }
        return SnpAlleleFrequenciesInMemory.combinePopulationsInMemory(snpAlleleFrequenciesInMemory);
    }
}
