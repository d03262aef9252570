/*
 * Writes a PDF in which each image in imageFiles becomes one page. onFile writes every image as a
 * DCTDecode XObject, then either rewrites the source page i+1 through the inherited writeDocument
 * hooks or builds a new content stream and page itself, and finally writes the page tree, the info
 * dictionary, the remaining objects and the cross-reference data. Bytes collect in the
 * ContentBuffer out, and flushSegment appends them to the file after each object and reopens the
 * file in append mode. The lists imageObjNums, contentObjNums and pageObjNums record object
 * numbers in the order written, so that later writes can refer to them.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import lombok.SneakyThrows;

public final class PdfImageWriter extends ObjWriter {

  /**
   * The file stream for the current segment; it is null after the final flush.
   */
  private FileOutputStream outputStream = null;
  
  private PdfObject currentPage;
  
  /**
   * Position of out at the last flush; it seeds the next ContentBuffer.
   */
  private int segmentOffset = 0;
  /**
   * JPEG quality, from 0 to 100, used only when a PNG input is re-encoded.
   */
  public int jpegQuality = 100;
  /**
   * Index i supplies the image for page i + 1.
   */
  public Vector<ImageFile> imageFiles = new Vector<ImageFile>();

  private Vector<Integer> imageObjNums = new Vector<Integer>();
  private Vector<Integer> contentObjNums = new Vector<Integer>();
  private Vector<Integer> pageObjNums = new Vector<Integer>();

  public final class ImageFile {
    /**
     * Both -1 means not yet measured; loadImageInfo and getImageSize fill them in from the file
     * header.
     */
    int width = -1;
    int height = -1;
    String directory;
    String fileName;
    String mimeType;

    public ImageFile(String directory, String fileName) {
      this.directory = directory;
      this.fileName = fileName;
    }

    public final String getPath() {
      return directory + "/" + fileName;
    }
  }

  /**
   * Any exception while checking, such as a SecurityException, is reported as a missing file.
   */
  private static boolean fileExists(ImageFile imageFile) {
    try {
      return new File(imageFile.directory, imageFile.fileName).exists();
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * SneakyThrows lets the checked FileNotFoundException escape without a throws clause.
   */
  @SneakyThrows
  private ImageFile loadImageInfo(ImageFile imageFile) {
    if (imageFile == null) {
      throw new NullPointerException("It should not be null for image description");
    }

    if (!fileExists(imageFile)) {
      throw new FileNotFoundException("File not found : " + imageFile.getPath());
    }

    // Measures only once; inJustDecodeBounds reads the header without decoding pixels. The MIME
    // type found here decides the PNG or JPEG path in onFile.
    if (imageFile.width < 0 && imageFile.height < 0) {
      try{
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), opt);

        imageFile.mimeType = opt.outMimeType;
        imageFile.width = opt.outWidth;
        imageFile.height = opt.outHeight;
      }
      catch (Exception e) {
        throw e;
      }
    }
    return imageFile;
  }

  private void addContentObjNum(int objNum) {
    contentObjNums.add(objNum);
  }

  private void addPageObjNum(int objNum) {
    pageObjNums.add(objNum);
  }

  /**
   * Zero-based: page number 3 reads index 2. Unlike loadImageInfo, it neither checks that the file
   * exists nor sets the MIME type.
   */
  private Pair<Integer, Integer> getImageSize(int index) {
    ImageFile imageFile = imageFiles.get(index);

    if (imageFile == null) {
      throw new NullPointerException("It should not be null for image description (" + index + ")");
    }

    if (imageFile.width < 0 && imageFile.height < 0) {
      try {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), opt);
        imageFile.width = opt.outWidth;
        imageFile.height = opt.outHeight;
      } catch (Exception e) {
        throw e;
      }
    }

    return new Pair<Integer, Integer>(imageFile.width, imageFile.height);
  }

  /**
   * Throws if no image has been written yet, so every page must be written after its image.
   */
  private int lastImageObjNum() {
    return imageObjNums.get(imageObjNums.size() - 1);
  }

  /**
   * Reuses the object number of the catalog's /Pages reference and lists every collected page
   * number: pages 12 and 15 give /Kids [12 0 R 15 0 R ] /Count 2.
   */
  private void writePagesTree() throws SyntaxException, IOException {
    Object catalog = getXRefTable().getRoot();
    if (!(catalog instanceof PDFDict)) {
      throw new SyntaxException("Catalog object is wrong type");
    }

    IndirectRef pagesRef = null;
    Object pagesRefObj = ((PDFDict) catalog).get("/Pages");
    if (pagesRefObj instanceof IndirectRef) {
      pagesRef = (IndirectRef) pagesRefObj;
    }

    if (pagesRef == null) {
      throw new SyntaxException("Pages object is not exist");
    }

    // The offset is taken before writing, so the entry points at the start of the "N G obj"
    // header.
    xrefList.add(new XRefEntry(2, pagesRef.objectNumber, pagesRef.generation, (int) getSize() + out.getPosition()));
    out.writeInt(pagesRef.objectNumber);
    out.writeString(" ");
    out.writeInt(pagesRef.generation);
    out.writeString(" obj << /Kids [\n");

    int index = 0;
    for (; index < pageObjNums.size(); index++) {
      out.writeInt(pageObjNums.get(index));
      out.writeString(" 0 R ");
    }

    out.writeString("] /Type /Pages /Count ");
    out.writeInt(pageObjNums.size());
    out.writeString(" >> endobj\n");
  }
    

  /**
   * Appends the buffered bytes to the file and syncs them to disk; unless finished is true, it
   * then reopens the file for appending with a new buffer. It does nothing if either out or
   * outputStream is null.
   */
  private void flushSegment(File outputFile, boolean finished) throws IOException {
    if (out == null) {
    	return;
    }
    
    if (outputStream == null) {
    	return;
    }
    
    // Saved before the buffer is discarded below.
    segmentOffset = out.getPosition();

    ContentBuffer contentBuffer = out;
    FileOutputStream fos = outputStream;

    contentBuffer.dataOut.flush();
    contentBuffer.dataOut.close();
    contentBuffer.buffer.flush();
    contentBuffer.buffer.close();

    fos.write(contentBuffer.buffer.toByteArray());
    fos.flush();
    // Forces the bytes onto storage before the stream is closed.
    fos.getFD().sync();

    out = null;
    try {
      outputStream.close();
      outputStream = null;
    } catch (Throwable t) {
    }
    
    // When finished is true, out and outputStream stay null, so no later write can reach the file.
    if (!finished) {
      outputStream = new FileOutputStream(outputFile, true);
      out = new ContentBuffer(segmentOffset);
    }
  }
  
  public PdfImageWriter(PdfDocumentRenderer doc, String filename) {
    super(doc, null);
  }

  @Override
  protected final void beforeWrite() throws IOException {
    out.writeString("/Type /Page\n");
  }

  @Override
  protected final void onObjectsWritten() throws IOException {
    // Every page rewritten through the hooks names its image /Im0 and points at the most recently
    // written image.
    out.writeString("/Resources << /XObject << /Im0 " + lastImageObjNum() + " 0 R >> >>\n");
  }

  @Override
  protected final void onEnd() throws IOException {
    out.writeString(">>\n");
    out.writeString("endobj\n");
  }
  
  @Override
  protected final void onBegin(PdfObject object) throws IOException {
    // The number is recorded so writePagesTree can list it under /Kids.
    int objNum = object.ref.num;
    short gen = object.ref.gen;
    xrefList.add(new XRefEntry(2, objNum, gen, (int) getSize() + out.getPosition()));
    addPageObjNum(objNum);
    out.writeInt(objNum);
    // 32 is an ASCII space.
    out.writeByte(32);
    out.writeInt(gen);
    out.writeString(" obj\n");
    out.writeString("<<\n");
  }

  @Override
  protected final void writeLastModified(PdfObject object) throws IOException {
    if (object.getLastModified() != null) {
      out.writeString("/LastModified");
      out.writeString(object.getLastModified());
    }
  }

  @Override
  protected final void writeRotate(PdfObject object) throws IOException {

    int rotate = object.getRotate();
    if (rotate != 0) {
      out.writeString("/Rotate ");
      out.writeInt(rotate);
    }
  }

  @Override
  protected final void writeBoxColorInfo(PdfObject object) throws IOException {
    if (object.getBoxColorInfo() != null) {
      out.writeString("/BoxColorInfo");
      out.writeString(object.getBoxColorInfo().toString());
    }
  }

  @Override
  protected final void writeGroup(PdfObject object) throws IOException {
    if (object.getGroup() != null) {
      out.writeString("/Group");
      out.writeString(object.getGroup().toString());
    }
  }

  @Override
  protected final void writePieceInfo(PdfObject object) throws IOException {
    if (object.getPieceInfo() != null) {
      out.writeString("/PieceInfo");
      out.writeString(object.getPieceInfo().toString());
    }
  }

  @Override
  protected final void writeParent(PdfObject object) throws IOException {
    out.writeString("/Parent ");
    out.writeString(object.attributes.parent.toString());
    out.writeString("\n");
  }

  @Override
  protected final void writeContents(PdfObject object) throws IOException {
    Object contents = object.contents;
    if (contents != null) {
      if (contents instanceof IndirectRef) {
        out.writeString("/Contents ");
        out.writeString(((IndirectRef) contents).toString());
        out.writeString("\n");
        return;
      }

      if (contents instanceof PDFArray) {
        out.writeString("/Contents");
        out.writeString(((PDFArray) contents).toString());
        out.writeString("\n");
      }
    }
  }

  @Override
  protected final void writeMediaBox(PdfObject object) throws IOException {
    // pageNumber is 1-based, and the page box equals the image's pixel size: an 800x600 image
    // gives [0 0 800 600].
    Pair<Integer, Integer> size = getImageSize(object.pageNumber - 1);
    out.writeString("/MediaBox ");
    out.writeString("[0 0 " + size.first + " " + size.second + "]\n");
  }

  @Override
  protected final void writeCropBox(PdfObject object) throws IOException {
    Pair<Integer, Integer> size = getImageSize(object.pageNumber - 1);
    out.writeString("/CropBox ");
    out.writeString("[0 0 " + size.first + " " + size.second + "]\n");
  }

  @Override
  protected final void writeStructParents(PdfObject object) throws IOException {
    if (object.hasStructParents()) {
      out.writeString("/StructParents ");
      out.writeInt(object.attributes.structParents);
    }
  }

  @Override
  protected final void writeTabs(PdfObject object) throws IOException {
    if (object.attributes.tabs != null) {
      out.writeString("/Tabs");
      out.writeString(object.attributes.tabs);
    }
  }

  @Override
  protected final void writeMetadata(PdfObject object) throws IOException {
    Object metadata = object.getMetadata();
    if (metadata instanceof IndirectRef) {
      out.writeString("/Metadata ");
      out.writeString(metadata.toString());
    }
  }

  @Override
  protected final void writeDocument(PdfObject object, XRefEntryList entryList) throws IOException {
    Object o = object.contents;
    int objNum = 0;
    short gen = 0;

    // Only array contents are replaced: the first reference in the array gets a new stream that
    // scales the image to the page, such as "800 0 0 600 0 0 cm /Im0 Do".
    if (o != null && !(o instanceof IndirectRef) && (o instanceof PDFArray)) {
      PDFArray array = (PDFArray) o;
      objNum = ((IndirectRef) array.getRaw(0)).num;
      gen = ((IndirectRef) array.getRaw(0)).gen;

      Pair<Integer, Integer> size = getImageSize(object.pageNumber - 1);
      StringBuilder layout = new StringBuilder();

      layout.append(size.first).append(" 0 0 ").append(size.second).append(" 0 0 cm /Im0 Do");

      // The entry goes into the list passed in, and the base class then writes the rest of the
      // page.
      entryList.add(new XRefEntry(2, objNum, gen, (int) getSize() + out.getPosition()));
      addContentObjNum(objNum);
      out.writeInt(objNum);
      out.writeByte(32);
      out.writeInt(gen);
      out.writeString(" obj\n<< /Length ");
      // The layout is ASCII only, so its char count equals its byte count.
      out.writeInt(layout.length());
      out.writeString(" >>\n");
      out.writeString("stream\n");
      out.writeString(layout.toString());
      out.writeString("endstream\n");
      out.writeString("endobj\n");
    }
    super.writeDocument(object, entryList);
  }

  /**
   * On any failure this closes the stream, deletes the partial file and rethrows.
   */
  @Override
  @SneakyThrows
  @SuppressWarnings("resource")
public final void onFile(File outputFile) {
	  XRefTable xrefStream = getXRefTable();
	  XRefEntryList curXrefList;
	  IndirectRef infoIR = null;

	  try {
		  // Opening without append truncates any existing file.
		  outputStream = new FileOutputStream(outputFile);
		  out = new ContentBuffer();
		  xrefList = new XRefEntryList(getTrailer().source);
		  curXrefList = xrefList;

		  int xoffs;
		  int i=0;
		  for (; i < imageFiles.size(); i++) {
			  ImageFile imageFile;
			  try {
				  if(imageFiles.size() <= i)
					  throw new IllegalStateException("index is " + i + " and should be < imageFiles.size()");
				  imageFile = imageFiles.get(i);
				  if (imageFile == null) {
					  throw new NullPointerException("It should exist image file description for index " + i);
				  }
				  imageFile = loadImageInfo(imageFile);
			  } catch (Exception e) {
				  throw e;
			  }

			  byte[] imageBuffer = null;
			  int imageSize = 0;

			  Pair<Integer, Integer> size = new Pair<Integer, Integer>(imageFile.width, imageFile.height);

			  // The header's MIME type picks the path: PNG is decoded and re-encoded as JPEG to
			  // suit the DCTDecode filter, JPEG bytes are copied as they are, and anything else
			  // throws.
			  boolean isPngFile = imageFile.mimeType != null && imageFile.mimeType.contains("png");
			  boolean isJpegFile = imageFile.mimeType != null && (imageFile.mimeType.contains("jpeg") || imageFile.mimeType.contains("jpg"));

			  if (isPngFile) {
				  try {
					  FileInputStream fis = new FileInputStream(imageFile.getPath());
					  Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis));

					  ByteArrayOutputStream jpegOutput = new ByteArrayOutputStream();
					  if(bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, jpegOutput)) {

						  imageSize = jpegOutput.size();
						  imageBuffer = jpegOutput.toByteArray();
					  }
				  } catch (Exception e) {
					  throw new IOException("Failed to read : " + imageFile.getPath());
				  }
			  } else if (isJpegFile) {
				  File inputFile = new File(imageFile.directory, imageFile.fileName);

				  if (!inputFile.exists()) {
					  throw new FileNotFoundException("File not found : " + imageFile.getPath());
				  }

				  try {
					  imageSize = (int) inputFile.length();
					  imageBuffer = new byte[imageSize];
					  FileInputStream fis = new FileInputStream(inputFile);
					  fis.read(imageBuffer);
					  fis.close();
				  } catch (Exception e) {
					  throw new IOException("Failed to read : " + imageFile.getPath());
				  }
			  }
			  else {
				  throw new IllegalStateException("Invalid mime type : " + imageFile.mimeType + "(" + imageFile.getPath() + ")");
			  }

			  // Each new object number is the trailer's source value plus numNewObjects, read just
			  // before its entry is added.
			  int objNum = getTrailer().source + curXrefList.numNewObjects;

			  curXrefList.addEntry(new XRefEntry(2, objNum, 0, (int) getSize() + out.getPosition()));
			  imageObjNums.add(objNum);
			  out.writeInt(objNum);
			  out.writeByte(' ');
			  out.writeInt(0);
			  out.writeString(" obj\n<<");
			  // The dictionary always declares 8-bit DeviceRGB, taking its width and height from
			  // the file header.
			  out.writeString("/Type /XObject /Subtype /Image /Filter /DCTDecode /ColorSpace /DeviceRGB /BitsPerComponent 8 ");
			  out.writeString("/Width "); out.writeInt(size.first);
			  out.writeString("/Height "); out.writeInt(size.second);
			  out.writeString("/Length "); out.writeInt(imageSize);
			  out.writeString(" >>\n");
			  out.writeString("stream\n");
			  out.writeBytes(imageBuffer);
			  out.writeString("\nendstream\n");
			  out.writeString("endobj\n");
			  // Flushing after each object keeps only one object in memory at a time.
			  flushSegment(outputFile, false);

			  // If the source document has a page i + 1, it is rewritten through the hooks;
			  // otherwise a content stream and a page are built here.
			  if (getObjectCount() >= i + 1) {
				  currentPage = getObject(i + 1);
				  writeDocument(currentPage, curXrefList);
				  flushSegment(outputFile, false);
			  }
			  else {
				  objNum = getTrailer().source + curXrefList.numNewObjects;
				  addContentObjNum(objNum);

				  curXrefList.addEntry(new XRefEntry(2, objNum, 0, (int) getSize() + out.getPosition()));

				  size = getImageSize(i);

				  StringBuilder layout = new StringBuilder();

				  // Names the image /Im i, matching the /Resources entry written for this page
				  // below.
				  layout.append(size.first).append(" 0 0 ").append(size.second).append(" 0 0 cm /Im");
				  layout.append(i).append(" Do");

				  out.writeInt(objNum);
				  out.writeByte(' ');
				  out.writeInt(0);
				  out.writeString(" obj\n<< /Length ");
				  out.writeInt(layout.length());
				  out.writeString(" >>\n");
				  out.writeString("stream\n");
				  out.writeString(layout.toString());
				  out.writeString("endstream\n");
				  out.writeString("endobj\n");

				  objNum = getTrailer().source + curXrefList.numNewObjects;
				  addPageObjNum(objNum);
				  curXrefList.addEntry(new XRefEntry(2, objNum, 0, (int) getSize() + out.getPosition()));
				  size = getImageSize(i);    

				  out.writeInt(objNum);
				  out.writeByte(' ');
				  out.writeInt(0);
				  out.writeString(" obj\n");
				  out.writeString("<<\n");
				  out.writeString("/Type /Page");  

				  out.writeString("/Parent ");
				  // The parent is the catalog's /Pages reference, the same object that
				  // writePagesTree rewrites.
				  out.writeString(((PDFDict) getXRefTable().getRoot()).get("/Pages").toString());
				  out.writeString("\n");    

				  out.writeString("/Contents ");
				  // The content stream written just above.
				  out.writeInt(contentObjNums.get(contentObjNums.size() - 1));
				  out.writeString(" 0 R\n");

				  out.writeString("/MediaBox ");
				  out.writeString("[0 0 " + size.first + " " + size.second + "]\n");

				  out.writeString("/CropBox ");
				  out.writeString("[0 0 " + size.first + " " + size.second + "]\n");

				  out.writeString("/Resources << /XObject << /Im" + i + " " + lastImageObjNum() + " 0 R >> >>\n");
				  out.writeString(">>\n");
				  out.writeString("endobj\n");

				  flushSegment(outputFile, false);
			  }
		  }

		  // Written after the loop so that /Kids covers every page.
		  writePagesTree();

		  Object infoObj = xrefStream.getInfo();
		  if (infoObj instanceof IndirectRef) {
			  infoIR = (IndirectRef) infoObj;
			  writeInfoObject(infoIR, curXrefList);
		  }

		  writeObjects(curXrefList);
		  xoffs = (int) getSize();
		  // Hybrid files get an xref stream (its offset is kept in i), then a classic table, then
		  // a trailer that refers to both; xrefOffset is finally moved to that trailer.
		  if (getXRefTable().isHybridXref()) {
			  i = (xoffs + out.getPosition());
			  writeXRefStream(xrefStream, infoIR, i, curXrefList);
			  xrefOffset = (xoffs + out.getPosition());
			  writeXRefTable(xrefStream, infoIR, curXrefList);
			  writeStartXRef(xrefOffset);
			  int trailerOffset = (xoffs + out.getPosition());
			  writeHybridTrailer(xrefStream, infoIR, i, xrefOffset);
			  xrefOffset = trailerOffset;
		  } else if (getXRefTable().isXrefStream()) {
			  xrefOffset = (xoffs + out.getPosition());
			  writeXRefStream(xrefStream, infoIR, xrefOffset, curXrefList);
		  } else {
			  xrefOffset = (xoffs + out.getPosition());
			  writeXRefTable(xrefStream, infoIR, curXrefList);
		  }

		  writeStartXRef(xrefOffset);      
		  // The final flush leaves out and outputStream null.
		  flushSegment(outputFile, true);      
	  } catch (Throwable t) {
		  if (outputStream != null) {
			  try {
				  outputStream.close();
				  outputStream = null;
			  } catch (Throwable t1) {
			  }
		  }
		  // Removes the partial file so no truncated PDF is left behind.
		  outputFile.delete();
		  throw t;
	  } finally{
		  // On success the stream is already null after the final flush; this closes a stream
		  // still open on any other exit.
		  if (outputStream != null) {
			  try {
				  outputStream.close();
				  outputStream = null;
			  } catch (Throwable t) {
			  }
		  }
	  }
  }
}
