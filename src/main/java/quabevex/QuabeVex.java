/*
 * Converts web access logs into a CSV report. It writes output.csv in the scanned folder, with one
 * row per kept log line. main takes the context path and folder from its arguments or from
 * defaults, writes a single header, then reads every access log file in the folder. It keeps the
 * lines that contain the context path between slashes and splits each line into fields by finding
 * fixed text markers. csvField quotes the free-text fields, and the finally block closes whatever
 * streams are still open.
 */
package quabevex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class QuabeVex {
    public QuabeVex(){
    }

    // A field holding a comma is quoted, with its quotes doubled, so that it stays one column.
    private static String csvField(String sField) {
        // Only fields containing a comma are changed, so a,"b" becomes "a,""b""" while a field
        // with quotes but no comma is written as is.
        if (sField.contains(",")) {
            return "\"" + sField.replace("\"", "\"\"") + "\"";
        }
        return sField;
    }

    public static void main(String[] args){
        // Variable declaration
        String  sLine;
        String  sFileName;
        String  sFolder = "";
        String  sContextPath = "";
        File  objOutputFile;
        FileOutputStream  outputstream = null;
        byte []  byToAppend;
        String  sToAppend;
        String  sIP;
        String  sDate;
        String  sRequestDetails;
        String  sBytes;
        String  sDuration;
        String  sCookies;

        BufferedReader logReader = null;
        try{

            // Missing arguments throw here and are ignored, so the empty defaults stay and are
            // replaced below; a single argument sets only the context path.
            try {
                sContextPath = args[0];
                sFolder = args[1];
            }
            catch (Exception exc) {
            }

            if (sFolder.isEmpty()) {
                sFolder = "D:\\someuser\\Ticket files\\ISS04297312\\accesslog";
            }

            if (sContextPath.isEmpty()) {
                sContextPath = "arsys";
            }

            // With the default context this is "/arsys/", and only lines containing it become
            // rows.
            String  cPattern  = "/" + sContextPath + "/";
            File  folder  = new File(sFolder);
            // listFiles returns null when the folder is missing or unreadable; that stops the
            // run before output.csv is opened.
            File[]  listOfFiles  = folder.listFiles();
            if (listOfFiles == null) {
                throw new IOException("Cannot list the files in " + sFolder);
            }
            objOutputFile = new File(sFolder + File.separator + "output.csv");
            // Opening the stream creates or truncates output.csv once, and every matching log
            // file then adds its rows under the one header.
            outputstream = new FileOutputStream(objOutputFile);
            if (!objOutputFile.exists()) {
                objOutputFile.createNewFile();
            }

            sToAppend = "Date, IP, Bytes, Duration, Request Details, Cookies" + "\n" ;
            byToAppend = sToAppend.getBytes() ;
            outputstream.write(byToAppend) ;

            for(File objFile : listOfFiles) {
                // output.csv is never read back as input because its name lacks this marker.
                if (objFile.getName().contains("localhost_access_log")) {
                    sFileName = sFolder + File.separator + objFile.getName();
                    logReader = new BufferedReader(new FileReader(sFileName));
                    while ((sLine = logReader.readLine()) != null) {
                        if (sLine.contains(cPattern)) {
                            sIP = sLine.substring(0, sLine.indexOf("- -") - 1);
                            sDate = sLine.substring(sLine.indexOf("- [") + 3, sLine.indexOf("] "));
                            sRequestDetails = sLine.substring(sLine.indexOf("] ") + 3, sLine.indexOf("bytes:") - 1);
                            sBytes = sLine.substring(sLine.indexOf("bytes:") + "bytes:".length() +1, sLine.indexOf("duration:") - 1);
                            sDuration = sLine.substring(sLine.indexOf("duration:")  + "duration:".length() +1, sLine.indexOf("jsessionid:") - 1);
                            sCookies = sLine.substring(sLine.indexOf("jsessionid:")  + "jsessionid:".length());
                            sToAppend =    sDate + "," + sIP + "," + sBytes + "," + sDuration + "," + csvField(sRequestDetails) + "," + csvField(sCookies) + "\n";
                            byToAppend = sToAppend.getBytes() ;
                            outputstream.write(byToAppend);
                            // Requests of 60 or more characters echo their first 60 to the
                            // console.
                            if (sRequestDetails.length() > 59) {
                                System.out.println(sRequestDetails.substring(0, 60));
                            }
                        }
                    }
                    // Printed once per log file, after all its lines.
                    System.out.println ("Done!") ;
                }
            }
            outputstream.flush() ;
            outputstream.close() ;
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Runs on both success and failure, closing whichever streams had been opened.
            try {
                if (logReader != null) {
                    logReader.close();
                }
                if (outputstream != null) {
                    outputstream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
