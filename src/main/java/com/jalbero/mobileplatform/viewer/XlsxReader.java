/*
 * Reads the first worksheet of an .xlsx archive into one flat list of cell strings, row after row.
 * readSheetRows() first loads xl/sharedStrings.xml into a list, then streams
 * xl/worksheets/sheet1.xml and resolves shared-string cells through that list. It pads each row to
 * at least 26 entries and counts rows in rowCount, so callers can cut the flat list back into
 * rows. cellValues, rowCount and columnWidths are fields that keep growing across calls.
 */
package com.jalbero.mobileplatform.viewer;

import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XlsxReader {
	private String filePath=null;
	private int columnIndex=0;
	public int rowCount=0;
	/**
	 * One slot per column position, starting at 9, raised to the longest value seen; slots past 40
	 * are not kept.
	 */
	public int[] columnWidths=new int[40];
	private ArrayList<String> cellValues =new ArrayList<String>();
	public XlsxReader(String filePath){
		this.filePath=filePath;
		for (int i = 0; i < columnWidths.length; i++)
			columnWidths[i]=9;
	}
	
	/**
	 * Returns cellValues in every case. After a zip, I/O or parse error, or a bad shared-string
	 * index, it holds only what was read before the failure.
	 */
	public ArrayList<String> readSheetRows(){
		try {	    	            		
	        	List shareStringList=new ArrayList();		
	    		ZipFile xlsxFile=null;
	    		try {
	    			xlsxFile = new ZipFile(new File(filePath));    			
	    			ZipEntry sharedString = xlsxFile.getEntry("xl/sharedStrings.xml");
	    			XmlPullParser sharedStringPareser=Xml.newPullParser();
	    			String cellVaule=null;
	    			// A workbook of numbers alone has no shared-strings part.
	    			int eventType = XmlPullParser.END_DOCUMENT;
	    			if(sharedString!=null){
	    				sharedStringPareser.setInput(xlsxFile.getInputStream(sharedString), "utf-8");
	    				eventType = sharedStringPareser.getEventType();
	    			}
	    			boolean phonetic=false;
	    			while(eventType!=XmlPullParser.END_DOCUMENT){
	    				switch(eventType){
	    				case XmlPullParser.START_TAG:
	    					// Each <si> is one entry, in document order, so a list position is the
	    					// number a shared-string cell stores in <v>. The <t> texts of its
	    					// formatted runs are joined; phonetic (<rPh>) text is left out.
	    					if(sharedStringPareser.getName().equalsIgnoreCase("si"))
	    						shareStringList.add("");
	    					else if(sharedStringPareser.getName().equalsIgnoreCase("rPh"))
	    						phonetic=true;
	    					else if(sharedStringPareser.getName().equalsIgnoreCase("t") && !phonetic)
	    						shareStringList.set(shareStringList.size()-1, shareStringList.get(shareStringList.size()-1)+sharedStringPareser.nextText());
	    					break;
	    				case XmlPullParser.END_TAG:
	    					if(sharedStringPareser.getName().equalsIgnoreCase("rPh"))
	    						phonetic=false;
	    					break;
	    				}
	    				eventType=sharedStringPareser.next();
	    			}		
	    			ZipEntry sheetEntry = xlsxFile.getEntry("xl/worksheets/sheet1.xml");	    			
	    			InputStream inputStream = xlsxFile.getInputStream(sheetEntry);
	    			XmlPullParser pullParser=Xml.newPullParser();
	    			pullParser.setInput(inputStream, "utf-8");
	    			int type = pullParser.getEventType();
	    			boolean tFlag=false;
	    			while(type!=XmlPullParser.END_DOCUMENT){
	    				switch (type) {
	    				case XmlPullParser.START_TAG:
	    					if(pullParser.getName().equalsIgnoreCase("row")){	    					
	    					}	    				
	    					else if(pullParser.getName().equalsIgnoreCase("c")){
	    						String t=pullParser.getAttributeValue(null, "t");
	    						// Only t="s" stores a shared-string index; str, b and e cells hold
	    						// their value in <v> itself.
	    						if(t!=null)
	    							tFlag=t.equals("s");
	    						else{
	    							cellValues.add(" ");
	    							columnIndex++;
	    							tFlag=false;
	    						}
	    					}
	    					else if(pullParser.getName().equalsIgnoreCase("v")){
	    						cellVaule=pullParser.nextText();
	    						if(cellVaule!=null){
		    						if(tFlag){
		    							// The text in <v> is an index into shareStringList. A
		    							// non-numeric or out-of-range value throws, and the outer
		    							// catch ends reading.
		    							cellVaule=(String) shareStringList.get(Integer.parseInt(cellVaule));
		    						}		    						
			    					// Columns past the 40 widths kept are read without one.
			    					if(columnIndex<columnWidths.length && cellVaule.length()>columnWidths[columnIndex])
			    						columnWidths[columnIndex]=cellVaule.length();
		    						cellValues.add(cellVaule);
		    						columnIndex++;
		    					}
	    					}
	    					break;	    					
	    				case XmlPullParser.END_TAG:
	    					// cellVaule holds the last <v> seen anywhere, so once any value has
	    					// been read, every later row end pads and counts. Rows that end before
	    					// the first value are neither padded nor counted.
	    					if(pullParser.getName().equalsIgnoreCase("row")){
	    						if(cellVaule!=null){
		    						// columnIndex counts the entries added in this row, so 4
		    						// values gain 22 empty strings. Rows over 26 entries are not
		    						// cut.
		    						while(columnIndex<26){
		    							cellValues.add("");
		    							columnIndex++;
		    						}
		    							columnIndex=0;
		    							rowCount++;
	    						}
	    						
	    					}
	    					break;
	    				}
	    				type=pullParser.next();
	    			}	    			
	    		} catch (ZipException e) {
	    		   e.printStackTrace();
	    		} catch (IOException e) {	   			
	    			e.printStackTrace();
	    		} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
		}
		catch(Exception e1){
			System.out.println("readAndWrite Exception");
		}
			return cellValues;
		}
	
}
