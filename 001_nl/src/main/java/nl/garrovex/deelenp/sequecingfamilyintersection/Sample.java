package nl.garrovex.deelenp.sequecingfamilyintersection;

import java.util.TreeMap;

import nl.garrovex.deelenp.sequenceData.GffFile;
import nl.garrovex.deelenp.sequenceData.SequenceNucleotide;

/**
 * Class to determine an individual. Keeps an id and all the SNP's found for the individual
 */
public class Sample {

    private String sampleId;
    private String familyId;
    private String population;
    /**
     * Map containing all the snps. The first map keys are the chromosomes. For each chromosome there is a map of snps, the key is snps position on the chromosome.
     */
    private TreeMap<String, TreeMap<Integer, SequenceNucleotide>> snps;
    private GffFile gffFile;

    public Sample(String sampleId, String familyId, String population) {
        this.sampleId = sampleId;
        this.familyId = familyId;
        this.population = population;
        // Starts with an empty SNP map and no GffFile; getGffFile returns null until setGffFile is
        // called.
        this.snps = new TreeMap<String, TreeMap<Integer, SequenceNucleotide>>();
        this.gffFile = null;
    }

    /**
     * The given map is stored as is, so later addSnp calls also change the caller's map.
     */
    public Sample(String sampleId, String familyId, String population, TreeMap<String, TreeMap<Integer, SequenceNucleotide>> snps) {
        this.sampleId = sampleId;
        this.familyId = familyId;
        this.population = population;
        this.snps = snps;
        this.gffFile = null;
    }

    public Sample(String sampleId, String familyId, String population, TreeMap<String, TreeMap<Integer, SequenceNucleotide>> snps, GffFile gffFile) {
        this.sampleId = sampleId;
        this.familyId = familyId;
        this.population = population;
        this.snps = snps;
        this.gffFile = gffFile;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String getSampleId() {
        return sampleId;
    }

    public String getPopulation() {
        return population;
    }

    /**
     * Returns the internal map; changes made by the caller show up in this sample.
     */
    public TreeMap<String, TreeMap<Integer, SequenceNucleotide>> getSnps() {
        return snps;
    }

    /**
     * Files the SNP under its chromosome and then its position. A second SNP at the same
     * chromosome and position replaces the first.
     */
    public void addSnp(SequenceNucleotide snp) {

        TreeMap<Integer, SequenceNucleotide> chromosomeSnps;

        // Retrieve the snps for the chromosome. Or make a new map if there isn't any snp for this chromosome yet
        if (!snps.containsKey(snp.getChromosome())) {
            chromosomeSnps = new TreeMap<Integer, SequenceNucleotide>();
            snps.put(snp.getChromosome(), chromosomeSnps);
        } else {
            chromosomeSnps = snps.get(snp.getChromosome());
        }

        chromosomeSnps.put(snp.getPosition(), snp);
    }

    public GffFile getGffFile() {
        return gffFile;
    }

    public void setGffFile(GffFile gffFile) {
        this.gffFile = gffFile;
    }

    /**
     * True once at least one SNP for the chromosome has been added or supplied.
     */
    public boolean contrainsChromosome(String chromosome) {
        return snps.containsKey(chromosome);
    }
}
