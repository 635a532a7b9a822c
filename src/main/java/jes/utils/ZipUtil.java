/*
 * Writes zip archives either from a file or directory tree on disk or from in-memory entries. For
 * a tree, addDir recurses into subdirectories and writes an explicit entry for each directory
 * before its contents. addFile streams each file's bytes into the open entry through IOUtil.copy.
 */
package jes.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jes.tools.Entry;

/**
 * zip 压缩工具。
 */
public class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * 压缩目录(或文件) srcPath。
	 * @param zipFileName 生成的 zip 文件路径, 为空时取 srcPath + ".zip"
	 * @param basePath 包内条目名的前缀, 可为空
	 * @param srcPath 要压缩的目录或文件
	 */
	public static void zip(String zipFileName, String basePath, String srcPath) throws IOException {
		File src = new File(srcPath);
		// With no zip name given, the archive goes next to the source, so srcPath "/tmp/out"
		// produces "/tmp/out.zip".
		String target = StringUtil.isEmpty(zipFileName) ? src.getPath() + ".zip" : zipFileName;
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target));
		try {
			if (src.isDirectory()) {
				// basePath gets a trailing slash only when it is given, so entry names are
				// "base/name" or plain "name". The top-level directory itself gets no entry.
				addDir(zos, src, StringUtil.isEmpty(basePath) ? "" : basePath + "/");
			} else {
				addFile(zos, src, new ZipEntry((StringUtil.isEmpty(basePath) ? "" : basePath + "/") + src.getName()));
			}
		} finally {
			zos.close();
		}
	}

	/** 把 Entry(文件名, ByteArrayOutputStream 内容) 列表压缩写到 out (out 不关闭) */
	@SuppressWarnings("rawtypes")
	public static void zip(List<Entry> entries, OutputStream out) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(out);
		for (Entry entry : entries) {
			zos.putNextEntry(new ZipEntry(String.valueOf(entry.getKey())));
			// Each value must be a ByteArrayOutputStream, and any other type throws
			// ClassCastException. finish completes the archive without closing out, so closing out
			// stays with the caller.
			zos.write(((ByteArrayOutputStream) entry.getValue()).toByteArray());
			zos.closeEntry();
		}
		zos.finish();
	}

	private static void addDir(ZipOutputStream zos, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				zos.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				zos.closeEntry();
				addDir(zos, f, prefix + f.getName() + "/");
			} else {
				addFile(zos, f, new ZipEntry(prefix + f.getName()));
			}
		}
	}

	/** 把文件 f 的内容作为条目 entry 写入 zos */
	public static void addFile(ZipOutputStream zos, File f, ZipEntry entry) throws IOException {
		zos.putNextEntry(entry);
		// The entry is opened before the file is read. The input stream is closed even if copying
		// fails, and closeEntry runs only after a successful copy.
		InputStream in = new FileInputStream(f);
		try {
			IOUtil.copy(in, zos);
		} finally {
			in.close();
		}
		zos.closeEntry();
	}
}
