// Stand-in for the native MuPDF renderer: reads the page count and page sizes from the PDF's page
// objects and draws each page as a plain white sheet.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {

    private static final Pattern OBJECT = Pattern.compile("(?s)(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj");
    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");
    private static final Pattern PARENT = Pattern.compile("/Parent\\s+(\\d+)\\s+\\d+\\s+R");
    // US Letter, used when no MediaBox is found
    private static final PointF DEFAULT_SIZE = new PointF(612, 792);

    private List<PointF> mPageSizes = new ArrayList<>();

    /**
     * MuPDF parses the file natively, including compressed object streams; here a regex finds only
     * uncompressed obj … endobj blocks, so pages stored in object streams are not counted.
     */
    public MuPDFCore(Context context, String path, byte[] data) throws Exception {
        String pdf = new String(data, StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF")) {
            throw new Exception("Not a PDF: " + path);
        }
        Map<String, String> objects = new HashMap<>();
        List<String> pages = new ArrayList<>();
        Matcher matcher = OBJECT.matcher(pdf);
        while (matcher.find()) {
            objects.put(matcher.group(1), matcher.group(2));
            if (PAGE_TYPE.matcher(matcher.group(2)).find()) {
                pages.add(matcher.group(2));
            }
        }
        for (String page : pages) {
            mPageSizes.add(findMediaBoxSize(page, objects));
        }
    }

    // The page's own MediaBox, else the nearest one up its /Parent chain.
    private PointF findMediaBoxSize(String object, Map<String, String> objects) {
        for (int depth = 0; object != null && depth < 32; depth++) {
            Matcher box = MEDIA_BOX.matcher(object);
            if (box.find()) {
                return new PointF(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)),
                        Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
            }
            Matcher parent = PARENT.matcher(object);
            object = parent.find() ? objects.get(parent.group(1)) : null;
        }
        return DEFAULT_SIZE;
    }

    public int countPages() {
        return mPageSizes.size();
    }

    public PointF getPageSize(int page) {
        PointF size = mPageSizes.get(page);
        return new PointF(size.x, size.y);
    }

    // bm holds the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH.
    public void drawPage(Bitmap bm, int page, int pageW, int pageH,
                         int patchX, int patchY, int patchW, int patchH) {
        // Unlike the library, which renders the page's content, this fills the bitmap white and
        // draws only a grey border at the page edge.
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        canvas.translate(-patchX, -patchY);
        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.LTGRAY);
        border.setStrokeWidth(1);
        canvas.drawRect(0.5f, 0.5f, pageW - 0.5f, pageH - 0.5f, border);
    }

    public void onDestroy() {
        mPageSizes.clear();
    }
}
