package com.mylhyl.zxing.scanner.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the zxingscanner library, which no registry here serves: draws a QR code of the
 * contents (as given, UTF-8) with zxing, in the given colour on white, 7/8 of the screen's
 * shorter side wide.
 */
public class QREncode {
    private final String mContents;
    private final int mColor;
    private final int mSize;

    private QREncode(Builder builder) {
        mContents = builder.mContents;
        mColor = builder.mColor;
        DisplayMetrics metrics = builder.mContext.getResources().getDisplayMetrics();
        mSize = Math.min(metrics.widthPixels, metrics.heightPixels) * 7 / 8;
    }

    /** The QR code as a bitmap, or null when the contents cannot be encoded. */
    public Bitmap encodeAsBitmap() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(mContents, BarcodeFormat.QR_CODE, mSize, mSize, hints);
        } catch (WriterException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? mColor : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static class Builder {
        private final Context mContext;
        private int mColor = Color.BLACK;
        private String mContents;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setColor(int color) {
            mColor = color;
            return this;
        }

        /** The kind of contents; the contents are encoded as given, as for TEXT. */
        public Builder setParsedResultType(ParsedResultType parsedResultType) {
            return this;
        }

        public Builder setContents(String contents) {
            mContents = contents;
            return this;
        }

        public QREncode build() {
            return new QREncode(this);
        }
    }
}
