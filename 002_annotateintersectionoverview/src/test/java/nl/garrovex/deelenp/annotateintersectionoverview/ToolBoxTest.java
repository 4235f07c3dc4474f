/*
 * trimChr strips a leading "chr" in any letter case and leaves names without it alone, but only at
 * the start: "Chr" becomes empty and "xchr7" is unchanged.
 */
package nl.garrovex.deelenp.annotateintersectionoverview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolBoxTest {

    @Test
    public void trimChrDropsLeadingChrInAnyCase() {
        assertEquals("7", ToolBox.trimChr("chr7"));
        assertEquals("X", ToolBox.trimChr("CHRX"));
        assertEquals("", ToolBox.trimChr("Chr"));
        assertEquals("7", ToolBox.trimChr("7"));
        assertEquals("xchr7", ToolBox.trimChr("xchr7"));
    }
}
