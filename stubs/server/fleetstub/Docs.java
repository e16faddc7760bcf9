/*
 * fleetstub - a replacement server for the app's fleet service, for running and testing the app
 * here.
 *
 * Docs: tiny hand-written file writers. pdf(): a valid PDF 1.4 of text lines (Helvetica,
 * WinAnsi, ~55 lines per page, exact xref offsets). png(): a grayscale PNG, used for the seed
 * expense receipt and for generated signatures.
 */
package fleetstub;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Docs {
    private static final int PER_PAGE = 55;

    static byte[] pdf(List<String> lines) {
        List<String> objs = new ArrayList<>();
        int pages = Math.max(1, (lines.size() + PER_PAGE - 1) / PER_PAGE);
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(5 + 2 * p).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder c = new StringBuilder("BT /F1 9 Tf 12 TL 40 800 Td\n");
            for (int i = p * PER_PAGE; i < Math.min(lines.size(), (p + 1) * PER_PAGE); i++)
                c.append(i == 0 ? "/F2 13 Tf (" + esc(lines.get(i)) + ") Tj /F1 9 Tf T* T*\n" : "(" + esc(lines.get(i)) + ") Tj T*\n");
            c.append("ET");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
                    + (6 + 2 * p) + " 0 R >>");
            objs.add("<< /Length " + c.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + c + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int[] offsets = new int[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) x.append(String.format("%010d 00000 n \n", o));
        x.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '\\' || ch == '(' || ch == ')') b.append('\\').append(ch);
            else if (ch == '\u2019') b.append('\'');
            else b.append(ch < 32 || ch > 255 ? '?' : ch);
        }
        return b.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    static byte[] png(int w, int h, IntBinaryOperator gray) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) z.write(gray.applyAsInt(x, y));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream hdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(hdr);
            hd.writeInt(w); hd.writeInt(h); hd.write(new byte[] {8, 0, 0, 0, 0});
            chunk(d, "IHDR", hdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
    }

    /** A 200x300 "receipt": a frame, text-like bars whose lengths vary with the expense, a total bar. */
    static byte[] receiptPng(JSONObject expense) {
        int seed = expense.optInt("idExpense");
        return png(200, 300, (x, y) -> {
            if (x < 4 || x > 195 || y < 4 || y > 295) return 90;
            int row = (y - 20) / 14, in = (y - 20) % 14;
            if (y >= 20 && y < 230 && in < 6 && x > 16 && x < 40 + ((row * 37 + seed) % 130)) return 40;
            if (y >= 250 && y < 262 && x > 110 && x < 184) return 0;
            return 250;
        });
    }

    /** A 120x40 scribble that differs per contact. */
    static byte[] signaturePng(int contactId) {
        double k = 5 + contactId % 7;
        return png(120, 40, (x, y) -> {
            double c = 20 + 12 * Math.sin(x / k) * Math.cos(x / (2.3 * k));
            return x > 6 && x < 114 && Math.abs(y - c) < 1.6 ? 20 : 255;
        });
    }
}
