/*
 * Holds one population's allele frequency records in memory, in a map sorted by SNP id. Records
 * arrive through addSnpAlleleFrequencyData and are read back by id. combinePopulationsInMemory
 * builds a new instance from several inputs. Its label comes from the distinct population names
 * and its SNP set is the union of the inputs' SNPs. A SNP held by more than one input gets its
 * alleles merged and its counts summed. getMaxSnpAlleles caches the largest allele count over all
 * records.
 */
package nl.garrovex.deelenp.snpfrequencies;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;

public class SnpAlleleFrequenciesInMemory extends SnpAlleleFrequencies{

    private TreeMap<String, SnpAlleleFrequencyData> frequencyData;
    /**
     * Cache for getMaxSnpAlleles, where 0 means not yet computed.
     */
    private byte maxSnpAlleles = 0;

    public SnpAlleleFrequenciesInMemory(String population){
        this.population = population;
        this.frequencyData = new TreeMap<String, SnpAlleleFrequencyData>();
    }

    @Override
    public boolean hasSnpFrequencyData(String snpId) {
        return frequencyData.containsKey(snpId);
    }

    @Override
    public SnpAlleleFrequencyData getFrequencyData(String snpId) {
        return frequencyData.get(snpId);
    }

    public void addSnpAlleleFrequencyData(SnpAlleleFrequencyData snpAlleleFrequencyData){
        // A record whose id is already present replaces the earlier one.
        frequencyData.put(snpAlleleFrequencyData.getSnp(), snpAlleleFrequencyData);
        // A new record may raise the maximum, so the cache is cleared.
        maxSnpAlleles = 0;
    }


    public static SnpAlleleFrequencies combinePopulationsInMemory(ArrayList<SnpAlleleFrequenciesInMemory> SnpAlleleFrequenciesToCombine){

        //Create a combined population label
        HashSet<String> populations = new HashSet<String>();
        for(SnpAlleleFrequenciesInMemory snpAlleleFrequencies : SnpAlleleFrequenciesToCombine){
            populations.add(snpAlleleFrequencies.getPopulation());
        }
        String population;
        // With one distinct name, even across several inputs, that name is kept as is. Otherwise
        // the names are joined with '-' in HashSet iteration order, which need not match the input
        // order.
        if(populations.size() == 1){
            population = SnpAlleleFrequenciesToCombine.get(0).getPopulation();
        } else {
            StringBuilder combinedPopulation = new StringBuilder();
            for(String subPopulation : populations){
                if(combinedPopulation.length() != 0){
                    combinedPopulation.append('-');
                }
                combinedPopulation.append(subPopulation);
            }
            population = combinedPopulation.toString();
        }
        SnpAlleleFrequenciesInMemory combinedPopulations = new SnpAlleleFrequenciesInMemory(population);

        //Retrieve all possible snps
        HashSet<String> allSnps = new HashSet<String>(2097152);
        for(SnpAlleleFrequenciesInMemory snpAlleleFrequencies : SnpAlleleFrequenciesToCombine){
            for(String snpId : snpAlleleFrequencies.getFrequencyData().keySet()){
                allSnps.add(snpId);
            }
        }

        //For each snp calculate the frequency data across populations
        for(String snpId : allSnps){
            ArrayList<SnpAlleleFrequencyData> populationSnps = new ArrayList<SnpAlleleFrequencyData>(SnpAlleleFrequenciesToCombine.size());
            for(int i = 0; i<SnpAlleleFrequenciesToCombine.size(); i++ ){
                if(SnpAlleleFrequenciesToCombine.get(i).hasSnpFrequencyData(snpId)){
                    populationSnps.add(SnpAlleleFrequenciesToCombine.get(i).getFrequencyData(snpId));
                }
            }
            // Every id in the union is held by at least one input, so this list is never empty. A
            // SNP found in only one population is added as that same record object, not as a copy.
            if(populationSnps.size() == 1){
                combinedPopulations.addSnpAlleleFrequencyData(populationSnps.get(0));
            } else {
                // Collects the distinct alleles in the order they are first seen across
                // populations, with room for four.
                byte[] allelesTemp = new byte[4];
                byte alleleCount = 0;
                for(SnpAlleleFrequencyData snp : populationSnps){
                    for(byte allele : snp.getAlleles()){
                        //Figure out if the allele is new
                        boolean isNew = true;
                        for(int i=0; i<alleleCount; i++){
                            if(allelesTemp[i] == allele){
                                isNew = false;
                            }
                        }
                        //If new increase allele count and add allele to array
                        if(isNew){
                            allelesTemp[alleleCount] = allele;
                            alleleCount++;
                        }
                    }
                }

                //Now we know the number of alleles, the count in every population and the total count
                byte[] alleles = new byte[alleleCount];
                int[] counts = new int[alleleCount];
                float[] frequencies = new float[alleleCount];
                int totalCounts = 0;

                //Get the actual allele counts
                for(int i=0; i<alleleCount; i++){
                    alleles[i] = allelesTemp[i];
                    counts[i] = 0;
                    for(SnpAlleleFrequencyData populationSnp: populationSnps){
                        // Each allele's count is summed over the populations. A population lacking
                        // the allele adds 0 through getAlleleCount.
                        counts[i] += populationSnp.getAlleleCount(alleles[i]);
                    }
                    totalCounts += counts[i];
                }

                //Calculate the allele frequencies
                for(int i=0; i<alleleCount; i++){
                    // Frequencies are recomputed from the pooled counts, so the input frequencies
                    // are not used. Example: population one with A=30, G=10 and population two
                    // with G=20, C=40 give alleles A, G, C with counts 30, 30, 40. The total is
                    // 100, so the frequencies are 0.3, 0.3 and 0.4.
                    frequencies[i] = (float)counts[i]/(float)totalCounts;
                }

                SnpAlleleFrequencyData combinedPopulationSnp = new SnpAlleleFrequencyData(snpId, alleles, counts, frequencies);
                combinedPopulations.addSnpAlleleFrequencyData(combinedPopulationSnp);

            }
        }
        return combinedPopulations;

    }

    /**
     * Private accessor that the merge uses to list another instance's SNP ids.
     */
    private TreeMap<String, SnpAlleleFrequencyData> getFrequencyData(){
        return this.frequencyData;
    }

    /**
     * The result is cached in maxSnpAlleles until a snp is added. A result of 0, as with no snps,
     * is recomputed on every call.
     */
    public byte getMaxSnpAlleles(){
        if(maxSnpAlleles == 0){
            for(SnpAlleleFrequencyData snpAlleleFrequencyData : frequencyData.values()){
                if(snpAlleleFrequencyData.getNumberAllele() > maxSnpAlleles){
                    maxSnpAlleles = snpAlleleFrequencyData.getNumberAllele();
                }
            }
        }
        return maxSnpAlleles;

    }
}
