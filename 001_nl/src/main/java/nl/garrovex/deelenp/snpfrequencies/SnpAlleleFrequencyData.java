/*
 * Bundles one SNP's alleles with their counts and frequencies as parallel arrays, where index i in
 * each array refers to the same allele. The arrays are stored and returned without copying, so a
 * caller that modifies one changes this record. Every lookup is a linear scan over the alleles.
 */
package nl.garrovex.deelenp.snpfrequencies;

public class SnpAlleleFrequencyData {

    private String snp;
    private byte[] alleles;
    private int[] counts;
    private float[] frequencies;

    public SnpAlleleFrequencyData(String snp, byte[] alleles, int[] counts, float[] frequencies){
        this.snp = snp;
        this.alleles = alleles;
        this.counts = counts;
        this.frequencies = frequencies;
    }

    public String getSnp() {
        return snp;
    }

    public byte[] getAlleles() {
        return alleles;
    }

    public int[] getCounts() {
        return counts;
    }

    public float[] getFrequencies() {
        return frequencies;
    }

    /**
     * Returns 0 for an allele this SNP does not have, which lets the merge sum counts over
     * populations that lack it.
     */
    public int getAlleleCount(byte allele){
        byte alleleIndex = 0;
        boolean found = false;
        for(; alleleIndex<alleles.length; alleleIndex++){
            if(alleles[alleleIndex] == allele){
                found = true;
                break;
            }
        }
        if(found){
            return counts[alleleIndex];
        } else {
            return 0;
        }
    }

    public byte getNumberAllele(){
        //Alleles is also the same size as counts and frequencies
        return (byte)alleles.length;
    }

    /**
     * Picks the allele with the smallest frequency. The comparison is strict, so ties go to the
     * earliest allele: frequencies 0.5 and 0.5 return the first one.
     */
    public byte getMinorAllele(){
        byte index = 0;
        float freq = frequencies[index];
        for(byte i=1; i<alleles.length; i++){
            if(frequencies[i] < freq){
                freq = frequencies[i];
                index = i;
            }
        }
        return alleles[index];
    }

    public float getMinorAlleleFrequency(){
        float freq = frequencies[0];
        for(byte i=1; i<alleles.length; i++){
            if(frequencies[i] < freq){
                freq = frequencies[i];
            }
        }
        return freq;
    }
}
