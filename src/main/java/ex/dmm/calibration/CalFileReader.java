/*
 * Turns a calibration CSV file into a CalConstantArray. readFile first has parseCsvHeader find the
 * line starting with "Function," and map each trimmed column name to its position. That map is
 * stored in the static csv_index that the per-line helpers read, so it must be set before any row
 * is parsed. The file is then streamed a second time, keeping rows whose Function cell is one of
 * the known function names; parseAsCalConstant converts each one through the string-to-enum
 * switches and passes the result to set on the array from CalConstantArray.getAllConstants.
 */
package ex.dmm.calibration;

import ex.spec.Dmm;
import ex.spec.DmmConstants;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class CalFileReader {
    
    private static Map<String, Integer> csv_index;
    /**
     * Rows are kept only when their Function cell is one of these names; the header row itself has
     * Function there and is dropped.
     */
    static Set<String> calFunctions = new HashSet<>(Arrays.asList(
        new String[] {"Information", "AC Filter", "DC Voltage", "DC Current",
                      "AC Voltage", "AC Current", "4 Wire Resistance",
                      "2 Wire Resistance", }));
    
    /**
     * Read a CSV file and return a <code>CalConstantArray</code> with cal data parsed from it.
     * @param calfile The csv file to read
     * @return The <code>CalConstantArray</code>
     * @throws IOException if the file cannot be opened
     * @throws ParseException if the cal file is malformed
     */
    public static CalConstantArray readFile(File calfile) throws IOException, ParseException, Exception{
        
        try (Stream<String> stream = Files.lines(Paths.get(calfile.toURI()));) {
        
        // First, get the index of the columns we care about.
        csv_index = parseCsvHeader(calfile);
        
        CalConstantArray.init();
        CalConstantArray calConstants = CalConstantArray.getAllConstants();

            // A row with fewer fields than the Function column's index throws out of the stream
            // here rather than being skipped; a parse failure in map likewise ends the read, and
            // the try block closes the file in both cases.
            stream.filter(line -> calFunctions
                    .contains(getCsvElement(line, csv_index.get("Function"))))
                    .map(line -> parseAsCalConstant(line))
                    .forEach(constant -> calConstants.set(constant));

            return calConstants;
        }
    }

    /**
     * Parses the CSV header and extracts the indices of fields that we care about.
     * @return a map of field name to field index
     */
    private static Map<String, Integer> parseCsvHeader(File csv) throws ParseException, IOException {
        // The header must start exactly with Function, so that name maps to 0 unless it repeats;
        // for Function,Option,Item,Range,Value the map is Function 0, Option 1, Item 2, Range 3,
        // Value 4. A repeated name keeps its last index, and if no such line exists a
        // ParseException is thrown at offset 0.
        Map<String, Integer> indices = new HashMap<>();
        
        try (Stream<String> header = Files.lines(Paths.get(csv.toURI()))) {
        
            // Split the first line beginning with 'Function,'
            String[] csvHeader = header
                .filter(line -> line.startsWith("Function,"))
                .findFirst()
                .orElseThrow(() -> new ParseException("No CSV header found", 0))
                .split(",");
                
            // Go through the resulting array and set up the map
            for (int i = 0; i < csvHeader.length; i++) {
                indices.put(csvHeader[i].trim(), i);
            }
        }
        return indices;
    }
    
    /**
     * Splits on every comma, so a quoted field holding a comma shifts later columns; String.split
     * drops trailing empty fields, so a,b,, yields two elements and asking for index 2 throws.
     */
    private static String getCsvElement(String csv, int index) {
        return csv.split(",")[index].trim();
    }

    /**
     * Parses a line that should have the Function column value, Option column value,
     * Item column value, Range column value, and Value column value in non-consecutive
     * indices into a CalConstant.
     * 
     * @param line The raw line from the file
     * @return a CalConstant with parsed value of line
     */
    private static CalConstant parseAsCalConstant(String line) {

        // Any failure here, such as an unknown name, a bad number or date, or a column missing
        // from the header, is rethrown unchecked because stream lambdas cannot throw checked
        // exceptions; the new exception carries only the fixed message, not the original cause.
        try {
            // Parse the function, option, and item.
            DmmConstants.VTEXDmmCalibrationFunctionEnum func = functionFromString(
                getCsvElement(line, csv_index.get("Function")));
            DmmConstants.VTEXDmmCalibrationFunctionOptionEnum opt = functionOptionFromString(
                getCsvElement(line, csv_index.get("Option")));
            DmmConstants.VTEXDmmCalibrationItemEnum item =
                itemFromString(getCsvElement(line, csv_index.get("Item")));

            // Special case for dates. We need to use a Calendar
            if (func.equals(DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionInfo)) {
                if (item.equals(DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemDate) ||
                    item.equals(DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemDueDate)) {
                    Calendar cal = Calendar.getInstance();
                    // Pattern yyyy-M-d accepts a one- or two-digit month and day; the format is
                    // lenient by default, so an out-of-range day rolls over rather than failing.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
                    cal.setTime(format.parse(getCsvElement(line, csv_index.get("Value"))));
                    return new CalConstant(func, opt, item, 0.0, cal, 0.0, 0.0);
                } else if (item.equals(DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemInternalTemp) ||
                            item.equals(DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemExternalTemp)){
                    float temp = Float.parseFloat(getCsvElement(line, csv_index.get("Value")));
                    return new CalConstant(func, opt, item, 0.0, temp, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
                }
            }
            
            // Need to special-case AC filter. The range column doesn't refer to an enum like other ranges
            double range = 0;
            // AC Filter rows hold a plain number in Range, parsed directly; every other function
            // looks the name up in the range enum and uses its doubleValue.
            if (func.equals(DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionACFilter)) {
                range = Double.parseDouble(getCsvElement(line, csv_index.get("Range")));
            } else {
                range = rangeFromString(getCsvElement(line, csv_index.get("Range"))).doubleValue();
            }
            
            // Get the calibration value, and we're done!
            float calValue = Float.parseFloat(getCsvElement(line, csv_index.get("Value")));

            return new CalConstant(func, opt, item, range, calValue, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        } catch (Exception e) {
            throw new UncheckedIOException("Failed to parse cal file", new IOException());
        }
    }
    
  /**
   * Matches exactly and case-sensitively the same names as calFunctions; anything else throws
   * IllegalArgumentException, which parseAsCalConstant turns into its unchecked error.
   */
  private static DmmConstants.VTEXDmmCalibrationFunctionEnum functionFromString(String function) {
    switch (function) {
      case "Information": return DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionInfo;
      case "AC Filter": return DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionACFilter;
      case "DC Voltage": return DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionDCVolts;
      case "DC Current": return DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionDCCurrent;
      case "AC Voltage": return DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionACVolts;
      case "AC Current": return DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunctionACCurrent;
      case "4 Wire Resistance": return DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunction4WireRes;
      case "2 Wire Resistance": return DmmConstants.VTEXDmmCalibrationFunctionEnum.VTEXDmmCalibrationFunction2WireRes;
      default: throw new IllegalArgumentException(String.format("Unknown Calibration Function: %s", function));
    }
  }
  
  /**
   * Case-sensitive exact match; unlike the other two converters it is public.
   */
  public static DmmConstants.VTEXDmmCalibrationItemEnum itemFromString(String item) {
    switch (item) {
      case "Internal Temperature": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemInternalTemp;
      case "External Temperature": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemExternalTemp;
      case "K1": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemK1;
      case "K2": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemK2;
      case "K4": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemK4;
      case "Gain": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemGain;
      case "Positive Gain": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemPositiveGain;
      case "Negative Gain": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemNegativeGain;
      case "Offset": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemOffset;
      case "DAC Compensation": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemDACCompensation;
      case "R10M": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemR10M;
      case "ISRC": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemISRC;
      case "Date": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemDate;
      case "Due Date": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemDueDate;
      case "No Item": return DmmConstants.VTEXDmmCalibrationItemEnum.VTEXDmmCalibrationItemNoItem;
      default: throw new IllegalArgumentException(String.format("Unknown Calibration Item: %s", item));
    }
  }
  
  /**
   * Maps the Option column; an empty or unknown cell throws and fails the whole read.
   */
  private static DmmConstants.VTEXDmmCalibrationFunctionOptionEnum functionOptionFromString(String functionOption) {
    switch (functionOption) {
      case "No Option": return DmmConstants.VTEXDmmCalibrationFunctionOptionEnum.VTEXDmmCalibrationFunctionOptionNone;
      case "Slow Filter": return DmmConstants.VTEXDmmCalibrationFunctionOptionEnum.VTEXDmmCalibrationFunctionOptionSlowFilter;
      case "Medium Filter": return DmmConstants.VTEXDmmCalibrationFunctionOptionEnum.VTEXDmmCalibrationFunctionOptionMediumFilter;
      case "Fast Filter": return DmmConstants.VTEXDmmCalibrationFunctionOptionEnum.VTEXDmmCalibrationFunctionOptionFastFilter;
      case "External Probe": return DmmConstants.VTEXDmmCalibrationFunctionOptionEnum.VTEXDmmCalibrationFunctionOptionExternalProbe;
      case "No Probe": return DmmConstants.VTEXDmmCalibrationFunctionOptionEnum.VTEXDmmCalibrationFunctionOptionNoProbe;
      case "Low Test Current": return DmmConstants.VTEXDmmCalibrationFunctionOptionEnum.VTEXDmmCalibrationFunctionOptionLowTestCurrent;
      case "High Test Current": return DmmConstants.VTEXDmmCalibrationFunctionOptionEnum.VTEXDmmCalibrationFunctionOptionHighTestCurrent;
      default: throw new IllegalArgumentException(String.format("Unknown Calibration Function Option: %s", functionOption));
    }
  }
  
  /**
   * A name containing Ohm gets an s appended, then spaces are removed on both sides and the two
   * are compared ignoring case. So 10 kOhm is matched as 10kOhms against each enum constant's
   * toString, and the error message shows the name with the added s.
   */
  private static Dmm.VTEXDmmRangeEnum rangeFromString(String name) {
    
    // Append an s to names containing "Ohm"
    if(name.contains("Ohm"))
        name += "s";
    
    // Match at least the spaceless name
    for(Dmm.VTEXDmmRangeEnum e : Dmm.VTEXDmmRangeEnum.values()) {
      // Constants are tried in declaration order, so the first match wins.
      if(e.toString().replace(" ", "").equalsIgnoreCase(name.replace(" ", ""))) {
        return e;
      }
    }
    throw new IllegalArgumentException(String.format("Unknown Range Value: %s", name));
  }
}
