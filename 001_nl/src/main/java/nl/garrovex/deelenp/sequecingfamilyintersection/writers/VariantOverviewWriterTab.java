/*
 * Writes a tab-separated text table of SNPs: one header line, then one line per entry of the
 * inherited intersectingSnps map, which pairs each GffSnp with the names of the sets it was found
 * in. Optional columns for genotyping chips, population allele frequencies and genomic boundaries
 * come after the fixed SNP columns. A column per set name and a total follow them. Header and rows
 * walk the same TreeMaps and the same sorted set-name array in the same order, so their columns
 * line up. The constructors only start the map empty, so entries must be added before
 * writeOverview is called.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection.writers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.garrovex.deelenp.genotypeChips.ChipSnps;
import nl.garrovex.deelenp.sequecingfamilyintersection.GenomicBoundaries;
import nl.garrovex.deelenp.sequenceData.GffSnp;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencies;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencyData;

public class VariantOverviewWriterTab extends VariantOverviewAbstract {

    /**
     * Each of these three maps may be null; a null map drops its columns from both the header and
     * every row.
     */
    private TreeMap<String, ChipSnps> genotypingChips;
    private TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies;
    private TreeMap<String, GenomicBoundaries> boundariesToReport;
    
    public VariantOverviewWriterTab() {
        this.genotypingChips = null;
        this.snpAlleleFrequencies = null;
        this.boundariesToReport = null;
        // intersectingSnps is declared in the parent type; each constructor gives it a new, empty
        // map.
        this.intersectingSnps = new TreeMap<GffSnp, HashSet<String>>();
    }
    
    public VariantOverviewWriterTab(TreeMap<String, ChipSnps> genotypingChips, TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies, TreeMap<String, GenomicBoundaries> boundariesToReport) {

        this.genotypingChips = genotypingChips;
        this.snpAlleleFrequencies = snpAlleleFrequencies;
        this.boundariesToReport = boundariesToReport;
        this.intersectingSnps = new TreeMap<GffSnp, HashSet<String>>();
    }
    
    @Override
    public void writeOverview(String outputFolderPath, String fileName, Set<String> setNames) throws IOException {
        
        
        //Write header
        (new File(outputFolderPath)).mkdirs();
        
        // Sorting fixes the set-name column order, so the header and every row use the same order.
        String[] setNamesSorted = setNames.toArray(new String[setNames.size()]);
        Arrays.sort(setNamesSorted);
        
        StringBuilder filePath = new StringBuilder(outputFolderPath);
        // The path must not be empty, since charAt(length - 1) would throw
        // StringIndexOutOfBoundsException; a separator is added only when missing, so "out" and
        // "out/" both give "out/name.txt".
        if(filePath.charAt(filePath.length()-1) != File.separatorChar){
            filePath.append(File.separatorChar);
        }
        filePath.append(fileName);
        filePath.append(".txt");
        
        BufferedWriter writer = new BufferedWriter(new FileWriter(filePath.toString()));
        
        writer.append("Gene");
        writer.append('\t');
        writer.append("SNP name");
        writer.append('\t');
        writer.append("SNP chromosome");
        writer.append('\t');
        writer.append("SNP postion");
        writer.append('\t');
        writer.append("Strand");
        writer.append('\t');
        writer.append("Residue change");
        writer.append('\t');
        writer.append("Homozygous");
        writer.append('\t');
        writer.append("Alleles");
        writer.append('\t');
        writer.append("Function");
        writer.append('\t');
        writer.append("mRNA position");
        
        if(genotypingChips != null){
            for(String chipName : genotypingChips.keySet()){
                writer.append('\t');
                writer.append("Is on ");
                writer.append(chipName);
            }
        }
        
        if(snpAlleleFrequencies != null){
            // Each population adds two header columns, "<population>-minor allele" and
            // "frequency", to match the two fields written per row.
            for(Map.Entry<String, SnpAlleleFrequencies> populationEntry : snpAlleleFrequencies.entrySet()){
                writer.append('\t');
                writer.append(populationEntry.getKey());
                writer.append("-minor allele");
                writer.append('\t');
                writer.append("frequency");
            }
        }
        
        if(boundariesToReport != null){
            for(String genomicBoundariesName : boundariesToReport.keySet()){
                writer.append('\t');
                writer.append(genomicBoundariesName);
            }
        }
        
        
        for(String setName : setNamesSorted){
            writer.append('\t');
            writer.append(setName);
        }
        
        writer.append('\t');
        writer.append("Total");
        
        
        writer.append('\n');
        
        // Rows come out in the TreeMap's key order for GffSnp.
        for(Map.Entry<GffSnp, HashSet<String>> geneVariantEntry : intersectingSnps.entrySet()){
            
            GffSnp snp = geneVariantEntry.getKey();
            HashSet<String> setNamesSet = geneVariantEntry.getValue();
            
            writer.append(snp.getGene());
            writer.append('\t');
            writer.append(snp.getRsNumber());
            writer.append('\t');
            writer.append(snp.getChromosome());
            writer.append('\t');
            writer.append(String.valueOf(snp.getPosition()));
            writer.append('\t');
            // Strand and alleles are bytes cast to char, so each prints as a single character.
            writer.append((char)snp.getStrand());
            writer.append('\t');
            writer.append(snp.getResidueChange());
            writer.append('\t');
            writer.append(snp.isHomozygous() ? '1' : '0');
            writer.append('\t');
            // Only the first two alleles are written, as "A/G", so getAlleles() must hold at least
            // two entries.
            writer.append((char)snp.getAlleles()[0]);
            writer.append('/');
            writer.append((char)snp.getAlleles()[1]);
            writer.append('\t');
            writer.append(snp.getFunction());
            writer.append('\t');
            writer.append(String.valueOf(snp.getmRnaPosition()));

            if(genotypingChips != null){
                for(ChipSnps chipSnps : genotypingChips.values()){
                    writer.append('\t');
                    writer.append(chipSnps.containsSnp(snp.getChromosome(), snp.getPosition()) ? '1' : '0');
                }
            }
            
            if(snpAlleleFrequencies != null){
                for(Map.Entry<String, SnpAlleleFrequencies> populationEntry : snpAlleleFrequencies.entrySet()){
                    // Frequencies are looked up by the SNP's rs number; when there is no data, two
                    // empty fields are still written so that later columns stay aligned.
                    SnpAlleleFrequencyData snpAlleleFrequencyData = populationEntry.getValue().getFrequencyData(snp.getRsNumber());
                    if(snpAlleleFrequencyData != null){
                        writer.append('\t');
                        writer.append((char)snpAlleleFrequencyData.getMinorAllele());
                        writer.append('\t');
                        writer.append(String.valueOf(snpAlleleFrequencyData.getMinorAlleleFrequency()));
                    }else{
                        writer.append('\t');
                        writer.append('\t');
                    }

                }
            }
            
            if(boundariesToReport != null){
                for(GenomicBoundaries genomicBoundaries : boundariesToReport.values()){
                    writer.append('\t');
                    writer.append(genomicBoundaries.isInBoundary(snp.getChromosome(), snp.getPosition()) ? '1' : '0');
                }
            }            
            
            // A set column holds '1' or stays empty, and total counts the hits; with sets {A, B,
            // C} and a SNP found in A and C, this writes "\t1\t\t1\t2".
            int total = 0;
            for(String setName : setNamesSorted){
                writer.append('\t');
                if(setNamesSet.contains(setName)){
                    total++;
                    writer.append('1');
                }
            }
            
            writer.append('\t');
            writer.append(String.valueOf(total));
            
            writer.append('\n');
        }
        
        // Closing flushes the buffered text to the file.
        writer.close();
        
    }
    
    
}
