/*
 * Draws small pictures into ARGB int arrays and encodes them as PNG bytes without AWT. icon, seal
 * and signature each fill a row-major array (index y * width + x), and any pixel they leave at 0
 * comes out fully transparent; all three end in png. png deflates each row behind a zero filter
 * byte, reorders every pixel to RGBA, and wraps the data in IHDR, IDAT and IEND chunks, each with
 * its length and a CRC32 over type and data. The signature's phase depends only on seed % 7, so
 * seeds with the same remainder draw the same stroke.
 */
package oaserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The pictures the approval area serves: process icons (a coloured tile), preset seals (a ring)
 * and the seeded handwritten signatures (a stroke), drawn into RGBA pixels and written as PNG
 * with the JDK's zlib, no AWT.
 */
final class ApprovalImages {

    private ApprovalImages() {
    }

    /** A rounded tile of the colour with a lighter square in its middle. */
    static byte[] icon(String rgbHex) {
        int size = 96;
        int[] px = new int[size * size];
        int color = argb(rgbHex);
        int light = blend(color, 0xFFFFFFFF, 0.45);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean corner = cornerCut(x, y, size, 14);
                if (corner) {
                    continue;
                }
                boolean inner = x >= 30 && x < 66 && y >= 30 && y < 66;
                px[y * size + x] = inner ? light : color;
            }
        }
        return png(size, size, px);
    }

    /** A seal: a ring with a five-pointed star, in the colour, on transparent ground. */
    static byte[] seal(String rgbHex) {
        int size = 160;
        int[] px = new int[size * size];
        int color = argb(rgbHex);
        double c = (size - 1) / 2.0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double d = Math.hypot(x - c, y - c);
                if ((d <= 76 && d >= 68) || inStar(x - c, y - c, 30)) {
                    px[y * size + x] = color;
                }
            }
        }
        return png(size, size, px);
    }

    /** A handwriting-like stroke (a few joined waves) in dark ink on transparent ground. */
    static byte[] signature(long seed) {
        int w = 240;
        int h = 96;
        int[] px = new int[w * h];
        int ink = 0xFF1A1A1A;
        double phase = (seed % 7) * 0.6;
        for (int x = 16; x < w - 16; x++) {
            double t = (x - 16) / (double) (w - 32);
            double y = h / 2.0 + Math.sin(t * 6 * Math.PI + phase) * (22 - 10 * t) + Math.sin(t * 17 + phase) * 4;
            for (int dy = -2; dy <= 2; dy++) {
                int yy = (int) Math.round(y) + dy;
                if (yy >= 0 && yy < h) {
                    px[yy * w + x] = ink;
                }
            }
        }
        return png(w, h, px);
    }

    private static boolean cornerCut(int x, int y, int size, int r) {
        int cx = x < r ? r : (x >= size - r ? size - r - 1 : x);
        int cy = y < r ? r : (y >= size - r ? size - r - 1 : y);
        return Math.hypot(x - cx, y - cy) > r;
    }

    /** Whether (x, y) lies in a five-pointed star of outer radius r centred on the origin. */
    private static boolean inStar(double x, double y, double r) {
        double[] vx = new double[10];
        double[] vy = new double[10];
        for (int i = 0; i < 10; i++) {
            double a = -Math.PI / 2 + i * Math.PI / 5;
            double rad = i % 2 == 0 ? r : r * 0.4;
            vx[i] = Math.cos(a) * rad;
            vy[i] = Math.sin(a) * rad;
        }
        boolean inside = false;
        for (int i = 0, j = 9; i < 10; j = i++) {
            if ((vy[i] > y) != (vy[j] > y) && x < (vx[j] - vx[i]) * (y - vy[i]) / (vy[j] - vy[i]) + vx[i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static int argb(String rgbHex) {
        return 0xFF000000 | Integer.parseInt(rgbHex, 16);
    }

    private static int blend(int a, int b, double t) {
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /** PNG of w x h ARGB pixels, 8-bit RGBA, no filtering. */
    static byte[] png(int w, int h, int[] argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = argb[y * w + x];
                        z.write((p >> 16) & 0xFF);
                        z.write((p >> 8) & 0xFF);
                        z.write(p & 0xFF);
                        z.write((p >>> 24) & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 6, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }
}
