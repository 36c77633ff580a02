/*
 * Copies one file in 1 KB chunks, returning without a word when the source is missing or
 * unreadable, or when the target exists and rewrite is false. I/O errors are printed, not thrown,
 * so a caller cannot tell a partial copy from a complete one.
 */
package com.lormerel.zhongxin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 复制文件。rewrite 为 true 时覆盖已有的目标文件，否则目标存在时不复制。
	 */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return;
		}
		if (toFile.getParentFile() != null && !toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists()) {
			if (!rewrite) {
				return;
			}
			toFile.delete();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			out = new FileOutputStream(toFile);
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at the end of the stream; the > 0 test also ends the loop on a
			// zero-length read.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
