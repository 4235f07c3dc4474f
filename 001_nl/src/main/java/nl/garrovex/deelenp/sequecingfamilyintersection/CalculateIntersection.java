/*
 * Loads genotyping-chip SNP lists, population allele frequencies and named region sets, then runs
 * one or more intersection calculations over sequenced samples. Each calculation reads every
 * sample's nucleotides, marks those found in the sample's GFF annotation as passing QC, and
 * reports the variants shared by all samples of a set. The reference data is loaded once in main
 * and handed to every CalculateIntersection instance, which adds its own paths, output format and
 * QC threshold. runIntesection fixes the order: optional region filter, sample list, per-sample
 * reading, then the intersection for all samples, for each family set (also fed to one variant
 * overview) and for each population set. Input loading failures print a message and end the
 * process with status -1.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.garrovex.deelenp.genotypeChips.ChipSnps;
import nl.garrovex.deelenp.sequecingfamilyintersection.writers.IntersectionWriter;
import nl.garrovex.deelenp.sequecingfamilyintersection.writers.VariantOverview;
import nl.garrovex.deelenp.sequecingfamilyintersection.writers.VariantOverviewFormats;
import nl.garrovex.deelenp.sequecingfamilyintersection.writers.VariantOverviewWriterTab;
import nl.garrovex.deelenp.sequecingfamilyintersection.writers.VariantOverviewXlx;
import nl.garrovex.deelenp.sequenceData.GffData;
import nl.garrovex.deelenp.sequenceData.GffFile;
import nl.garrovex.deelenp.sequenceData.GffSnp;
import nl.garrovex.deelenp.sequenceData.SequenceData;
import nl.garrovex.deelenp.sequenceData.SequenceDataQ20;
import nl.garrovex.deelenp.sequenceData.SequenceNucleotide;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencies;
import nl.garrovex.deelenp.snpfrequencies.hapmap.HapmapSnpAlleleFrequenciesLoader;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;

/**
 * One calculation run: its per-run settings plus the chip, frequency and region-set maps, which
 * main shares by reference across all runs.
 */
public class CalculateIntersection {

	private String genomicBoundariesFilePath;
	private String samplesFilePath;
	private String sequenceFolderPath;
	private String outputFolderPath;
	/**
	 * Chooses which VariantOverview implementation runIntesection builds for the family overview;
	 * the switch there handles XlsChromosomeSplit and Text.
	 */
	private VariantOverviewFormats variantOverviewFormat;
	/**
	 * A shared nucleotide is reported only if it passed QC in at least this many samples of the
	 * set, tested with >=.
	 */
	private int minimumTimesPassQc;
	/**
	 * Keyed by the population name that loadMafData takes from each loaded or combined frequency
	 * set.
	 */
	private TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies;
	/**
	 * Keyed by the chip Name from the configuration; a TreeMap keeps the chips in name order.
	 */
	private TreeMap<String, ChipSnps> genotypingChips;
	/**
	 * Named region sets passed to the variant overview; they do not filter which nucleotides are
	 * read.
	 */
	private TreeMap<String, GenomicBoundaries> genomicBoundariesToReport;
	/**
	 * The configuration root's configVersion attribute must equal this value; a missing attribute
	 * counts as "0", so older files are rejected.
	 */
	private static final String CONFIGURATION_VERSION_NEEDED = "1";
	private static final String CONFIGURATION_VERSION = "configVersion";
	/**
	 * Hierarchical keys in the configuration library's dotted syntax: this one selects every
	 * GenotypeChip element under GenotypeChips, and the Name and File keys below are read relative
	 * to each selected element.
	 */
	private static final String CONFIGURATION_GENOTYPING_CHIPS = "GenotypeChips.GenotypeChip";
	private static final String CONFIGURATION_GENOTYPING_CHIPS_NAME = "Name";
	private static final String CONFIGURATION_GENOTYPING_CHIPS_FILE = "File";
	private static final String CONFIGURATION_ALLELE_FREQUENCY_DATASETS = "AlleleFrequencyDatasets.AlleleFrequencyDataset";
	private static final String CONFIGURATION_ALLELE_FREQUENCY_DATASETS_SOURCE = "AlleleFrequencySource";
	private static final String CONFIGURATION_ALLELE_FREQUENCY_DATASETS_POPULATION = "Population";
	private static final String CONFIGURATION_ALLELE_FREQUENCY_DATASETS_FILE = "File";
	private static final String CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT = "GenomicsBoundariesToReport.GenomicsBoundaries";
	private static final String CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT_NAME = "Name";
	private static final String CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT_FILE = "File";
	private static final String CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT_MARGIN = "Margin";
	private static final String CONFIGURATION_CALCULATIONS = "Calculations.Calculation";
	private static final String CONFIGURATION_CALCULATIONS_GENOMICS_BOUNDARIES_FILE = "GenomicsBoundariesFile";
	private static final String CONFIGURATION_CALCULATIONS_SAMPLE_FILE = "SampleFile";
	private static final String CONFIGURATION_CALCULATIONS_SEQUENCE_FOLDER = "SequenceFolder";
	private static final String CONFIGURATION_CALCULATIONS_OUTPUT_FOLDER = "OutputFolder";
	private static final String CONFIGURATION_CALCULATIONS_GENE_OVERVIEW_OUTPUT_FORMAT = "GeneOverviewOutputFormat";
	private static final String CONFIGURATION_CALCULATIONS_MINIMUM_PASS_QC_IN_SET = "MinimumPassQcInSet";

	public static void main(String[] args) throws Exception {
		System.out.println();
		System.out.println("  /------------------------------------\\");
		System.out.println("  |    Sequencing Family intersect     |");
		System.out.println("  |              Jane Doe              |");
		System.out.println("  |        jane.doe@example.com        |");
		System.out.println("  \\------------------------------------/");
		System.out.println();

		// Exactly one argument is taken as the XML configuration path; any other argument count
		// runs a built-in setup.
		if (args.length == 1) {
			XMLConfiguration configuration = loadConfiguration(args[0]);

			HashMap<String, String> chipSnpsFilePaths = new HashMap<String, String>();
			List<SubnodeConfiguration> genotypingChipConfigurations = configuration.configurationsAt(CONFIGURATION_GENOTYPING_CHIPS);
			for (SubnodeConfiguration genotypingChipConfiguration : genotypingChipConfigurations) {
				// A HashMap keyed by chip name, so two chips with the same Name keep only the
				// later file.
				chipSnpsFilePaths.put(genotypingChipConfiguration.getString(CONFIGURATION_GENOTYPING_CHIPS_NAME), genotypingChipConfiguration.getString(CONFIGURATION_GENOTYPING_CHIPS_FILE));
			}
			TreeMap<String, ChipSnps> genotypingChips = loadChipSnps(chipSnpsFilePaths);

			ArrayList<HashMap<String, String>> alleleFrequenciesFiles = new ArrayList<HashMap<String, String>>();
			List<SubnodeConfiguration> alleleFrequenciesFilesConfigurations = configuration.configurationsAt(CONFIGURATION_ALLELE_FREQUENCY_DATASETS);
			for (SubnodeConfiguration alleleFrequenciesFilesConfiguration : alleleFrequenciesFilesConfigurations) {
				// Each dataset element becomes one map of population to file; loadMafData merges
				// all populations of one map into a single combined entry.
				HashMap<String, String> AlleleFrequencySources = new HashMap<String, String>();
				List<SubnodeConfiguration> alleleFrequenciesFilesSourcesConfigurations = alleleFrequenciesFilesConfiguration.configurationsAt(CONFIGURATION_ALLELE_FREQUENCY_DATASETS_SOURCE);
				for (SubnodeConfiguration alleleFrequenciesFilesSourcesConfiguration : alleleFrequenciesFilesSourcesConfigurations) {
					AlleleFrequencySources.put(alleleFrequenciesFilesSourcesConfiguration.getString(CONFIGURATION_ALLELE_FREQUENCY_DATASETS_POPULATION),
							alleleFrequenciesFilesSourcesConfiguration.getString(CONFIGURATION_ALLELE_FREQUENCY_DATASETS_FILE));
				}
				alleleFrequenciesFiles.add(AlleleFrequencySources);
			}
			TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies = loadMafData(alleleFrequenciesFiles);

			TreeMap<String, GenomicBoundaries> genomicBoundariesToReport = new TreeMap<String, GenomicBoundaries>();
			List<SubnodeConfiguration> genomicBoundariesToReportConfigurations = configuration.configurationsAt(CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT);
			for (SubnodeConfiguration genomicBoundariesToReportConfiguration : genomicBoundariesToReportConfigurations) {
				// Margin is optional: when absent, the one-argument GenomicBoundaries constructor
				// is used; when present but empty, it becomes 0. A value that is not an integer
				// throws NumberFormatException out of main.
				if (genomicBoundariesToReportConfiguration.containsKey(CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT_MARGIN)) {
					String marginString = genomicBoundariesToReportConfiguration.getString(CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT_MARGIN);
					int margin = marginString.equals("") ? 0 : Integer.parseInt(marginString);
					genomicBoundariesToReport.put(genomicBoundariesToReportConfiguration.getString(CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT_NAME),
							new GenomicBoundaries(genomicBoundariesToReportConfiguration.getString(CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT_FILE), margin));
				} else {
					genomicBoundariesToReport.put(genomicBoundariesToReportConfiguration.getString(CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT_NAME),
							new GenomicBoundaries(genomicBoundariesToReportConfiguration.getString(CONFIGURATION_GENOMIC_BOUNARIES_TO_REPORT_FILE)));
				}
			}


			// Each Calculation element is an independent run; runs execute one after another and
			// reuse the shared maps loaded above.
			List<SubnodeConfiguration> calculationsConfigurations = configuration.configurationsAt(CONFIGURATION_CALCULATIONS);
			for (SubnodeConfiguration calculationsConfiguration : calculationsConfigurations) {
				CalculateIntersection intersection = new CalculateIntersection(calculationsConfiguration, snpAlleleFrequencies, genotypingChips, genomicBoundariesToReport);
				intersection.runIntesection();
			}
		} else {

			// The built-in setup has no chips, so loadChipSnps returns an empty map.
			HashMap<String, String> chipSnpsFilePaths = new HashMap<String, String>();

			TreeMap<String, ChipSnps> genotypingChips = loadChipSnps(chipSnpsFilePaths);
			ArrayList<HashMap<String, String>> alleleFrequenciesFiles = new ArrayList<HashMap<String, String>>();
			// Two datasets: one with a single population, stored under its own name, and one with
			// three populations, merged by loadMafData into one combined entry.
			HashMap<String, String> ceuFiles = new HashMap<String, String>();
			ceuFiles.put("CEU", "/data/hapmap/freq/");
			alleleFrequenciesFiles.add(ceuFiles);
			HashMap<String, String> yriAswLwkFiles = new HashMap<String, String>();
			yriAswLwkFiles.put("YRI", "/data/hapmap/freq/");
			yriAswLwkFiles.put("ASW", "/data/hapmap/freq/");
			yriAswLwkFiles.put("LWK", "/data/hapmap/freq/");
			alleleFrequenciesFiles.add(yriAswLwkFiles);
			TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies = loadMafData(alleleFrequenciesFiles);
			TreeMap<String, GenomicBoundaries> boundariesToReport = new TreeMap<String, GenomicBoundaries>();
			boundariesToReport.put("Celiac Loci", new GenomicBoundaries("/data/Celiac40ExomsProject/celiacLoci.txt"));
			boundariesToReport.put("Celiac Loci + 500kb", new GenomicBoundaries("/data/Celiac40ExomsProject/celiacLoci.txt", 500000));
			boundariesToReport.put("Celiac Linkage", new GenomicBoundaries("/data/Celiac40ExomsProject/celiacLinkageRegions.txt"));
			boundariesToReport.put("Immunochip Loci", new GenomicBoundaries("/data/Celiac40ExomsProject/immunochipLoci.txt"));

			// A null path means runIntesection reads every nucleotide without region filtering.
			String genomicBoundariesFilePath = null;
			String samplesFilePath = "/data/Celiac40ExomsProject/familyStructure.txt";
			String sequenceFolderPath = "/data/Celiac40ExomsProject/SequencingAnnotation/";
			String outputFolderPath = "/data/Celiac40ExomsProject/IntersectionOutput/test3/";
			// The built-in run writes the split Excel overview and needs QC passes in at least 2
			// samples.
			CalculateIntersection intersection = new CalculateIntersection(genomicBoundariesFilePath, samplesFilePath, sequenceFolderPath, outputFolderPath, snpAlleleFrequencies, genotypingChips, boundariesToReport, VariantOverviewFormats.XlsChromosomeSplit, 2);
			intersection.runIntesection();
		}

	}

	/**
	 * Loads the chip and frequency data from paths instead of receiving them. The format name goes
	 * through VariantOverviewFormats.valueOf, so it must match a constant exactly.
	 */
	public CalculateIntersection(String genomicBoundariesFilePath, String samplesFilePath, String sequenceFolderPath, String outputFolderPath, ArrayList<HashMap<String, String>> alleleFrequenciesFiles, HashMap<String, String> chipSnpsFilePaths, String variantOverviewFormatName, int minimumTimesPassQc) {
		this.genomicBoundariesFilePath = genomicBoundariesFilePath;
		this.samplesFilePath = samplesFilePath;
		this.sequenceFolderPath = sequenceFolderPath;
		this.outputFolderPath = outputFolderPath;
		this.genotypingChips = loadChipSnps(chipSnpsFilePaths);
		this.snpAlleleFrequencies = loadMafData(alleleFrequenciesFiles);
		this.genomicBoundariesToReport = null;
		this.variantOverviewFormat = convertGeneOverviewFileTypeNameToFormat(variantOverviewFormatName);
		this.minimumTimesPassQc = minimumTimesPassQc;
	}

	/**
	 * Stores the given maps by reference, so every instance built from the same maps sees the same
	 * objects.
	 */
	public CalculateIntersection(String genomicBoundariesFilePath, String samplesFilePath, String sequenceFolderPath, String outputFolderPath, TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies, TreeMap<String, ChipSnps> genotypingChips, TreeMap<String, GenomicBoundaries> boundariesToReport, VariantOverviewFormats variantOverviewFormat, int minimumTimesPassQc) {
		this.genomicBoundariesFilePath = genomicBoundariesFilePath;
		this.samplesFilePath = samplesFilePath;
		this.sequenceFolderPath = sequenceFolderPath;
		this.outputFolderPath = outputFolderPath;
		this.snpAlleleFrequencies = snpAlleleFrequencies;
		this.genotypingChips = genotypingChips;
		this.genomicBoundariesToReport = boundariesToReport;
		this.variantOverviewFormat = variantOverviewFormat;
		this.minimumTimesPassQc = minimumTimesPassQc;
	}

	public CalculateIntersection(SubnodeConfiguration runConfiguration, TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies, TreeMap<String, ChipSnps> genotypingChips, TreeMap<String, GenomicBoundaries> boundariesToReport) throws Exception {
		// An empty GenomicsBoundariesFile value is turned into null, so runIntesection treats it
		// like an absent key and skips region filtering.
		this.genomicBoundariesFilePath = runConfiguration.getString(CONFIGURATION_CALCULATIONS_GENOMICS_BOUNDARIES_FILE, null);
		if (this.genomicBoundariesFilePath != null && this.genomicBoundariesFilePath.equals("")) {
			this.genomicBoundariesFilePath = null;
		}
		this.samplesFilePath = runConfiguration.getString(CONFIGURATION_CALCULATIONS_SAMPLE_FILE);
		this.sequenceFolderPath = runConfiguration.getString(CONFIGURATION_CALCULATIONS_SEQUENCE_FOLDER);
		this.outputFolderPath = runConfiguration.getString(CONFIGURATION_CALCULATIONS_OUTPUT_FOLDER);
		// An unknown format name makes valueOf throw IllegalArgumentException. MinimumPassQcInSet
		// is read as a primitive int, so the key must be present and numeric.
		this.variantOverviewFormat = VariantOverviewFormats.valueOf(runConfiguration.getString(CONFIGURATION_CALCULATIONS_GENE_OVERVIEW_OUTPUT_FORMAT));
		this.minimumTimesPassQc = runConfiguration.getInt(CONFIGURATION_CALCULATIONS_MINIMUM_PASS_QC_IN_SET);

		this.snpAlleleFrequencies = snpAlleleFrequencies;
		this.genotypingChips = genotypingChips;
		this.genomicBoundariesToReport = boundariesToReport;
	}

	private static void loadGlobalConfiguration(Configuration configuration) {
	}

	/**
	 * Samples must be fully read before any intersection, because calculateIntersection works only
	 * on the nucleotides stored on each Sample. Each intersection writer is closed before the next
	 * is created.
	 */
	public void runIntesection() throws Exception {

		// read boundaries if any

		GenomicBoundaries genomicBoundaries = null;
		if (this.genomicBoundariesFilePath != null) {
			try {
				genomicBoundaries = new GenomicBoundaries(genomicBoundariesFilePath);
			} catch (FileNotFoundException ex) {
				System.err.println("Genomic boundaries file not found: " + genomicBoundariesFilePath);
				ex.printStackTrace();
				System.exit(-1);
			} catch (IOException ex) {
				System.err.println("Can not read genomic boundaries file" + genomicBoundariesFilePath);
				ex.printStackTrace();
				System.exit(-1);
			}
		}

		// read samples
		SampleSet samples = null;
		try {
			samples = new SampleSet(this.samplesFilePath);
		} catch (FileNotFoundException ex) {
			System.err.println("sample info file not found: " + this.samplesFilePath);
			ex.printStackTrace();
			System.exit(-1);
		} catch (IOException ex) {
			System.err.println("Can not read sample info file" + this.samplesFilePath);
			ex.printStackTrace();
			System.exit(-1);
		}

		//Read snp files
		SequenceData sequenceData = new SequenceDataQ20(this.sequenceFolderPath, ".snp");

		GffData gffData = new GffData(this.sequenceFolderPath);

		// May remove samples whose sequencing data is not found, before any set is intersected.
		readSampleSnpData(samples, sequenceData, gffData, genomicBoundaries);
		System.out.println("Done reading samples");

		// "All" names the output of the intersection over the whole sample set.
		IntersectionWriter intersectionWriter = new IntersectionWriter(outputFolderPath, "All", samples, genotypingChips, snpAlleleFrequencies);
		calculateIntersection(samples, intersectionWriter, this.minimumTimesPassQc);
		intersectionWriter.close();

		HashMap<String, SampleSet> familySampleSets = samples.getFamilySampleSets();
		VariantOverview familyVariantOverview = null;
		// Only the two format constants handled here produce an overview object.
		switch (this.variantOverviewFormat) {
			case XlsChromosomeSplit:
				familyVariantOverview = new VariantOverviewXlx(genotypingChips, snpAlleleFrequencies, genomicBoundariesToReport);
				break;
			case Text:
				familyVariantOverview = new VariantOverviewWriterTab(genotypingChips, snpAlleleFrequencies, genomicBoundariesToReport);
		}

		for (Map.Entry<String, SampleSet> familySampleSetsEntry : familySampleSets.entrySet()) {
			SampleSet familySamples = familySampleSetsEntry.getValue();
			intersectionWriter = new IntersectionWriter(outputFolderPath, familySampleSetsEntry.getKey(), familySamples, genotypingChips, snpAlleleFrequencies);
			ArrayList<GffSnp> intercectingSnps = calculateIntersection(familySamples, intersectionWriter, this.minimumTimesPassQc);
			// Each family's shared variants are collected under the family name; the overview is
			// written once, after the last family, with all family names.
			familyVariantOverview.addSetVariants(familySampleSetsEntry.getKey(), intercectingSnps);
			intersectionWriter.close();
		}
		familyVariantOverview.writeOverview(outputFolderPath, "geneOverview", familySampleSets.keySet());

		// Population sets get intersection files only; they are not added to the variant overview.
		HashMap<String, SampleSet> populationSampleSets = samples.getPopulationSampleSets();
		for (Map.Entry<String, SampleSet> populationSampleSetsEntry : populationSampleSets.entrySet()) {
			SampleSet populationSamples = populationSampleSetsEntry.getValue();
			intersectionWriter = new IntersectionWriter(outputFolderPath, populationSampleSetsEntry.getKey(), populationSamples, genotypingChips, snpAlleleFrequencies);
			calculateIntersection(populationSamples, intersectionWriter, this.minimumTimesPassQc);
			intersectionWriter.close();
		}
	}

	/**
	 * For each sample, loads its sequence data and GFF file, then streams its nucleotides. When a
	 * region set is given, only nucleotides inside a boundary are kept; those the GFF file
	 * contains are flagged as passed QC, and all kept nucleotides are stored on the sample. The
	 * boundary iterator only moves forward, so nucleotides must arrive grouped by chromosome in
	 * ascending position, and each chromosome's boundaries must be in ascending order.
	 */
	private static void readSampleSnpData(SampleSet samples, SequenceData sequenceData, GffData gffData, GenomicBoundaries genomicBoundaries) {

		GffFile gffFile;
		for (Iterator<Sample> sampleIterator = samples.iterator(); sampleIterator.hasNext();) {
			Sample sample = sampleIterator.next();
			try {
				try {
					sequenceData.loadIndividual(sample.getSampleId());
					gffFile = gffData.loadIndividual(sample.getSampleId());
				} catch (FileNotFoundException ex) {
					System.out.println("Skipping: " + sample.getSampleId() + " sequecing data not found");
					// A skipped sample has no data or GFF file, so it is left out of every set.
					sampleIterator.remove();
					continue;
				}
				sample.setGffFile(gffFile);
				System.out.println("sample: " + sample.getSampleId());
				SequenceNucleotide snp = null;
				Iterator<GenomicBoundary> chromosomeBoundaries = null;
				GenomicBoundary currentBoundary = null;

				// Starting value that makes the first nucleotide set up the boundary iterator for
				// its chromosome.
				String currentChromosome = "0";
				nucleotideLoop:
				while ((snp = sequenceData.readNextNucleotide()) != null) {

					if (genomicBoundaries != null) {
						if (!currentChromosome.equals(snp.getChromosome())) {
							// A chromosome with no boundaries is skipped one nucleotide at a time;
							// currentChromosome is not updated, so this check repeats for each of
							// its nucleotides.
							if (!genomicBoundaries.isChromosomeInBoundary(snp.getChromosome())) {
								continue;
							}
							chromosomeBoundaries = genomicBoundaries.getGenomicsBoundarys(snp.getChromosome()).iterator();
							currentChromosome = snp.getChromosome();
							currentBoundary = chromosomeBoundaries.next();
						}
						// skip nucleotides beyond the last boundary of the chromosome
						while (snp.getPosition() > currentBoundary.getStop()) {
							// Advances to the first boundary whose stop is at or past the
							// position. Because the iterator never goes back, a boundary passed
							// here stays passed for the rest of the chromosome.
							if (chromosomeBoundaries.hasNext()) {
								currentBoundary = chromosomeBoundaries.next();
							} else {
								continue nucleotideLoop;
							}
						}
						// Example with boundaries [100,200] and [500,600]: position 550 advances
						// past the first and is kept, since 550 >= 500; position 300 advances to
						// the second and is dropped here, since 300 < 500; position 700 exhausts
						// the iterator and continues the outer loop.
						if (snp.getPosition() < currentBoundary.getStart()) {
							continue;
						}
					}
					// Nucleotides absent from the GFF file are still stored, unflagged, so they
					// can match across samples but do not count toward timesPassQc.
					if (gffFile.findSnp(snp.getChromosome(), snp.getPosition())) {
						snp.setPassedQc(true);
					}
					sample.addSnp(snp);
				}

			} catch (Exception ex) {
				// Any other error while reading a sample ends the whole process, not just that
				// sample.
				System.err.println("Error reading genotype data for sample: " + sample.getSampleId());

				ex.printStackTrace();
				System.exit(-1);
			}
		}
	}

	/**
	 * Walks every nucleotide of the first sample. A position is kept only if every other sample
	 * has the same chromosome, a nucleotide at that position and the same nucleotide call. It
	 * counts how many samples passed QC there and takes the annotation record from the first
	 * sample that passed. Kept positions go to the writer with their count and are returned in the
	 * first sample's map order. Sets with fewer than two samples return null and write nothing.
	 */
	private static ArrayList<GffSnp> calculateIntersection(SampleSet samples, IntersectionWriter intersectionWriter, int minimumTimesPassQc) throws IOException {

		// The same Sample objects are used again in the all-samples, family and population runs,
		// so each sample's GFF file is reset before annotation records are read for this set.
		for (Sample sample : samples) {
			sample.getGffFile().resetFile();
		}

		int intercectingSnpCount = 0;
		ArrayList<GffSnp> intercectingSnps = new ArrayList<GffSnp>();

		if (samples.size() < 2) {
			return null;
		}
		for (TreeMap<Integer, SequenceNucleotide> chromosomeSnps : samples.get(0).getSnps().values()) {
			snpLoop:
			for (SequenceNucleotide snp : chromosomeSnps.values()) {
				// The first sample's annotation is read only if it passed QC; otherwise gffSnp
				// stays null until a later matching sample passes.
				GffSnp gffSnp = snp.isPassedQc() ? samples.get(0).getGffFile().readSnp(snp.getChromosome(), snp.getPosition()) : null;
				int timesPassQc = snp.isPassedQc() ? 1 : 0;
				for (int i = 1; i < samples.size(); i++) {
					Sample currentSample = samples.get(i);
					// A missing chromosome, a missing position or a different nucleotide call in
					// any sample drops the position at once.
					if (!currentSample.contrainsChromosome(snp.getChromosome())) {
						continue snpLoop;
					}
					TreeMap<Integer, SequenceNucleotide> currentSampleChromosome = currentSample.getSnps().get(snp.getChromosome());
					if (!currentSampleChromosome.containsKey(snp.getPosition())) {
						continue snpLoop;
					}
					SequenceNucleotide sampleSnp = currentSample.getSnps().get(snp.getChromosome()).get(snp.getPosition());
					if (sampleSnp.getNucleotide() != snp.getNucleotide()) {
						continue snpLoop;
					}
					if (sampleSnp.isPassedQc()) {
						timesPassQc++;
						if (gffSnp == null) {
							gffSnp = currentSample.getGffFile().readSnp(sampleSnp.getChromosome(), sampleSnp.getPosition());

						}
					}
				}
				// Example with three samples sharing a nucleotide, where QC passed in the first
				// and third: timesPassQc is 2, so a threshold of 2 reports it and a threshold of 3
				// does not.
				if (timesPassQc >= minimumTimesPassQc) {
					// When no annotation record was obtained, the chromosome, position and sample
					// ids are printed to standard output, and the null record is still added and
					// written.
					if (gffSnp == null) {
						System.out.println(snp.getChromosome());
						System.out.println(snp.getPosition());
						for (Sample sample : samples) {
							System.out.println(sample.getSampleId());

						}
					}
					intercectingSnpCount++;
					intercectingSnps.add(gffSnp);
					intersectionWriter.addSnp(gffSnp, timesPassQc);
				}
			}
		}


		return intercectingSnps;
	}

	/**
	 * Builds a name-sorted map of loaded chip SNP lists; an empty input gives an empty map, and
	 * any file that cannot be read ends the process.
	 */
	private static TreeMap<String, ChipSnps> loadChipSnps(HashMap<String, String> chipSnpsFilePaths) {

		TreeMap<String, ChipSnps> chipSnps = new TreeMap<String, ChipSnps>();
		for (Map.Entry<String, String> chipSnpsFilePath : chipSnpsFilePaths.entrySet()) {
			try {
				chipSnps.put(chipSnpsFilePath.getKey(), new ChipSnps(chipSnpsFilePath.getValue()));
			} catch (FileNotFoundException ex) {
				System.err.println("chip file not found: " + chipSnpsFilePath);
				ex.printStackTrace();
				System.exit(-1);
			} catch (IOException ex) {
				System.err.println("Can not read chip file" + chipSnpsFilePath);
				ex.printStackTrace();
				System.exit(-1);
			}
		}

		return chipSnps;

	}

	/**
	 * Each inner map is one dataset. A dataset with a single population is stored under that
	 * population's name. One with several populations is merged by combinePopulations and stored
	 * under the combined object's population name. A later dataset with the same name replaces an
	 * earlier one.
	 */
	private static TreeMap<String, SnpAlleleFrequencies> loadMafData(ArrayList<HashMap<String, String>> alleleFrequenciesFiles) {

		TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies = new TreeMap<String, SnpAlleleFrequencies>();

		for (HashMap<String, String> alleleFrequencySetFiles : alleleFrequenciesFiles) {
			ArrayList<SnpAlleleFrequencies> setSnpAlleleFrequencies = new ArrayList<SnpAlleleFrequencies>();
			for (Map.Entry<String, String> alleleFrequencyFileEntry : alleleFrequencySetFiles.entrySet()) {
				try {
					System.out.println("Loading: " + alleleFrequencyFileEntry.getKey());
					// The entry value is passed to the loader as the location and the key as the
					// population name; the key is also what is logged.
					setSnpAlleleFrequencies.add(HapmapSnpAlleleFrequenciesLoader.loadSnpAlleleFrequencies(alleleFrequencyFileEntry.getValue(), alleleFrequencyFileEntry.getKey()));
				} catch (FileNotFoundException ex) {
					System.err.println("Allele frequency file not found");
					ex.printStackTrace();
					System.exit(-1);
				} catch (IOException ex) {
					System.err.println("Error reading allele frequency file");
					ex.printStackTrace();
					System.exit(-1);
				} catch (Exception ex) {
					System.err.println("Error reading allele frequency file");
					ex.printStackTrace();
					System.exit(-1);
				}
			}

			if (setSnpAlleleFrequencies.size() == 1) {
				snpAlleleFrequencies.put(setSnpAlleleFrequencies.get(0).getPopulation(), setSnpAlleleFrequencies.get(0));
			} else {
				SnpAlleleFrequencies combined = SnpAlleleFrequencies.combinePopulations(setSnpAlleleFrequencies);
				snpAlleleFrequencies.put(combined.getPopulation(), combined);
			}
		}

		return snpAlleleFrequencies;


	}

	/**
	 * valueOf matches the exact, case-sensitive constant name and throws IllegalArgumentException
	 * for any other string.
	 */
	public static VariantOverviewFormats convertGeneOverviewFileTypeNameToFormat(String fileTypeName) {
		return VariantOverviewFormats.valueOf(fileTypeName);
	}

	/**
	 * Parses the XML file and checks its version, ending the process on either failure, so callers
	 * always receive a parsed configuration of the required version.
	 */
	private static XMLConfiguration loadConfiguration(String configurationFile) {


		XMLConfiguration configuration = null;
		try {
			configuration = new XMLConfiguration(configurationFile);
		} catch (Exception ex) {
			String error = "Error loading configuration file: " + configurationFile + "\n" + ex.getMessage();
			System.err.println(error);
			System.exit(-1);
		}

		// The version is read as an attribute of the root element, not as a child element.
		List<ConfigurationNode> configurationVersionAttributeList = configuration.getRootNode().getAttributes(CONFIGURATION_VERSION);
		String configurationVersion;
		if (configurationVersionAttributeList.isEmpty()) {
			configurationVersion = "0";
		} else {
			configurationVersion = configurationVersionAttributeList.get(0).getValue().toString();
		}
		// Example: a file whose root has no configVersion attribute gets "0", which differs from
		// "1", so the error message is printed and the process exits.
		if (!configurationVersion.equals(CONFIGURATION_VERSION_NEEDED)) {

			String error = "Error old configuration file " + configurationFile + System.getProperty("line.separator") + "Found version: "
					+ configurationVersion + " requires configuration version: " + CONFIGURATION_VERSION_NEEDED;
			System.err.println(error);
			System.exit(-1);
		}


		System.out.println("Using configuration file: " + configurationFile);
		System.out.println();

		return configuration;
	}
}
