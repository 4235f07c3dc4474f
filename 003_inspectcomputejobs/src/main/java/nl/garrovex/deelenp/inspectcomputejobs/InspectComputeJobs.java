/*
 * Scans one folder for job scripts named like s<digits>_<anything>.sh and, for each, reports
 * whether sibling files sharing the job's stem with .finished, .out and .err suffixes exist and
 * how large they are. The folder comes from the first argument or the working directory. The
 * program exits with status -1 unless that path is a readable directory. Matching goes through
 * PatternFileNameFilter with the class-level pattern. Jobs are processed in sorted order, and four
 * counters built up in the loop feed the closing summary.
 */
package nl.garrovex.deelenp.inspectcomputejobs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.regex.Pattern;

public class InspectComputeJobs {
    
    /**
     * Anchored at both ends and matched against the bare file name: "s12_map.sh" passes, while
     * "s_map.sh" (no digits) and "s12map.sh" (no underscore) do not.
     */
    private static final Pattern computeJobPattern = Pattern.compile("^s[\\d]+_.*\\.sh$");
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        
        System.out.println();
        
        System.out.println("  /-------------------------\\" );
        System.out.println("  |  Inspect compute jobs   |" );
        System.out.println("  |       Alex Sample       |" );
        System.out.println("  |  asample@mail.example   |" );
        System.out.println("  \\-------------------------/" );
        
        System.out.println();
        
        File jobFolder;
        
        // Only args[0] is used; any further arguments are ignored.
        if(args.length == 0){
            System.out.println("No argument supplied. Working in current dir");
            String currentDirPath = System.getProperty("user.dir");
            jobFolder = new File(currentDirPath);
        }else{
            jobFolder = new File(args[0]);
        }
        
        System.out.println("Investigating: " + jobFolder.getAbsolutePath());
        System.out.println();
        
        // The directory test runs first, so a path that does not exist is reported as not a folder
        // rather than as unreadable.
        if(!jobFolder.isDirectory()){
            System.err.println("Specified path is not a folder");
            System.exit(-1);
        }
        
        if(!jobFolder.canRead()){
            System.err.println("Specified path can not be read");
            System.exit(-1);
        }
        
        FilenameFilter computeJobFileNameFilter = new PatternFileNameFilter(computeJobPattern);
        
        File[] computeJobFiles = jobFolder.listFiles(computeJobFileNameFilter);
        
        // Files compare by their path strings, so "s10_a.sh" sorts and prints before "s2_a.sh".
        Arrays.sort(computeJobFiles);
        
        int warningCount = 0;
        int errorCount = 0;
        int outputCount = 0;
        int finishedJobCount = 0;
        
        for(File computeJobFile : computeJobFiles){
            
            // Drops the ".sh" suffix that the pattern guarantees, so "s03_call.sh" becomes
            // "s03_call", the stem used to build the sibling file names.
            String computeJobName = computeJobFile.getName().substring(0, computeJobFile.getName().length() - 3);
            
            System.out.println("------------------------------------------------");
            System.out.println("   " + computeJobName);
            System.out.println("------------------------------------------------");
            
            File computeJobFinishedFile = new File(jobFolder, computeJobName + ".finished");
            if(computeJobFinishedFile.exists()){
                finishedJobCount++;
                System.out.println(" Job finished");
            } else {
                System.out.println(" Job did not finish");
            }
            
            File computeJobOutputFile = new File(jobFolder, computeJobName + ".out");
            // Empty and non-empty output files both count toward outputCount; only the printed
            // message differs.
            if(computeJobOutputFile.exists() && computeJobOutputFile.length() != 0){
                outputCount++;
                System.out.println(" Output generated. Output file size: " + humanReadableByteCount(computeJobOutputFile.length(), true));
            }  else if(computeJobOutputFile.exists()) {
                outputCount++;
                System.out.println(" Empty output file found");
            } else {
                System.out.println(" No output generated");
            }
            
            File computeJobErrorFile = new File(jobFolder, computeJobName + ".err");
            // Unlike output, an empty .err file does not count as a job with errors.
            if(computeJobErrorFile.exists() && computeJobErrorFile.length() != 0){
                errorCount++;
                System.out.println(" Errors found. Error file size: " + humanReadableByteCount(computeJobErrorFile.length(), true));
            } else if(computeJobErrorFile.exists()) {
                System.out.println(" Empty error file found");
            } else {
                System.out.println(" No error file found");
            }
            
            // An existing .out file with no .finished file adds one warning, even if the .out file
            // is empty.
            if(!computeJobFinishedFile.exists() && computeJobOutputFile.exists()){
                warningCount++;
                System.out.println(" WARNING: there is output but no .finished file");
            }
            
            System.out.println("------------------------------------------------");
            System.out.println();
        }
        
        
        System.out.println("===============================================");
        System.out.println("   Summary");
        System.out.println("===============================================");
        // This is the number of matched scripts, whatever sibling files each one has.
        System.out.println("Total jobs: " + computeJobFiles.length);
        System.out.println("Finished jobs: " + finishedJobCount);
        System.out.println("Jobs with output: " + outputCount);
        System.out.println("Jobs with errors: " + errorCount);
        System.out.println("");
        
        if(warningCount == 0){
            System.out.println("No warnings generated");
        } else {
            System.out.println("There " + (warningCount == 1 ? "is " :"are ") + warningCount + " warnings generated!");
        }
        
        System.out.println();
        
    }
    
    
    /**
     * Formats a byte count with one decimal place and either a decimal (si) or a binary unit
     * prefix.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Values below one unit print as plain bytes, which also keeps exp at 1 or more so that
        // charAt(exp - 1) stays in range.
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the integer part of the logarithm of bytes to base unit. For 1500 with si, 1.06
        // truncates to 1, giving prefix "k" and "1.5 kB". For 2048 without si, the result is "2.0
        // KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
    
}
