/*
 * Builds an .xls workbook with jxl: a "Read me" legend sheet first, then one sheet per chromosome
 * with a header row and one row per SNP. addSetVariants groups SNPs by chromosome and records
 * which set names each SNP appears in, so all those calls must come before writeOverview. Cells
 * are coloured by rule: novel SNP names, function categories, minor allele frequency bands, and
 * the total count on a gradient scaled to the number of sets. writeHeaderOnSheet and
 * writeSnpOnSheet advance a column counter over the same maps in the same order, so they must be
 * changed together.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection.writers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import nl.garrovex.deelenp.genotypeChips.ChipSnps;
import nl.garrovex.deelenp.sequecingfamilyintersection.GenomicBoundaries;
import nl.garrovex.deelenp.sequenceData.GffSnp;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencies;
import nl.garrovex.deelenp.snpfrequencies.SnpAlleleFrequencyData;

public class VariantOverviewXlx implements VariantOverview {

    private TreeMap<String, ChipSnps> genotypingChips;
    private TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies;
    private TreeMap<String, GenomicBoundaries> boundariesToReport;
    /**
     * Chromosome name maps to SNP, which maps to the set names the SNP was found in; chromosome
     * keys sort as strings, so "10" comes before "2".
     */
    private TreeMap<String, TreeMap<GffSnp, HashSet<String>>> intersectingSnps;
    /**
     * Set in writeOverview and read by getCountFormat to scale the count gradient.
     */
    private int totalSets;
    /**
     * Used with matches(), so the whole chromosome string must be digits before it is written as a
     * number.
     */
    private static final Pattern INT_PATTERN = Pattern.compile("\\d+");
    /**
     * Used with matches(), so only a name that is "snp" followed entirely by digits counts as
     * novel.
     */
    private static final Pattern NOVEL_SNP_PATTERN = Pattern.compile("^snp\\d+");
    /**
     * Each instance keeps its own formats, as jxl ties a format to the first workbook that uses
     * it. They stay null until setFormats() runs, so it must be called before any sheet is written.
     */
    private WritableCellFormat defaultFormat = null;
    private WritableCellFormat headerFormat = null;
    private WritableCellFormat grayBackFormat = null;
    private WritableCellFormat redBackFormat = null;
    private WritableCellFormat[] brownGradientFormat = null;
    /**
     * Keys must equal getFunction() exactly; other functions get no background.
     */
    private HashMap<String, WritableCellFormat> functionFormats = null;
    private WritableCellFormat maf0Format = null;
    private WritableCellFormat maf0p01Format = null;
    private WritableCellFormat maf0p01t0p05Format = null;
    /**
     * Each byte is an index into Colour.getAllColours(); these eight entries become the eight
     * count formats in brownGradientFormat.
     */
    private static final byte[] BROWN_GRADIENT = new byte[]{2, 22, 39, 47, 48, 49, 56, 12};

    /**
     * Creates an empty instance. Nothing will be reported in the overview
     */
    public VariantOverviewXlx() {
        this.genotypingChips = null;
        this.snpAlleleFrequencies = null;
        this.boundariesToReport = null;
        this.intersectingSnps = new TreeMap<String, TreeMap<GffSnp, HashSet<String>>>();
    }

    public VariantOverviewXlx(TreeMap<String, ChipSnps> genotypingChips, TreeMap<String, SnpAlleleFrequencies> snpAlleleFrequencies, TreeMap<String, GenomicBoundaries> boundariesToReport) {
        this.genotypingChips = genotypingChips;
        this.snpAlleleFrequencies = snpAlleleFrequencies;
        this.boundariesToReport = boundariesToReport;
        this.intersectingSnps = new TreeMap<String, TreeMap<GffSnp, HashSet<String>>>();
    }

    /**
     * Formats are created lazily. Each is built only while its field is null, so repeated
     * calls reuse the existing ones.
     */
    private void setFormats() throws WriteException {

        if (defaultFormat == null) {
            defaultFormat = new WritableCellFormat();
        }

        if (headerFormat == null) {
            headerFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
            headerFormat.setAlignment(Alignment.CENTRE);
        }

        if (grayBackFormat == null) {
            grayBackFormat = new WritableCellFormat();
            grayBackFormat.setBackground(Colour.GREY_40_PERCENT);
        }

        if (redBackFormat == null) {
            redBackFormat = new WritableCellFormat();
            redBackFormat.setBackground(Colour.RED);
        }

        if (brownGradientFormat == null) {
            brownGradientFormat = new WritableCellFormat[BROWN_GRADIENT.length];
            for (byte i = 0; i < BROWN_GRADIENT.length; ++i) {
                brownGradientFormat[i] = new WritableCellFormat();
                brownGradientFormat[i].setBackground(Colour.getAllColours()[BROWN_GRADIENT[i]]);
            }
        }

        if (functionFormats == null) {
            functionFormats = new HashMap<String, WritableCellFormat>();
            WritableCellFormat misssenseFormat = new WritableCellFormat();
            misssenseFormat.setBackground(Colour.PINK);
            functionFormats.put("missense", misssenseFormat);
            WritableCellFormat utr5Format = new WritableCellFormat();
            utr5Format.setBackground(Colour.GREEN);
            functionFormats.put("utr-5", utr5Format);
            WritableCellFormat utr3Format = new WritableCellFormat();
            utr3Format.setBackground(Colour.LIGHT_BLUE);
            functionFormats.put("utr-3", utr3Format);
            WritableCellFormat readthroughFormat = new WritableCellFormat();
            readthroughFormat.setBackground(Colour.GOLD);
            functionFormats.put("readthrough", readthroughFormat);
            WritableCellFormat spliceSiteFormat = new WritableCellFormat();
            spliceSiteFormat.setBackground(Colour.ORANGE);
            functionFormats.put("spliceSite", spliceSiteFormat);
            WritableCellFormat nonsenseFormat = new WritableCellFormat();
            nonsenseFormat.setBackground(Colour.RED);
            functionFormats.put("nonsense", nonsenseFormat);
        }

        //Create formats for MAF
        if (maf0Format == null) {
            maf0Format = new WritableCellFormat();
            maf0Format.setBackground(Colour.GREY_40_PERCENT);
        }

        if (maf0p01Format == null) {
            maf0p01Format = new WritableCellFormat();
            maf0p01Format.setBackground(Colour.RED);
        }

        if (maf0p01t0p05Format == null) {
            maf0p01t0p05Format = new WritableCellFormat();
            maf0p01t0p05Format.setBackground(Colour.PINK);
        }

    }

    @Override
    public void writeOverview(String outputFolderPath, String fileName, Set<String> setNames) throws IOException, WriteException {

        setFormats();

        // Stored here because getCountFormat needs the number of sets for every row.
        this.totalSets = setNames.size();

        (new File(outputFolderPath)).mkdirs();

        String[] setNamesSorted = setNames.toArray(new String[setNames.size()]);
        Arrays.sort(setNamesSorted);

        StringBuilder filePath = new StringBuilder(outputFolderPath);
        // An empty outputFolderPath makes charAt throw; otherwise a separator is added only when
        // missing.
        if (filePath.charAt(filePath.length() - 1) != File.separatorChar) {
            filePath.append(File.separatorChar);
        }
        filePath.append(fileName);
        filePath.append(".xls");

        // createWorkbook opens the target file; nothing is saved until write() and close() run at
        // the end.
        WritableWorkbook variantOverview = Workbook.createWorkbook(new File(filePath.toString()));

        // The readme goes in at index 0, and each chromosome sheet is then appended at index
        // getNumberOfSheets(), which keeps the readme first.
        addReadmeSheet(variantOverview);

        for (Map.Entry<String, TreeMap<GffSnp, HashSet<String>>> chromsomeSnpsEntry : this.intersectingSnps.entrySet()) {

            // Sheet names are "chr" plus the chromosome key, for example "chrX".
            WritableSheet chromosomeVariants = variantOverview.createSheet("chr" + chromsomeSnpsEntry.getKey(), variantOverview.getNumberOfSheets());

            writeHeaderOnSheet(chromosomeVariants, setNamesSorted);

            // Row 0 holds the header, so SNP rows start at 1.
            int row = 1;

            for (Map.Entry<GffSnp, HashSet<String>> geneVariantEntry : chromsomeSnpsEntry.getValue().entrySet()) {

                writeSnpOnSheet(chromosomeVariants, setNamesSorted, row, geneVariantEntry);

                ++row;
            }
        }

        variantOverview.write();
        variantOverview.close();

    }

    /**
     * A null list is ignored. A SNP added by several sets collects all their names, and adding the
     * same set twice leaves one entry. Whether two GffSnp objects count as the same SNP is decided
     * by the TreeMap's ordering of GffSnp.
     */
    @Override
    public void addSetVariants(String setName, ArrayList<GffSnp> snps) {

        if (snps == null) {
            return;
        }

        for (GffSnp snp : snps) {
            TreeMap<GffSnp, HashSet<String>> chromosomeSnps = null;
            if (this.intersectingSnps.containsKey(snp.getChromosome())) {
                chromosomeSnps = this.intersectingSnps.get(snp.getChromosome());
            } else {
                chromosomeSnps = new TreeMap<GffSnp, HashSet<String>>();
                this.intersectingSnps.put(snp.getChromosome(), chromosomeSnps);
            }

            HashSet<String> sets;
            if (!chromosomeSnps.containsKey(snp)) {
                sets = new HashSet<String>();
                chromosomeSnps.put(snp, sets);
            } else {
                sets = chromosomeSnps.get(snp);
            }

            sets.add(setName);
        }
    }

    /**
     * Columns 0 to 9 are fixed. After them, column is advanced before each optional or set header,
     * so it always holds the last column written. setColumnView widths are in characters.
     */
    private void writeHeaderOnSheet(WritableSheet chromosomeVariants, String[] setNamesSorted) throws WriteException {
        int column;
        chromosomeVariants.addCell(new Label(0, 0, "Gene", headerFormat));
        chromosomeVariants.setColumnView(0, 15);
        chromosomeVariants.addCell(new Label(1, 0, "SNP name", headerFormat));
        chromosomeVariants.setColumnView(1, 12);
        chromosomeVariants.addCell(new Label(2, 0, "SNP chromosome", headerFormat));
        chromosomeVariants.setColumnView(2, 6);
        chromosomeVariants.addCell(new Label(3, 0, "SNP postion", headerFormat));
        chromosomeVariants.setColumnView(3, 12);
        chromosomeVariants.addCell(new Label(4, 0, "Strand", headerFormat));
        chromosomeVariants.setColumnView(4, 6);
        chromosomeVariants.addCell(new Label(5, 0, "Residue change", headerFormat));
        chromosomeVariants.setColumnView(5, 15);
        chromosomeVariants.addCell(new Label(6, 0, "Homozygous", headerFormat));
        chromosomeVariants.setColumnView(6, 12);
        chromosomeVariants.addCell(new Label(7, 0, "Alleles", headerFormat));
        chromosomeVariants.setColumnView(7, 7);
        chromosomeVariants.addCell(new Label(8, 0, "Function", headerFormat));
        chromosomeVariants.setColumnView(8, 18);
        chromosomeVariants.addCell(new Label(9, 0, "mRNA position", headerFormat));
        chromosomeVariants.setColumnView(9, 14);
        column = 9;

        if (this.genotypingChips != null) {
            for (String chipName : this.genotypingChips.keySet()) {
                ++column;
                chromosomeVariants.addCell(new Label(column, 0, "On " + chipName, headerFormat));
                chromosomeVariants.setColumnView(column, 15);
            }
        }

        if (this.snpAlleleFrequencies != null) {
            for (Map.Entry<String, SnpAlleleFrequencies> populationEntry : this.snpAlleleFrequencies.entrySet()) {
                ++column;
                chromosomeVariants.addCell(new Label(column, 0, populationEntry.getKey() + "-minor allele", headerFormat));
                chromosomeVariants.setColumnView(column, 20);
                ++column;
                chromosomeVariants.addCell(new Label(column, 0, "frequency", headerFormat));
                chromosomeVariants.setColumnView(column, 10);
            }
        }

        if (this.boundariesToReport != null) {
            for (String genomicBoundariesName : this.boundariesToReport.keySet()) {
                ++column;
                chromosomeVariants.addCell(new Label(column, 0, genomicBoundariesName, headerFormat));
                chromosomeVariants.setColumnView(column, 20);

            }
        }

        // Set-name columns keep the default width.
        for (String setName : setNamesSorted) {
            ++column;
            chromosomeVariants.addCell(new Label(column, 0, setName, headerFormat));

        }
        ++column;
        chromosomeVariants.addCell(new Label(column, 0, "Total", headerFormat));
    }

    private void writeSnpOnSheet(WritableSheet chromosomeVariants, String[] setNamesSorted, int row, Map.Entry<GffSnp, HashSet<String>> geneVariantEntry) throws WriteException {
        int column;
        GffSnp snp = geneVariantEntry.getKey();
        HashSet<String> setNamesSet = geneVariantEntry.getValue();

        chromosomeVariants.addCell(new Label(0, row, snp.getGene()));

        if (NOVEL_SNP_PATTERN.matcher(snp.getRsNumber()).matches()) {
            chromosomeVariants.addCell(new Label(1, row, snp.getRsNumber(), redBackFormat));
        } else {
            chromosomeVariants.addCell(new Label(1, row, snp.getRsNumber()));
        }

        // Numeric chromosomes are stored as Number cells and others, such as "X", as Label cells;
        // a digits-only string too long for an int would make parseInt throw.
        if (INT_PATTERN.matcher(snp.getChromosome()).matches()) {
            chromosomeVariants.addCell(new Number(2, row, Integer.parseInt(snp.getChromosome())));
        } else {
            chromosomeVariants.addCell(new Label(2, row, snp.getChromosome()));
        }

        chromosomeVariants.addCell(new Number(3, row, snp.getPosition()));

        chromosomeVariants.addCell(new Label(4, row, String.valueOf((char) snp.getStrand())));

        chromosomeVariants.addCell(new Label(5, row, snp.getResidueChange()));

        // Non-homozygous SNPs get 0 on grey; homozygous SNPs get 1 with no background.
        if (snp.isHomozygous()) {
            chromosomeVariants.addCell(new Number(6, row, 1));
        } else {
            chromosomeVariants.addCell(new Number(6, row, 0, grayBackFormat));
        }

        // The column is kept in a variable because the frequency loop below restyles this cell.
        int allelesColumn = 7;
        chromosomeVariants.addCell(new Label(allelesColumn, row, (char) snp.getAlleles()[0] + "/" + (char) snp.getAlleles()[1]));

        if (functionFormats.containsKey(snp.getFunction())) {
            chromosomeVariants.addCell(new Label(8, row, snp.getFunction(), functionFormats.get(snp.getFunction())));
        } else {
            chromosomeVariants.addCell(new Label(8, row, snp.getFunction()));
        }

        chromosomeVariants.addCell(new Number(9, row, snp.getmRnaPosition()));
        column = 9;

        // A chip without the SNP leaves its cell empty, but the column still advances so later
        // columns stay aligned.
        if (this.genotypingChips != null) {
            for (ChipSnps chipSnps : this.genotypingChips.values()) {
                ++column;
                if (chipSnps.containsSnp(snp.getChromosome(), snp.getPosition())) {
                    chromosomeVariants.addCell(new Number(column, row, 1, grayBackFormat));
                }
            }
        }

        if (this.snpAlleleFrequencies != null) {
            // Tracks the lowest MAF applied to the alleles cell so far. A population restyles that
            // cell only when its MAF is below this value and its minor allele is one of the SNP's
            // alleles. For example, matching MAFs of 0.03 then 0.005 turn the cell pink and then
            // red; in the reverse order it stays red. A MAF between 0.05 and 0.051 passes the test
            // but applies the default format.
            float lowestMaf = 0.051f;// for formatting alleles
            for (Map.Entry<String, SnpAlleleFrequencies> populationEntry : this.snpAlleleFrequencies.entrySet()) {
                SnpAlleleFrequencyData snpAlleleFrequencyData = populationEntry.getValue().getFrequencyData(snp.getRsNumber());
                if (snpAlleleFrequencyData != null) {
                    float maf = snpAlleleFrequencyData.getMinorAlleleFrequency();
                    byte ma = snpAlleleFrequencyData.getMinorAllele();
                    WritableCellFormat mafFormat;

                    // Bands: exactly 0 is grey, above 0 up to 0.01 is red, above 0.01 up to 0.05
                    // is pink, and anything higher gets no background; for example, 0.02 gives
                    // pink.
                    if (maf == 0) {
                        mafFormat = maf0Format;
                    } else if (maf <= 0.01f) {
                        mafFormat = maf0p01Format;
                    } else if (maf <= 0.05f) {
                        mafFormat = maf0p01t0p05Format;
                    } else {
                        mafFormat = defaultFormat;
                    }

                    if (maf < lowestMaf) {
                        for (byte allele : snp.getAlleles()) {
                            if (allele == ma) {
                                // The alleles cell already exists from the addCell above, so
                                // getWritableCell can restyle it in place.
                                chromosomeVariants.getWritableCell(allelesColumn, row).setCellFormat(mafFormat);
                                lowestMaf = maf;
                                break;
                            }
                        }
                    }

                    ++column;
                    chromosomeVariants.addCell(new Label(column, row, String.valueOf((char) ma), mafFormat));

                    ++column;
                    chromosomeVariants.addCell(new Number(column, row, maf, mafFormat));
                } else {
                    // With no frequency data, two columns are skipped so later columns stay
                    // aligned.
                    ++column;
                    ++column;
                }

            }
        }

        if (this.boundariesToReport != null) {
            for (GenomicBoundaries genomicBoundaries : this.boundariesToReport.values()) {
                ++column;
                if (genomicBoundaries.isInBoundary(snp.getChromosome(), snp.getPosition())) {
                    chromosomeVariants.addCell(new Number(column, row, 1, grayBackFormat));
                }
            }

        }

        // Each set column gets a grey 1 when the SNP is in that set and is otherwise left empty;
        // total counts the hits.
        int total = 0;
        for (String setName : setNamesSorted) {
            ++column;

            if (setNamesSet.contains(setName)) {
                ++total;
                chromosomeVariants.addCell(new Number(column, row, 1, grayBackFormat));
            }
        }

        ++column;
        chromosomeVariants.addCell(new Number(column, row, total, getCountFormat(total)));
    }

    /**
     * A count of 0 uses the first colour. When there are at most eight sets, count 1 to 8 maps
     * straight to index count - 1. Otherwise the index is round((count - 1) * 7 / (totalSets -
     * 1)); with 15 sets, a count of 8 gives 49 / 14 = 3.5, which rounds to index 4, and a count of
     * 15 gives index 7.
     */
    private WritableCellFormat getCountFormat(int count) {
        if (count == 0) {
            return brownGradientFormat[0];
        }

        if (this.totalSets <= brownGradientFormat.length) {
            return brownGradientFormat[count - 1];
        } else {
            return brownGradientFormat[Math.round(((count - 1) * (brownGradientFormat.length - 1)) / (float) (this.totalSets - 1))];
        }
    }

    /**
     * Legend rows start at row 0 with row 1 left blank. The function colours follow from row 7 in
     * HashMap iteration order, so their order on the sheet is not fixed. The formats must exist,
     * so setFormats has to run first.
     */
    private void addReadmeSheet(WritableWorkbook workbook) throws WriteException {
        WritableSheet readmeSheet = workbook.createSheet("Read me", 0);
        readmeSheet.addCell(new Label(0, 0, "Novel SNP", redBackFormat));

        readmeSheet.addCell(new Label(0, 2, "MAF 0", maf0Format));
        readmeSheet.addCell(new Label(0, 3, "MAF <= 0.01", maf0p01Format));
        readmeSheet.addCell(new Label(0, 4, "MAF <= 0.05", maf0p01t0p05Format));
        readmeSheet.addCell(new Label(0, 5, "If alleles have a background color then one or both of the alleles are consistant with a low minor allele"));

        int row = 7;
        for (Map.Entry<String, WritableCellFormat> functionEntry : functionFormats.entrySet()) {
            readmeSheet.addCell(new Label(0, row, functionEntry.getKey(), functionEntry.getValue()));
            ++row;
        }
    }
}
