/*
 * Wraps one private app directory named in the constructor and resolves file names inside it for
 * reading, saving and deleting bitmaps and for emptying the whole directory.
 */
package com.jalnebex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 应用私有目录下的文件存取："collect" 收藏图片，"cache" 图片缓存，"download" 更新安装包
 */
public class FileUtil {
	private File dir;

	public FileUtil(Context context, String dirName) {
		// getDir 会在目录不存在时创建它
		this.dir = context.getDir(dirName, Context.MODE_PRIVATE);
	}

	public File getFile(String fileName) {
		// Only builds the path; nothing is created or checked.
		return new File(dir, fileName);
	}

	/**
	 * 只认普通文件，空文件名（即目录本身）不算存在
	 */
	public boolean isFileExists(String fileName) {
		return getFile(fileName).isFile();
	}

	/**
	 * 读取图片，文件不存在或无法解码时返回 null
	 */
	public Bitmap getBitmap(String fileName) {
		File file = getFile(fileName);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void saveBitmap(String fileName, Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			// A file of the same name is overwritten; errors are printed and swallowed, so the
			// caller is not told the save failed.
			fos = new FileOutputStream(getFile(fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void deleteOne(String fileName) {
		File file = getFile(fileName);
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 清空目录中的全部内容，目录本身保留（图片缓存仍往里写）
	 */
	public void deleteDir() {
		deleteContents(dir);
	}

	private void deleteContents(File directory) {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first because File.delete removes only empty
				// directories.
				deleteContents(file);
			}
			file.delete();
		}
	}
}
