/*
 * Holds a print request's copy count, page selection and printer name in public fields.
 */
package huss.john.util;

public class PrintData {
    public int copyCount;    
    public String pages;
    public String name;

    public PrintData(int copies, String pages, String printerName){
      this.copyCount = copies;
      this.pages = pages;
      this.name = printerName;
    }
}
