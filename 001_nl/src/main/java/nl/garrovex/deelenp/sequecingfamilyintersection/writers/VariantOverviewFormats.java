/*
 * Lists the two overview output formats that can be selected.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection.writers;

public enum VariantOverviewFormats {

	Text,
        XlsChromosomeSplit
}
