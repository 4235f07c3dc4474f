/*
 * Builds an in-memory population from per-chromosome HapMap allele frequency text files in one
 * folder. loadSnpAlleleFrequencies builds each file name from the folder, chromosome and
 * population. It passes one shared SnpAlleleFrequenciesInMemory to loadChromsomeAlleleFrequencies
 * for every file. That method parses each data line into a SnpAlleleFrequencyData and adds it. A
 * missing file for any listed chromosome, or a line that does not fit the expected layout, aborts
 * the whole load.
 */
package nl.garrovex.deelenp.snpfrequencies.hapmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencies;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequenciesInMemory;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencyData;

public class HapmapSnpAlleleFrequenciesLoader {

    private static final String FILE_PREFIX = "allele_freqs_chr";
    private static final String FILE_CHR_TO_POPULATION = "_";
    private static final String FILE_SUFFIX = "_r27_nr.b36_fwd.txt";
    private static final String[] CHROMOSOMES = new String[]{"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","X","Y","M"};
    /**
     * Group 1 is the rs id. Group 2 is everything after "QC+ " up to the final space-separated
     * number, and it holds the allele, frequency and count triples.
     */
    private static final Pattern LINE_INFO_PATTERN = Pattern.compile("^(rs\\d+).*QC\\+ (.*) [\\d]+$");
    /**
     * Each match is one allele: a word character, then its frequency, then its count.
     */
    private static final Pattern ALLELE_FREQ_INFO_PATTERN = Pattern.compile("(\\w) (\\d\\.?\\d*) (\\d+)");

    public static SnpAlleleFrequencies loadSnpAlleleFrequencies(String folderPath, String population) throws FileNotFoundException, IOException, Exception {

        SnpAlleleFrequenciesInMemory snpAlleleFrequencies = new SnpAlleleFrequenciesInMemory(population);

        StringBuilder folderPathBuilder = new StringBuilder(folderPath);

        // The folder path must be non-empty, because its last character is read.
        if(folderPathBuilder.charAt(folderPath.length()-1) != File.separatorChar){
            folderPathBuilder.append(File.separatorChar);
        }

        for(String chromosome: CHROMOSOMES){
            StringBuilder filePath = new StringBuilder(folderPathBuilder);
            filePath.append(FILE_PREFIX);
            filePath.append(chromosome);
            filePath.append(FILE_CHR_TO_POPULATION);
            filePath.append(population);
            // For example, folder "/data" and population "POP" give
            // "/data/allele_freqs_chr1_POP_r27_nr.b36_fwd.txt" for chromosome 1.
            filePath.append(FILE_SUFFIX);
            loadChromsomeAlleleFrequencies(filePath.toString(), snpAlleleFrequencies);
        }

        return snpAlleleFrequencies;
    }

    private static SnpAlleleFrequenciesInMemory loadChromsomeAlleleFrequencies(String filePath, SnpAlleleFrequenciesInMemory snpAlleleFrequencies) throws FileNotFoundException, IOException, Exception {

        BufferedReader reader = new BufferedReader(new FileReader(filePath));

        try {
            //First line is the header
            String line = reader.readLine();

            // Every line after the header must match LINE_INFO_PATTERN. The first line that does
            // not match throws.
            while((line = reader.readLine()) != null){

                Matcher freqInfoMathcer = LINE_INFO_PATTERN.matcher(line);
                if(freqInfoMathcer.find()){
                    String snpId = new String(freqInfoMathcer.group(1).getBytes("UTF8"));
                    String freqInfo = freqInfoMathcer.group(2);
                    //Get the alleles and frequencies
                    Matcher alleleFreqInfoMathcer = ALLELE_FREQ_INFO_PATTERN.matcher(freqInfo);
                    //Count the number of alleles
                    int alleleCount = 0;
                    // A first pass counts the triples so the arrays can be sized exactly. reset
                    // then rewinds the matcher for a second pass that fills them.
                    while(alleleFreqInfoMathcer.find()){
                        alleleCount++;
                    }

                    byte[] alleles = new byte[alleleCount];
                    int[] counts = new int[alleleCount];
                    float[] frequencies = new float[alleleCount];
                    int i = 0;
                    alleleFreqInfoMathcer.reset();
                    while(alleleFreqInfoMathcer.find()){
                        // Only the first character of the allele is kept, cast to a byte.
                        alleles[i] = (byte)alleleFreqInfoMathcer.group(1).charAt(0);
                        counts[i] = Integer.parseInt(alleleFreqInfoMathcer.group(3));
                        frequencies[i] = Float.parseFloat(alleleFreqInfoMathcer.group(2));
                        i++;
                    }
                    snpAlleleFrequencies.addSnpAlleleFrequencyData(new SnpAlleleFrequencyData(snpId,  alleles,  counts, frequencies));
                } else {
                    throw new Exception("Error reading hapmap file: "+filePath);
                }
            }
        } finally {
            // Closes the reader whether parsing succeeds or throws.
            reader.close();
        }
        return snpAlleleFrequencies;
    }

}
