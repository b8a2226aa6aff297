package com.galnonex.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's native PDF backend, which Robolectric lacks (PdfDocument.startPage throws "document is closed!").
 * LegalPdfExporter runs unchanged on it; tests and the README's start register it.
 * With @Config(shadows = ShadowImagePdfDocument.class) and @GraphicsMode(NATIVE), each page is drawn into a
 * Bitmap by the real native Canvas, and writeTo() emits a valid PDF with one JPEG image per page
 * (viewable with pdftoppm; pdftotext finds no text, as the text is pixels).
 */
@Implements(PdfDocument.class)
public class ShadowImagePdfDocument {
  private static final Map<Long, List<Bitmap>> pages = new HashMap<>();
  private static final Map<Long, Bitmap> current = new HashMap<>();
  private static long nextId = 1;

  @Implementation
  protected long nativeCreateDocument() {
    synchronized (pages) {
      long id = nextId++;
      pages.put(id, new ArrayList<>());
      return id;
    }
  }

  @Implementation
  protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    bmp.eraseColor(Color.WHITE);
    synchronized (pages) { current.put(doc, bmp); }
    try { // a raw native canvas on the bitmap; PdfDocument wraps it in its PdfCanvas (which then owns it)
      Method init = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
      init.setAccessible(true);
      return (long) init.invoke(null, bmp.getNativeInstance());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Implementation
  protected void nativeFinishPage(long doc) {
    synchronized (pages) { pages.get(doc).add(current.remove(doc)); }
  }

  @Implementation
  protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) {
    List<Bitmap> list;
    synchronized (pages) { list = new ArrayList<>(pages.get(doc)); }
    try {
      writeImagePdf(list, out);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Implementation
  protected void nativeClose(long doc) {
    synchronized (pages) { pages.remove(doc); current.remove(doc); }
  }

  static void writeImagePdf(List<Bitmap> images, OutputStream os) throws IOException {
    ByteArrayOutputStream pdf = new ByteArrayOutputStream();
    List<Integer> offsets = new ArrayList<>();
    int n = images.size();
    // objects: 1 catalog, 2 pages, then per page: page, content, image
    write(pdf, "%PDF-1.4\n");
    offsets.add(pdf.size());
    write(pdf, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
    StringBuilder kids = new StringBuilder();
    for (int i = 0; i < n; i++) kids.append(3 + i * 3).append(" 0 R ");
    offsets.add(pdf.size());
    write(pdf, "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + n + " >> endobj\n");
    for (int i = 0; i < n; i++) {
      Bitmap b = images.get(i);
      int page = 3 + i * 3, content = page + 1, image = page + 2;
      ByteArrayOutputStream jpg = new ByteArrayOutputStream();
      b.compress(Bitmap.CompressFormat.JPEG, 92, jpg);
      String draw = "q " + b.getWidth() + " 0 0 " + b.getHeight() + " 0 0 cm /Im0 Do Q\n";
      offsets.add(pdf.size());
      write(pdf, page + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + b.getWidth() + " " + b.getHeight()
          + "] /Resources << /XObject << /Im0 " + image + " 0 R >> >> /Contents " + content + " 0 R >> endobj\n");
      offsets.add(pdf.size());
      write(pdf, content + " 0 obj << /Length " + draw.length() + " >> stream\n" + draw + "endstream endobj\n");
      offsets.add(pdf.size());
      write(pdf, image + " 0 obj << /Type /XObject /Subtype /Image /Width " + b.getWidth() + " /Height " + b.getHeight()
          + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpg.size() + " >> stream\n");
      jpg.writeTo(pdf);
      write(pdf, "\nendstream endobj\n");
    }
    int xref = pdf.size();
    StringBuilder x = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
    for (int off : offsets) x.append(String.format("%010d 00000 n \n", off));
    x.append("trailer << /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
    write(pdf, x.toString());
    pdf.writeTo(os);
  }

  private static void write(ByteArrayOutputStream o, String s) {
    byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
    o.write(b, 0, b.length);
  }
}
