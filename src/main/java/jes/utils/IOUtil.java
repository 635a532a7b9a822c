/*
 * Copies a stream through an 8 KB buffer and counts the bytes. The caller owns both streams and
 * must close them.
 */
package jes.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具。
 */
public class IOUtil {

	private IOUtil() {
	}

	/** 把 in 全部写入 out (不关闭流), 返回字节数 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			total += n;
		}
		out.flush();
		return total;
	}
}
