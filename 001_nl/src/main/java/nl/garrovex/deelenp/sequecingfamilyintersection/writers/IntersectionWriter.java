/*
 * Writes one tab-separated text file of variants for a sample set: the constructor creates the
 * folder and file and writes a commented header plus the column titles, each addSnp call appends
 * one row, and close flushes and releases the file. Optional columns come from two maps, chips and
 * population allele frequencies; when either is null its columns are left out. Header titles and
 * row cells walk the same TreeMaps in key order, which keeps them aligned.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection.writers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import nl.garrovex.deelenp.genotypeChips.ChipSnps;
import nl.garrovex.deelenp.sequecingfamilyintersection.Sample;
import nl.garrovex.deelenp.sequecingfamilyintersection.SampleSet;
import nl.garrovex.deelenp.sequenceData.GffSnp;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencies;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencyData;

public class IntersectionWriter {

	private BufferedWriter writer;
	/**
	 * Chip name to its positions; each chip adds one 0/1 column.
	 */
	private TreeMap<String, ChipSnps> genotypingChips;
	/**
	 * Population name to its frequency table; each population adds a minor-allele column and a
	 * frequency column.
	 */
	private TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies;

	public IntersectionWriter(String outputFolderPath, String name, SampleSet sampleSet) throws IOException {
		genotypingChips = null;
		snpAlleleFrequencies = null;
		open(outputFolderPath, name, sampleSet);
	}

	public IntersectionWriter(String outputFolderPath, String name, SampleSet sampleSet, TreeMap<String, ChipSnps> genotypingChips, TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies) throws IOException {
		this.snpAlleleFrequencies = snpAlleleFrequencies;
		this.genotypingChips = genotypingChips;
		open(outputFolderPath, name, sampleSet);
	}

	private void open(String outputFolderPath, String name, SampleSet sampleSet) throws IOException {
		new File(outputFolderPath).mkdirs();
		StringBuilder filePath = new StringBuilder(outputFolderPath);
		// Adds a separator only when missing; an empty outputFolderPath throws here, since its
		// last character is read.
		if(filePath.charAt(filePath.length() -1 ) != File.separatorChar){
			filePath.append(File.separatorChar);
		}
		filePath.append(name);
		filePath.append(".txt");
		// FileWriter replaces any existing file of that name.
		writer = new BufferedWriter(new FileWriter(filePath.toString()));

		writer.append("#Set: ");
		writer.append(name);
		writer.append('\n');

		writer.append("#Size: ");
		writer.append(String.valueOf(sampleSet.size()));
		writer.append('\n');

		writer.append("#Samples: ");
		boolean notFirst = false;
		for (Sample sample : sampleSet) {

			// Joins sample ids with ';' and no trailing separator.
			if (notFirst) {
				writer.append(';');
			}
			notFirst = true;

			writer.append(sample.getSampleId());

		}
		writer.append('\n');

		// A blank line separates the commented header from the column titles.
		writer.append('\n');

		writer.append("Chromosome\tPosition\tRS number\tAlleles\tHomozygous\tGene\tPass QC count\tStrand\tFrame\tFunction\tResidue change\tmRNA position");

		if (genotypingChips != null) {

			for (String chipName : genotypingChips.keySet()) {
				writer.append('\t');
				writer.append("Is on ");
				writer.append(chipName);

			}
		}

		if (snpAlleleFrequencies != null) {

			for (Map.Entry<String, SnpAlleleFrequencies> populationEntry : snpAlleleFrequencies.entrySet()) {
				writer.append('\t');
				writer.append(populationEntry.getKey());
				writer.append("-minor allele");
				
				writer.append('\t');
				writer.append("frequency");
			}
		}

		writer.append("\tAttributes\n");
	}

	/**
	 * Flushes buffered rows to disk; addSnp after this throws IOException.
	 */
	public void close() throws IOException {
		writer.close();
	}

	public void addSnp(GffSnp snp, int passQcCount) throws IOException {
		writer.append(snp.getChromosome());

		writer.append('\t');
		writer.append(String.valueOf(snp.getPosition()));

		writer.append('\t');
		writer.append(snp.getRsNumber());

		writer.append('\t');
		// Allele bytes are written as characters, for example A/G.
		writer.append((char) snp.getAlleles()[0]);
		writer.append('/');
		writer.append((char) snp.getAlleles()[1]);

		writer.append('\t');
		// Homozygous is '1' when both alleles are the same byte, else '0'.
		writer.append(snp.getAlleles()[0] == snp.getAlleles()[1] ? '1' : '0');

		writer.append('\t');
		writer.append(snp.getGene());
		
		writer.append('\t');
		// The count comes from the caller and is written unchanged.
		writer.append(String.valueOf(passQcCount));

		writer.append('\t');
		writer.append((char) snp.getStrand());

		writer.append('\t');
		writer.append((char) snp.getFrame());

		writer.append('\t');
		writer.append(snp.getFunction());

		writer.append('\t');
		writer.append(snp.getResidueChange());

		writer.append('\t');
		writer.append(String.valueOf(snp.getmRnaPosition()));

		if (genotypingChips != null) {

			// values() runs in the same key order as the header's keySet loop.
			for (ChipSnps chipSnps : genotypingChips.values()) {
				
				writer.append('\t');
				writer.append(chipSnps.containsSnp(snp.getChromosome(), snp.getPosition()) ? '1' : '0');
				
			}
		}

		if (snpAlleleFrequencies != null) {
			
			SnpAlleleFrequencyData snpAlleleFrequencyData;

			for (Map.Entry<String, SnpAlleleFrequencies> populationEntry : snpAlleleFrequencies.entrySet()) {
				
				 snpAlleleFrequencyData = populationEntry.getValue().getFrequencyData(snp.getRsNumber());
				 
				 if(snpAlleleFrequencyData != null){
					writer.append('\t');
					writer.append((char) snpAlleleFrequencyData.getMinorAllele());
					
					writer.append('\t');
					writer.append(String.valueOf(snpAlleleFrequencyData.getMinorAlleleFrequency()));
				 } else {
					 // Two empty cells keep later columns aligned when the population has no data
					 // for this rs number.
					 writer.append('\t');

					 writer.append('\t');
				 }
				
			}
		}

		writer.append('\t');
		writer.append(snp.getAttributes());

		writer.append('\n');
	}
}
