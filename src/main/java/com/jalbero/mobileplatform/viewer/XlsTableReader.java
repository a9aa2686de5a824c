/*
 * Reads every sheet of a .xls workbook with HSSF into lists of cell text, formatted as displayed
 * by DataFormatter. readRows() returns one padded list of rows from all sheets together. It also
 * fills sheets with each sheet's unpadded rows, fills paddedRows, and raises maxColumns and
 * columnWidths to the longest text seen in each column position. Those four public fields are only
 * meaningful after readRows() has run, and maxColumns and columnWidths are not reset between
 * calls.
 */
package com.jalbero.mobileplatform.viewer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;

public class XlsTableReader {
	private String filePath=null;
	public ArrayList<ArrayList<ArrayList<String>>> sheets=null;
	private int columnIndex=0;
	public int maxColumns=0;
	/**
	 * Each slot starts at 9, so a recorded width is never below 9.
	 */
	public int[] columnWidths=new int[40];
	public ArrayList<ArrayList<String>> paddedRows;
	public XlsTableReader(String filePath){
		this.filePath=filePath;
		for (int i = 0; i < columnWidths.length; i++)
			columnWidths[i]=9;		
	}
	
	public ArrayList<ArrayList<String>> readRows() throws Exception{
		sheets=new ArrayList<ArrayList<ArrayList<String>>>();
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		paddedRows=new ArrayList<ArrayList<String>>();
		String fileName = filePath;
		try{
			HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(fileName));
			for ( int i = 0; i < wb.getNumberOfSheets(); i++ ){
				ArrayList<ArrayList<String>> rowListOfsheet=new ArrayList<ArrayList<String>>();
				HSSFSheet sheet = wb.getSheetAt(i);
				wb.getSheetName(i) ;
				if ( sheet != null ){
					// A missing row still adds an entry to every list, holding only padding.
					for ( int k = sheet.getFirstRowNum(); k <=sheet.getLastRowNum(); k++ ){
						HSSFRow row = sheet.getRow(k);
						ArrayList<String> rowList = new ArrayList<String>();
						ArrayList<String> rowListcountOfsheet=new ArrayList<String>();
						columnIndex=0;
						ArrayList<String> fixRowList=new ArrayList<String>();					
						if ( row != null){
							// getLastCellNum() is one past the last cell, so the extra index gives
							// a null cell, which is skipped.
							for ( short m = row.getFirstCellNum(); m <= row.getLastCellNum(); m++ ){
								HSSFCell cell = row.getCell(m);
								if ( cell != null ){
									rowList.add((String) readCellText( cell ));
									rowListcountOfsheet.add((String) readCellText(cell));
									// columnIndex counts only non-null cells, so after a gap later
									// widths land in earlier slots; cells past the 40 widths kept
									// are read without one.
									if(columnIndex<columnWidths.length && ((String) readCellText(cell)).length()>columnWidths[columnIndex])
										columnWidths[columnIndex]=((String) readCellText(cell)).length();
									columnIndex++;
								}
							}
						}
						// A row with fewer than 40 entries gets nulls up to 30, e.g. 5 cells gain
						// 25 nulls. A row with 30 to 39 entries gets none. fixRowList receives
						// only the nulls.
						if ( rowList.size() < 40 ){
							for(int j =rowList.size() ;j<30;j++){
								rowList.add(null);
								fixRowList.add(null);
							}
						}
						paddedRows.add(fixRowList);
						rows.add(rowList);
						rowListOfsheet.add(rowListcountOfsheet);							
						// The padded size is compared, so maxColumns is at least 30 once any row
						// is read.
						if(rowList.size()>maxColumns)
							maxColumns=rowList.size();
					}
				}
				sheets.add(rowListOfsheet);
			}
			// The combined list is filled to 36 rows of 30 nulls each, and the same row objects
			// are also added to paddedRows.
			if ( rows.size() < 36 ){
				for(int i = rows.size();i<36;i++){
					ArrayList<String> rowList = new ArrayList<String>();
					for(int j =0 ;j<30;j++){
						rowList.add(null);
					}
					rows.add(rowList);
					paddedRows.add(rowList);
				}
			}
			return rows;	
		} catch( FileNotFoundException ex ){
			throw new Exception( "文件 " + fileName + " 没有找到!" );
		} catch( IOException ex ){
			throw new Exception( "文件 " + fileName + " 处理错误(" + ex.getMessage() + ")!" );
		} catch (Throwable e) {
			e.printStackTrace();
			throw new Exception( " Out of memory" );
		}
	}
	
	
	/**
	 * A new formatter is made for each call, and it gives the cell's value as Excel would display
	 * it.
	 */
	private static Object readCellText( HSSFCell cell ) throws IOException {
		String cellText = new DataFormatter().formatCellValue(cell);
	    return cellText;
	}
}
