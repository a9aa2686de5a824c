/*
 * Turns a Word .doc file into HTML and writes the same markup byte for byte to two outputs,
 * TempExportFiles.htmlPath and TempExportFiles.txtPath. export() first calls loadDocument(), which
 * fills reader, pageSet, pictures and tableIterator, and only then calls writeHtml(). writeHtml()
 * opens both streams and walks the paragraphs in order: a paragraph inside a table goes to
 * writeTable(), and any other goes to writeParagraph(). writeParagraph() writes formatted text, or
 * calls writePicture() for picture runs. Pictures are taken in list order through pictureIndex,
 * saved under outDir/startTime by createPictureFile(), and linked by absolute path, so every
 * writer depends on the streams that writeHtml() opened.
 */
package com.jalbero.mobileplatform.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableIterator;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class HtmlExporter {
	private String filePath = null;
	public Range pageSet = null;
	public HWPFDocument reader = null;
	/**
	 * Position of the next picture to take from pictures. writeParagraph() and writePicture()
	 * share it, and no shown code resets it.
	 */
	private int pictureIndex=0;
	/**
	 * Set once when the exporter is built; it names the subfolder of outDir that holds this
	 * exporter's images.
	 */
	private long startTime =System.currentTimeMillis();
	private String imagePath;
	private TableIterator tableIterator;
	/**
	 * Every writer sends identical bytes to both streams, so the two outputs stay the same.
	 */
	private FileOutputStream htmlStream,copyStream;
	private int maxWidth;
    public List pictures;
	public HtmlExporter(String filePath,int maxWidth) {
		this.filePath = filePath;
		this.maxWidth =maxWidth;
	}
	
	/**
	 * Returns false if the file cannot be opened or parsed, and then leaves pageSet, pictures and
	 * tableIterator unset. On success it fills all three, and writeHtml() relies on them.
	 */
	private boolean loadDocument(){
		try {
			FileInputStream in = new FileInputStream(filePath);
            POIFSFileSystem src =  new POIFSFileSystem( in );
            reader = new HWPFDocument ( src );
		} catch (Exception ex) {
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		pageSet = reader.getRange( );
		pictures = reader.getPicturesTable().getAllPictures();
		// One iterator covers the whole document, and writeTable() takes the next table each time
		// it is called, so tables are matched to in-table paragraphs only by their order.
		tableIterator=new TableIterator(pageSet);
		return true;
	}
	
	/**
	 * Gives true only when both loading and writing succeed. A failed load returns false before
	 * any output file is touched, and an exception from writeHtml() also becomes false.
	 */
	public boolean export() {	
		boolean result = false;
		try {
			if (loadDocument()){
				// Runs before writeHtml() opens the output paths.
				TempExportFiles.prepareFiles();
				writeHtml();
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}
	
	/**创建图片文件
	 */
	public void createPictureFile(){
		// When external storage is not mounted, nothing is created and imagePath keeps its earlier
		// value, which is null for the first picture.
		if(Environment.getExternalStorageState().equals((Environment.MEDIA_MOUNTED))){
			try{
				File path = new File(TempExportFiles.outDir+"/"+startTime);
				//先判断引用文件夹是否存在，再决定是否创建该文件夹
				if (!path.exists()) {
					path.mkdirs();
				}
				// The file is named after pictureIndex before writePicture() increments it, so
				// pictures become 0.jpg, 1.jpg and so on.
				File file = new File(TempExportFiles.outDir+File.separator+startTime+File.separator+pictureIndex+".jpg");
				//先判断文件是否存在，再决定是否创建该文件
				if (!file.exists()) {
					file.createNewFile();
				}
				imagePath =file.getAbsolutePath();
			}
			catch(Exception e){
				// A failure is only printed, and imagePath stays as it was.
				System.out.println("PictureFile Catch Exception");
			}
		}
	}
	
	/**
	 * 将Word中的元素向html文件中写入
	 */
	public void writeHtml() {
		try {	
			// Both streams are opened fresh, which replaces any earlier contents, and they stay
			// open until the end of the loop.
			htmlStream = new FileOutputStream(TempExportFiles.htmlPath);	
			copyStream =new FileOutputStream(TempExportFiles.txtPath);
			htmlStream.write("<html> <body>".getBytes());
			copyStream.write("<html> <body>".getBytes());
			int k =pageSet.numParagraphs();
			for(int i=0;i<k;i++){
				Paragraph paragraph=pageSet.getParagraph(i);
				if(paragraph.isInTable()){
					// writeTable returns the index after every entry it consumed inside the table;
					// one is taken off before the loop's i++, so those entries are not written
					// again as paragraphs and the entry after the table is not skipped.
					i=Math.max(writeTable(i)-1,i);
				}
				else{
					// The tag is left open because writeParagraph() closes it with ">".
					copyStream.write("<p".getBytes());
					htmlStream.write("<p".getBytes());
					writeParagraph(paragraph,true);
					htmlStream.write("</p>".getBytes());
					copyStream.write("</p>".getBytes());
				}
			}
			htmlStream.write("</body></html>".getBytes());
			htmlStream.close();
			copyStream.write("</body></html>".getBytes());
			copyStream.close();
		}
		catch (Exception e) {
			// The exception is wrapped and thrown again so that export() returns false.
			System.out.println("readAndWrite Exception");
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Both branches of flag write the same ">", so paragraphs inside and outside tables get the
	 * same opening tag. The runs are then written in order, each as a picture or as text.
	 */
	public void writeParagraph(Paragraph paragraph,boolean flag) throws IOException{
		if(flag){
			htmlStream.write(">".getBytes());
			copyStream.write(">".getBytes());
		}
		else{
			htmlStream.write(">".getBytes());
			copyStream.write(">".getBytes());
		}
		int l=paragraph.numCharacterRuns();
		for(int j=0;j<l;j++){
			CharacterRun textRun=paragraph.getCharacterRun(j);
			// Runs with getPicOffset() of 0 or at least 1000 take the next picture in list order instead of
			// text; once all pictures are used, such runs write nothing.
			if(textRun.getPicOffset()==0||textRun.getPicOffset()>=1000){			
				if(pictureIndex<pictures.size())
					writePicture();
			}
			else{
				try {
					String value=textRun.text();
					String htmlText=TextUtils.htmlEncode(value);
					// When a paragraph has a single run of two or more characters, that run is
					// written as plain encoded text, with no size, colour, bold or italic tags.
					if(value.length()>=2&&l<2){
						htmlStream.write(htmlText.getBytes());
						copyStream.write(htmlText.getBytes());
					}
					else{
						int texize=textRun.getFontSize();
						int color=textRun.getColor();
						// Size is getFontSize()/14.0 as text, e.g. 28 gives "2.0px".
						String texizepx=String.valueOf((texize/14.0));
						String texizeTag="<font size=\""+texizepx+"px\">";
						String colorTag="<font color=\""+this.fontColor(color)+"\">";
						htmlStream.write(texizeTag.getBytes());
						htmlStream.write(colorTag.getBytes());
						copyStream.write(texizeTag.getBytes());
						copyStream.write(colorTag.getBytes());
						
						if (textRun.isBold()) {
							htmlStream.write("<b>".getBytes());
							copyStream.write("<b>".getBytes());
						}
						if (textRun.isItalic()) {
							htmlStream.write("<i>".getBytes());
							copyStream.write("<i>".getBytes());
						}
						htmlStream.write(htmlText.getBytes());
						copyStream.write(htmlText.getBytes());
						if (textRun.isBold()){
							htmlStream.write("</b>".getBytes());
							copyStream.write("</b>".getBytes());
						}
						if (textRun.isItalic()){
							htmlStream.write("</i>".getBytes());
							copyStream.write("</i>".getBytes());
						}
						// Two closing tags are needed, one for the size tag and one for the colour
						// tag.
						htmlStream.write("</font>".getBytes());
						htmlStream.write("</font>".getBytes());
						copyStream.write("</font>".getBytes());
						copyStream.write("</font>".getBytes());
					}			
				} catch (Exception e) {
					// A failure affects only this run; the rest of the paragraph is still written.
					System.out.println("Write File Exception");
				}			
			}
		}
	}
	
	/**将图片写入相应的文件
	 */
	public void writePicture(){
		Picture pic = (Picture) pictures.get(pictureIndex);
		byte[] imgHex = pic.getContent();
		Bitmap bitmap = BitmapFactory.decodeByteArray(imgHex, 0, imgHex.length);
		createPictureFile();
		// The index moves on before the write, so a picture whose file fails is not tried again by
		// the next picture run.
		pictureIndex++;
		File imgFile = new File(imagePath);	
		try {
			FileOutputStream outPutStream = new FileOutputStream(imgFile);
			outPutStream.write(imgHex);
			outPutStream.close();
		} catch (Exception e) {
			System.out.println("outputPicture Exception");
		}
		String imgTag = "<img src=\""+imagePath+"\"";
		// Images show at two thirds of their pixel size, so 300x150 becomes 200x100. If wider than
		// maxWidth, width becomes maxWidth/1.55 with the aspect ratio kept, so 900x600 at maxWidth
		// 480 gives about 309.7x206.5.
		// A picture that cannot be decoded as a bitmap is written without width and height.
		if(bitmap!=null){
		double height=bitmap.getHeight()/1.5;
		double wideth=bitmap.getWidth()/1.5;
		if(wideth>maxWidth){
			wideth=(maxWidth/1.55);
			double percent=(bitmap.getWidth()/wideth);
			height=bitmap.getHeight()/percent;
		}

		imgTag=imgTag+" width=\""+wideth+"\" height=\""+height+"\"";
		}
		imgTag = imgTag+">";
		try {
			htmlStream.write(imgTag.getBytes());
			copyStream.write(imgTag.getBytes());
		}
		catch (Exception e) {
			System.out.println("output Exception");
		}
	}
	
	
	/**
	 * j is the index of the table's first paragraph. Each cell's paragraphs are written in order,
	 * and the index just past the table is returned. When the iterator has no table left, nothing
	 * is written and j comes back unchanged, so writeHtml() moves past that paragraph.
	 */
	public int writeTable(int j) throws IOException {   
		int row=0,cellColumn=0,columnLength=0;
		int rowHight;
		int k,coloSpan=1,colorStart,colorEnd;
		if(tableIterator.hasNext()){
			Table table = tableIterator.next();
			htmlStream.write("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\" align=\"center\">".getBytes());
			copyStream.write("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\" align=\"center\">".getBytes());
			row=table.numRows();
			Map maps=new HashMap();
			// Finds the first row with the most cells. cellColumn becomes that cell count and
			// columnLength that row's index.
			for(int i=0;i<row;i++){
				TableRow tablerow=table.getRow(i);
				if(cellColumn<tablerow.numCells()){
					cellColumn=tablerow.numCells();
					columnLength=i;
				}
			}
			// 以最宽一行各单元格的左边界对应列序号（从1开始）
			for(int i=0;i<cellColumn;i++)
				maps.put(table.getRow(columnLength).getCell(i).getLeftEdge(), i+1);
			for (int i = 0; i < row; i++) {		
				htmlStream.write("<tr>".getBytes());
				copyStream.write("<tr>".getBytes());
				TableRow tableRow = table.getRow(i);
				int columns = tableRow.numCells();
				rowHight=tableRow.numParagraphs();
				k=0;
				for (int h = 0; h < columns; h++) {
					htmlStream.write("<td".getBytes());
					copyStream.write("<td".getBytes());
					TableCell tableCell = tableRow.getCell(h); 
					TableCell tableCell1;
					// The last cell is paired with itself because it has no next cell.
					if(h==(columns-1))
						tableCell1 = tableRow.getCell(h); 
					else
						tableCell1 =tableRow.getCell(h+1);
					colorStart=tableCell.getLeftEdge();
					colorEnd=tableCell1.getLeftEdge();
					// Colspan is the gap between the column numbers of this cell's getLeftEdge() and the
					// next cell's, looked up in maps. With widest-row values 0, 100, 200, 300, a
					// cell at 0 followed by one at 200 spans 2. If either getLeftEdge() is not a key in maps, it spans 1.
					Integer endColumn=(Integer) maps.get(colorEnd),startColumn=(Integer) maps.get(colorStart);
					coloSpan=(endColumn!=null&&startColumn!=null)?endColumn-startColumn:1;
					// In a row shorter than the widest, the last cell covers the remaining
					// columns, e.g. 3 cells in a 5-column table gives a colspan of 3.
					if(columns<cellColumn&&h==(columns-1))
						coloSpan=cellColumn-columns+1;
					String attribute =" align=\"center\" valign=\"middle\" colspan="+coloSpan+">";
					htmlStream.write(attribute.getBytes());
					copyStream.write(attribute.getBytes());
					int parNum = tableCell.numParagraphs();
					// k adds up the paragraphs of every cell in the row, for the skip below.
					k+=tableCell.numParagraphs();
					int q=(j+parNum);
					// Each paragraph written advances j, so the next cell starts right after this
					// one.
					for(int v=j;v<q;v++){
						Paragraph paragraph=pageSet.getParagraph(v);
						htmlStream.write("<p".getBytes());
						copyStream.write("<p".getBytes());
						writeParagraph(paragraph,false);
						htmlStream.write("</p>".getBytes());
						copyStream.write("</p>".getBytes());	
						j++;
					}
					htmlStream.write("</td>".getBytes());
					copyStream.write("</td>".getBytes());
				}
				// Only the difference matters here. j moves on by the row's numParagraphs() minus the total of
				// its cells' numParagraphs(), so a row of 7 over cells totalling 6 skips one more entry.
				rowHight=j+rowHight;
				k=j+k;
				int g;
				for(g=k;g<rowHight;g++){
					pageSet.getParagraph(g);
					j++;
				}
				htmlStream.write("</tr>".getBytes());
				copyStream.write("</tr>".getBytes());
			}	
			htmlStream.write("</table>".getBytes());
			copyStream.write("</table>".getBytes());
		}
		return j;
	}
	
	/**
	 * Maps the run's colour number to a fixed hex string. Any value not listed, including 1, falls
	 * back to #000000.
	 */
	private String fontColor(int i){
		if(i==12)
			return "#080808";
		if(i==15||i==16)
			return "#CCCCCC";
		if(i==9)
			return "#000080";
		if(i==8)
			return "#FFFFFF";
		if(i==6)
			return "#FF0000";
		if(i==5)
			return "#FF00FF";
		if(i==4||i==10||i==11)
			return "#00FF00";
		if(i==3)
			return "#00FFFF";
		if(i==14||i==7)
			return "#FFFF00";
		if(i==13)
			return "#800000";
		if(i==2)
			return "#0000FF";
		else
			return "#000000";
	}

}
