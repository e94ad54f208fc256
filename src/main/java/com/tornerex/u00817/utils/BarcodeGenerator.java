/*
 * Draws Code 128 barcodes into bitmaps with ZXing, pixel by pixel from the encoded matrix, and
 * stores each result in the shared static barcodeBitmap before returning it.
 */
package com.tornerex.u00817.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

public class BarcodeGenerator {
	
	/**
	 * A shared bitmap that each call replaces. On an encode failure the methods return null.
	 */
	public static Bitmap barcodeBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
	
	/**
	 * 바코드 생성을 위하여 zxing 사용함.
	 * @param code 바코드로 생성할 문자열
	 * @param width 생성할 이미지의 넓이
	 * @param height 생성할 이미지의 높이
	 */
	public static Bitmap generateBarCode(String code, int width, int height) {
		Writer writer = new Code128Writer();
		try {
			BitMatrix bitMatrix = writer.encode(code, BarcodeFormat.CODE_128, width, height);
			barcodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for(int i=0; i<width; i++) {
				for(int j=0; j<height; j++) {
					// Each matrix cell becomes one black or white pixel, so the bitmap has exactly
					// the requested width and height.
					barcodeBitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK:Color.WHITE);
				}
			}
		} catch(WriterException e) {
			e.printStackTrace();
			return null;
		}
		return barcodeBitmap;
	}
	
	/**
	 * Draws the same way, but whiteMargin plus one rows at the top and whiteMargin rows at the
	 * bottom are forced white. Example: height 100 and margin 10 blank rows 0 to 10 and 90 to 99.
	 */
	public static Bitmap generateBarCode(String code, int width, int height, int whiteMargin) {
		Writer writer = new MultiFormatWriter();
		try {
			BitMatrix bitMatrix = writer.encode(code, BarcodeFormat.CODE_128, width, height);
			barcodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for(int i=0; i<width; i++) {
				for(int j=0; j<height; j++) {
					if(j <= whiteMargin)
						barcodeBitmap.setPixel(i, j, Color.WHITE);
					else if(j >= (height - whiteMargin))
						barcodeBitmap.setPixel(i, j, Color.WHITE);
					else
						barcodeBitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK:Color.WHITE);
				}
			}
		} catch(WriterException e) {
			e.printStackTrace();
			return null;
		}
		return barcodeBitmap;
	}
}
