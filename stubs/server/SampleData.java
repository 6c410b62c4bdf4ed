package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/** The stand-in server's data set, made once: JSON documents, cover images and encrypted page files. */
final class SampleData {
    /** Same default as the app's branding page_encryption_key. */
    static final String PAGE_KEY = "0123456789abcdef";

    /** path -> body: plain cover images, encrypted page files */
    final Map<String, byte[]> mFiles = new HashMap<>();
    /** path -> edition JSON */
    final Map<String, String> mEditions = new HashMap<>();
    /** edition id -> purchased */
    final Map<String, Boolean> mPurchased = new HashMap<>();
    final String mBase;
    final Json mRoot;
    final Json mProfile;
    final Json mCovers;

    SampleData(String base) throws Exception {
        mBase = base;
        mRoot = Json.obj("_links", Json.obj("accounts", link("/accounts"), "profile", link("/profile"), "ping", link("/ping")));
        mCovers = Json.obj("_embedded", Json.obj("covers", Json.arr(
                cover(1, "Free Edition", true, "0.00", null),
                cover(2, "Premium Edition", false, "0.99", Json.obj("id", 1, "button_text", "Shop")))));
        mProfile = Json.obj("id", 1, "title", "Stand-in Kiosk", "cdn", base + "/cdn", "pdf_enabled", true,
                "hotzones_icon", "all", "earliest_published_at", "2026-01-01T00:00:00Z",
                "_links", Json.obj("icon", link("/images/cover1.jpg"), "covers", link("/covers"),
                        "vouchers", link("/vouchers"), "push_tokens", link("/push_tokens"),
                        "search", link("/search"), "promotion", link("/promotion")),
                "_embedded", Json.obj(
                        "categories", Json.arr(Json.obj("id", 1, "title", "News",
                                "_links", Json.obj("self", link("/categories/1")))),
                        "subscription_types", Json.arr(subscriptionType(1, "Monthly"), subscriptionType(2, "Yearly")),
                        "special_interests", Json.arr(Json.obj("id", 1, "title", "Travel")),
                        "external_links", Json.arr(Json.obj("id", 1, "title", "Info", "url", base + "/web/info")),
                        "promoted_covers", Json.arr()));
    }

    Json user(String token) {
        return Json.obj("token", token, "logged_in", false, "_links", Json.obj("subscriptions", link("/subscriptions")));
    }

    private Json link(String path) {
        return Json.obj("href", mBase + path);
    }

    private static Json subscriptionType(int id, String title) {
        String productId = "subscription_" + title.toLowerCase();
        return Json.obj("id", id, "title", title, "google_product_id", productId, "amazon_sku", productId);
    }

    private Json cover(int id, String title, boolean isPurchased, String price, Json shop) throws Exception {
        mPurchased.put(String.valueOf(id), isPurchased);
        mFiles.put("/images/cover" + id + ".jpg", jpeg(300, 400, colour(id, 0)));
        return Json.obj("id", id, "title", title, "token", "edition-" + id, "version", "1",
                "published_at", "2026-12-01T00:00:00Z", "price", price, "currency", "EUR", "filesize", edition(id),
                "preview", title + " of the stand-in kiosk", "amazon_sku", "edition_" + id,
                "google_product_id", "edition_" + id, "is_purchased", isPurchased, "single_purchase_required", false,
                "category_id", 1, "shop", shop,
                "_links", Json.obj("image", link("/images/cover" + id + ".jpg"), "self", link("/covers/" + id),
                        "edition_request", link("/editions/" + id + "/request")));
    }

    /** Makes the edition's JSON and page files; returns the size of the files. */
    private long edition(int id) throws Exception {
        long size = 0;
        Object[] pages = new Object[3];
        for (int number = 1; number <= pages.length; number++) {
            String file = "/files/" + id + "/" + number;
            byte[] pdf = encrypt(pdf(number));
            byte[] jpg = encrypt(jpeg(600, 800, colour(id, number)));
            mFiles.put(file + ".pdf", pdf);
            mFiles.put(file + ".jpg", jpg);
            size += pdf.length + jpg.length;
            int pageId = id * 100 + number;
            pages[number - 1] = Json.obj("id", pageId, "number", number, "width", 600, "height", 800,
                    "jpg_url", mBase + file + ".jpg", "pdf_url", mBase + file + ".pdf",
                    "widgets", Json.arr(widgets(pageId * 10, number)));
        }
        mEditions.put("/editions/" + id + ".json", Json.obj("id", id, "pages", Json.arr(pages)).toString());
        return size;
    }

    private Object[] widgets(int id, int pageNumber) {
        String info = mBase + "/web/info";
        if (pageNumber == 1) {
            return new Object[] {
                    widget(id + 1, "link", 50, 50, 200, 100, info, null, false, control(id + 1, 50, 50, 200, 100)),
                    widget(id + 2, "html", 50, 300, 200, 100, null, "<h1>Info</h1>", false, control(id + 2, 50, 300, 200, 100)),
                    widget(id + 3, "video", 300, 500, 200, 150, mBase + "/videos/clip.mp4", null, true,
                            control(id + 3, 320, 520, 40, 40))};
        }
        return pageNumber == 2 ? new Object[] {widget(id + 1, "link", 100, 100, 300, 200, info, null, false,
                control(id + 1, 100, 100, 300, 200))} : new Object[0];
    }

    /** The app taps only widget controls (and a video's own area): a link or HTML widget needs one to be reached. */
    private static Json control(int widgetId, int x, int y, int width, int height) {
        return Json.obj("id", widgetId * 10 + 1, "x", x, "y", y, "width", width, "height", height);
    }

    private static Json widget(int id, String type, int x, int y, int width, int height, String url, String html,
            boolean showIcon, Object... controls) {
        return Json.obj("id", id, "type", type, "x", x, "y", y, "width", width, "height", height, "url", url,
                "html", html, "show_icon", showIcon, "widget_controls", Json.arr(controls));
    }

    private static int colour(int edition, int page) {
        return Color.HSBtoRGB((edition * 4 + page) / 9f, 0.5f, 0.9f);
    }

    private static byte[] jpeg(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A minimal one-page PDF showing the page number, with a correct xref table. */
    private static byte[] pdf(int number) {
        String content = "BT /F1 48 Tf 220 400 Td (Page " + number + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefStart = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xrefStart).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PAGE_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }
}
