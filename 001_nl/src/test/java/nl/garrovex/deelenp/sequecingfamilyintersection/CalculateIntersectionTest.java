/*
 * Before each test, builds a small data set in a fresh temporary folder. Each test then runs
 * CalculateIntersection through its main method or its constructors and checks the files it
 * writes. The data are four samples in two families and two populations, with sequence and GFF
 * files per sample, a chip with one position, one report region, and HapMap-style frequency files
 * in which only rs111 has data.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import jxl.Sheet;
import jxl.Workbook;
import nl.garrovex.deelenp.sequecingfamilyintersection.writers.VariantOverviewFormats;
import nl.garrovex.deelenp.sequenceData.SequenceDataQ20;
import nl.garrovex.deelenp.sequenceData.SequenceNucleotide;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencies;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencyData;
import nl.garrovex.deelenp.snpfrequencies.hapmap.HapmapSnpAlleleFrequenciesLoader;

import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the intersection on two families (F1: s1, s2 of CEU; F2: s3, s4 of YRI) that share 1:100
 * and 2:50, and differ at 1:200 (G in F1, T in F2).
 */
public class CalculateIntersectionTest {

    /**
     * Gives each test an empty folder that is deleted afterwards, so files written by one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    private String dir;
    private String out;

    @Before
    public void writeInput() throws Exception {
        // Ends with '/', which every path built below by plain concatenation depends on.
        dir = temporaryFolder.getRoot().getPath() + "/";
        out = dir + "out/";
        write("samples.txt", "s1\tF1\tCEU", "s2\tF1\tCEU", "s3\tF2\tYRI", "s4\tF2\tYRI");
        for (String sample : new String[]{"s1", "s2", "s3", "s4"}) {
            // s1 and s2 sort before "s3" and get G at 1:200; s3 and s4 get T.
            String at200 = sample.compareTo("s3") < 0 ? "G" : "T";
            // Columns are chromosome, position, nucleotide and quality. The quality of 20 at 1:200
            // sits exactly on the Q20 threshold, so all three positions are read for every sample.
            write("seq/" + sample + ".snp", "1\t100\tA\t30", "1\t200\t" + at200 + "\t20", "2\t50\tC\t40");
            // Lines out of order, as the file's order must not matter.
            write("seq/" + sample + ".gff", "##gff-version 3",
                    "2\tsrc\tSNP\t50\t50\t.\t-\t1\trsNumber=snp12;alleles=C/C;gene=GENEB;function=missense;residueChange=P/L;mRnaPosition=77",
                    "1\tsrc\tSNP\t200\t200\t.\t+\t0\trsNumber=rs222;alleles=" + at200 + "/" + at200 + ";gene=GENEA",
                    "1\tsrc\tSNP\t100\t100\t.\t+\t0\trsNumber=rs111;alleles=A/G;gene=GENEA;function=utr-3");
        }
        // Only 1:100 is on the chip, which is why only the rs111 rows expect 1 in the Is on Chip
        // column.
        write("chip.txt", "1\t100");
        // The region 1:150-250 covers 1:200 but not 1:100 or 2:50, matching the 1 and 0 values in
        // the Region column of the gene overview.
        write("report.txt", "1\t150\t250\tregion");
        String header = "rs# SNPalleles chrom pos strand build center protLSID assayLSID panelLSID QC_code refallele refallele_freq refallele_count otherallele otherallele_freq otherallele_count totalcount";
        // Every chromosome gets a header-only file for both populations; the two chromosome 1
        // files are then rewritten with rs111 data.
        for (String chromosome : "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 X Y M".split(" ")) {
            write("freq/allele_freqs_chr" + chromosome + "_CEU_r27_nr.b36_fwd.txt", header);
            write("freq/allele_freqs_chr" + chromosome + "_YRI_r27_nr.b36_fwd.txt", header);
        }
        // CEU has A 90 and G 30; YRI has A 10 and G 30. Pooled, G is 60 of 160 = 0.375.
        write("freq/allele_freqs_chr1_CEU_r27_nr.b36_fwd.txt", header, "rs111 A/G chr1 100 + ncbi_b36 bbs urn:a urn:b urn:c QC+ A 0.75 90 G 0.25 30 120");
        write("freq/allele_freqs_chr1_YRI_r27_nr.b36_fwd.txt", header, "rs111 A/G chr1 100 + ncbi_b36 bbs urn:a urn:b urn:c QC+ A 0.25 10 G 0.75 30 40");
    }

    /**
     * Creates missing parent folders and joins the lines with '\n' plus a final newline.
     * Files.writeString truncates an existing file, which lets later writes replace fixture files.
     */
    private void write(String file, String... lines) throws Exception {
        File path = new File(dir + file);
        path.getParentFile().mkdirs();
        Files.writeString(path.toPath(), String.join("\n", lines) + "\n");
    }

    private String read(String file) throws Exception {
        return Files.readString(new File(out + file).toPath());
    }

    /**
     * Writes config.xml for one Calculation with the given gene overview format and a minimum of 2
     * passing samples. The CEU folder path lacks a trailing '/' while the YRI one has it.
     */
    private String writeConfiguration(String format) throws Exception {
        write("config.xml", "<Configuration configVersion=\"1\">",
                "<GenotypeChips><GenotypeChip><Name>Chip</Name><File>" + dir + "chip.txt</File></GenotypeChip></GenotypeChips>",
                "<AlleleFrequencyDatasets><AlleleFrequencyDataset>",
                "<AlleleFrequencySource><Population>CEU</Population><File>" + dir + "freq</File></AlleleFrequencySource>",
                "<AlleleFrequencySource><Population>YRI</Population><File>" + dir + "freq/</File></AlleleFrequencySource>",
                "</AlleleFrequencyDataset></AlleleFrequencyDatasets>",
                "<GenomicsBoundariesToReport><GenomicsBoundaries><Name>Region</Name><File>" + dir + "report.txt</File><Margin>0</Margin></GenomicsBoundaries></GenomicsBoundariesToReport>",
                "<Calculations><Calculation><GenomicsBoundariesFile></GenomicsBoundariesFile><SampleFile>" + dir + "samples.txt</SampleFile>",
                "<SequenceFolder>" + dir + "seq</SequenceFolder><OutputFolder>" + out + "</OutputFolder>",
                "<GeneOverviewOutputFormat>" + format + "</GeneOverviewOutputFormat><MinimumPassQcInSet>2</MinimumPassQcInSet></Calculation></Calculations>",
                "</Configuration>");
        return dir + "config.xml";
    }

    /**
     * Calls the static main by reflection, so any class on the classpath can be run by name.
     * System.out is restored in finally even when main throws, and everything main printed is
     * returned.
     */
    private static String runMain(String className, String... args) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true));
        try {
            Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) args);
        } finally {
            System.setOut(original);
        }
        return output.toString();
    }

    private void runWithMinimumPassQc(String genomicBoundariesFilePath, int minimumTimesPassQc) throws Exception {
        // Only the boundaries file and the minimum count vary between callers.
        new CalculateIntersection(genomicBoundariesFilePath, dir + "samples.txt", dir + "seq", out, new TreeMap<String, SnpAlleleFrequencies>(),
                null, null, VariantOverviewFormats.Text, minimumTimesPassQc).runIntesection();
    }

    @Test
    public void mainWritesIntersectionsAndTextGeneOverview() throws Exception {
        runMain(CalculateIntersection.class.getName(), writeConfiguration("Text"));

        String all = read("All.txt");
        assertTrue(all.startsWith("#Set: All\n#Size: 4\n#Samples: s1;s2;s3;s4\n"));
        // rs111 expects 1 for on chip, minor allele G and 0.375 from both populations, and ends
        // with the raw attribute text of its GFF line.
        assertTrue(all.contains("1\t100\trs111\tA/G\t0\tGENEA\t4\t+\t0\tutr-3\t\t0\t1\tG\t0.375\trsNumber=rs111;alleles=A/G;gene=GENEA;function=utr-3\n"));
        assertTrue(all.contains("2\t50\tsnp12\tC/C\t1\tGENEB\t4\t-\t1\tmissense\tP/L\t77\t0\t\t\t"));
        // The families differ at 1:200, so that position must be absent from All but present in
        // each family file with that family's alleles.
        assertFalse(all.contains("1\t200\t"));
        assertTrue(read("F1.txt").contains("1\t200\trs222\tG/G\t1\tGENEA\t2\t"));
        assertTrue(read("F2.txt").contains("1\t200\trs222\tT/T\t1\tGENEA\t2\t"));
        assertTrue(read("CEU.txt").contains("#Samples: s1;s2\n"));
        assertTrue(read("YRI.txt").contains("#Samples: s3;s4\n"));

        List<String> overview = Files.readAllLines(new File(out + "geneOverview.txt").toPath());
        // rs222 has one row per allele pair, with G/G counted under F1 and T/T under F2; rs111 and
        // snp12 are counted once in each family.
        assertEquals(Arrays.asList(
                "Gene\tSNP name\tSNP chromosome\tSNP postion\tStrand\tResidue change\tHomozygous\tAlleles\tFunction\tmRNA position\tIs on Chip\tYRI-CEU-minor allele\tfrequency\tRegion\tF1\tF2\tTotal",
                "GENEA\trs111\t1\t100\t+\t\t0\tA/G\tutr-3\t0\t1\tG\t0.375\t0\t1\t1\t2",
                "GENEA\trs222\t1\t200\t+\t\t1\tG/G\t\t0\t0\t\t\t1\t1\t\t1",
                "GENEA\trs222\t1\t200\t+\t\t1\tT/T\t\t0\t0\t\t\t1\t\t1\t1",
                "GENEB\tsnp12\t2\t50\t-\tP/L\t1\tC/C\tmissense\t77\t0\t\t\t0\t1\t1\t2"), overview);
    }

    @Test
    public void mainWritesXlsGeneOverviewPerChromosome() throws Exception {
        // A second workbook written in the same run must be readable too.
        for (String run : new String[]{"first/", "second/"}) {
            out = dir + run;
            runMain(CalculateIntersection.class.getName(), writeConfiguration("XlsChromosomeSplit"));
            assertGeneOverviewWorkbook();
        }
    }

    private void assertGeneOverviewWorkbook() throws Exception {
        assertTrue(new File(out + "All.txt").exists());
        Workbook workbook = Workbook.getWorkbook(new File(out + "geneOverview.xls"));
        // A Read me sheet comes first, then one sheet per chromosome that has SNPs. Chromosome 1
        // has four rows: the header, rs111 and the two rs222 rows.
        assertEquals(Arrays.asList("Read me", "chr1", "chr2"), Arrays.asList(workbook.getSheetNames()));
        assertEquals("Novel SNP", workbook.getSheet("Read me").getCell(0, 0).getContents());
        Sheet chromosome1 = workbook.getSheet("chr1");
        assertEquals(4, chromosome1.getRows());
        assertEquals("Total", chromosome1.getCell(16, 0).getContents());
        // Same values as the text overview's rs111 row, except that the Region cell (column 13) is
        // expected empty instead of 0.
        String[] row = {"GENEA", "rs111", "1", "100", "+", "", "0", "A/G", "utr-3", "0", "1", "G", "0.375", "", "1", "1", "2"};
        for (int column = 0; column < row.length; column++) {
            assertEquals(row[column], chromosome1.getCell(column, 1).getContents());
        }
        assertEquals("snp12", workbook.getSheet("chr2").getCell(1, 1).getContents());
        workbook.close();
    }

    @Test
    public void testGffSnpCompareTellsAllelesApart() throws Exception {
        // Carriage returns are removed so the comparison holds where println ends lines with
        // "\r\n".
        assertEquals("snp1\nsnp2\n", runMain("test.testGffSnpCompare").replace("\r", ""));
    }

    @Test
    public void constructorFromCalculationRunsIt() throws Exception {
        XMLConfiguration configuration = new XMLConfiguration(writeConfiguration("Text"));
        // Takes the first Calculation subnode and passes it to the constructor together with an
        // empty frequency map.
        SubnodeConfiguration calculation = (SubnodeConfiguration) configuration.configurationsAt("Calculations.Calculation").get(0);

        new CalculateIntersection(calculation, new TreeMap<String, SnpAlleleFrequencies>(), null, null).runIntesection();

        assertTrue(read("All.txt").contains("1\t100\trs111\tA/G\t0\tGENEA\t4\t"));
        assertTrue(new File(out + "geneOverview.txt").exists());
    }

    @Test
    public void constructorFromFilePathsLoadsChipsAndFrequencies() throws Exception {
        HashMap<String, String> ceu = new HashMap<String, String>();
        // Only CEU frequencies are given, so rs111's G frequency is 30 of 120 = 0.25 rather than
        // the pooled 0.375.
        ceu.put("CEU", dir + "freq");
        HashMap<String, String> chips = new HashMap<String, String>();
        chips.put("Chip", dir + "chip.txt");

        new CalculateIntersection(null, dir + "samples.txt", dir + "seq/", out, new ArrayList<HashMap<String, String>>(Arrays.asList(ceu)), chips, "Text", 2).runIntesection();

        assertTrue(read("All.txt").contains("\t0\t1\tG\t0.25\trsNumber=rs111"));
        assertTrue(read("geneOverview.txt").startsWith("Gene\t"));
    }

    @Test
    public void sampleWithoutDataIsSkipped() throws Exception {
        String configuration = writeConfiguration("Text");
        // Rewrites samples.txt after the configuration, adding s5, which has no sequence files.
        write("samples.txt", "s1\tF1\tCEU", "s2\tF1\tCEU", "s3\tF2\tYRI", "s4\tF2\tYRI", "s5\tF2\tYRI");

        String output = runMain(CalculateIntersection.class.getName(), configuration);

        // s5 is reported and left out, while every other output is still written from the four
        // remaining samples.
        assertTrue(output.contains("Skipping: s5 sequecing data not found"));
        assertTrue(read("All.txt").contains("#Samples: s1;s2;s3;s4\n"));
        assertTrue(read("F2.txt").contains("1\t200\trs222\tT/T\t1\tGENEA\t2\t"));
        for (String file : new String[]{"F1.txt", "CEU.txt", "YRI.txt", "geneOverview.txt"}) {
            assertTrue(file, new File(out + file).exists());
        }
    }

    @Test
    public void onlyQ20NucleotidesAreRead() throws Exception {
        // Qualities 19 and 5 fall below 20, so only position 11 is returned, and the next call
        // reaches the end of the file and yields null.
        write("seq/q.snp", "1\t10\tA\t19", "1\t11\tC\t20", "1\t12\tG\t5");
        SequenceDataQ20 sequenceData = new SequenceDataQ20(dir + "seq", ".snp");
        sequenceData.loadIndividual("q");
        SequenceNucleotide nucleotide = sequenceData.readNextNucleotide();
        assertEquals(11, nucleotide.getPosition());
        assertEquals('C', nucleotide.getNucleotide());
        assertNull(sequenceData.readNextNucleotide());
        try {
            sequenceData.loadIndividual("missing");
            assertTrue(false);
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void genomicBoundariesFileRestrictsReadPositionsWithBothEndsInclusive() throws Exception {
        // Position 100 is the end of the first range and 50 the start of the second, so both are
        // read; 1:200 lies outside every range.
        write("boundaries.txt", "1\t50\t100", "2\t50\t60");

        runWithMinimumPassQc(dir + "boundaries.txt", 2);

        String all = read("All.txt");
        assertTrue(all.contains("1\t100\trs111"));
        assertTrue(all.contains("2\t50\tsnp12"));
        assertFalse(read("F1.txt").contains("1\t200\t"));
    }

    @Test
    public void positionNeedsMinimumPassQcInSet() throws Exception {
        // s4 lacks 2:50 in its GFF file, so only three samples pass QC there.
        write("seq/s4.gff", "1\tsrc\tSNP\t100\t100\t.\t+\t0\trsNumber=rs111;alleles=A/G");

        runWithMinimumPassQc(null, 3);
        // With a minimum of 3, 2:50 stays in All with a count of 3.
        assertTrue(read("All.txt").contains("2\t50\tsnp12\tC/C\t1\tGENEB\t3\t"));

        // The second run writes into the same output folder and its All.txt is read: 2:50 now
        // misses the minimum, while 1:100, present in all four GFF files, stays.
        runWithMinimumPassQc(null, 4);
        assertFalse(read("All.txt").contains("2\t50\t"));
        assertTrue(read("All.txt").contains("1\t100\trs111"));
    }

    @Test
    public void twoPopulationsAreCombinedByAlleleCounts() throws Exception {
        ArrayList<SnpAlleleFrequencies> populations = new ArrayList<SnpAlleleFrequencies>();
        populations.add(HapmapSnpAlleleFrequenciesLoader.loadSnpAlleleFrequencies(dir + "freq", "CEU"));
        populations.add(HapmapSnpAlleleFrequenciesLoader.loadSnpAlleleFrequencies(dir + "freq", "YRI"));

        // Summed counts, not averaged frequencies: averaging 0.25 and 0.75 would give 0.5 instead
        // of 60/160 = 0.375.
        SnpAlleleFrequencyData combined = SnpAlleleFrequencies.combinePopulations(populations).getFrequencyData("rs111");

        assertEquals(100, combined.getAlleleCount((byte) 'A'));
        assertEquals(60, combined.getAlleleCount((byte) 'G'));
        assertEquals('G', combined.getMinorAllele());
        assertEquals(0.375f, combined.getMinorAlleleFrequency(), 0.0001f);
    }
}
