/*
 * Encodes text as a QR code with ZXing and draws the module matrix into an ARGB bitmap, black for
 * set modules and white for the rest.
 */
package org.torvirex.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码工具类
 */
public class QRCodeUtil {
    /**
     * 生成白底黑码的二维码图片
     *
     * @param content 内容
     * @param width   宽
     * @param height  高
     * @return 二维码，生成失败时为 null
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            // Pixels are stored row by row at index y * width + x, the layout createBitmap expects
            // when the stride equals the width.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
