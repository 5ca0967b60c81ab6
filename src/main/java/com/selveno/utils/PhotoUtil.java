package com.selveno.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtil {
	private static final int MAX_SIDE = 800;

	/**
	 * Scales the picture at srcPath down to at most 800 px a side and writes it as JPEG to
	 * <external>/shundao/tempmini.jpg. An unreadable picture leaves no file there.
	 */
	public static void saveMyBitmap(String srcPath) {
		File out = new File(Environment.getExternalStorageDirectory() + "/shundao/tempmini.jpg");
		out.delete();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (side / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return;
		}
		out.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
