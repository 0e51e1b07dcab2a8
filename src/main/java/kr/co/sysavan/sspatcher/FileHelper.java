package kr.co.sysavan.sspatcher;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Patch files live in the app's files folder, under the local paths the patcher gives them.
 */
public class FileHelper {
	private static FileHelper mInst = null;
	private Application mApp = null;

	public static synchronized FileHelper inst() {
		if (mInst == null)
			mInst = new FileHelper();
		return mInst;
	}

	public void setApplication(Application app) {
		mApp = app;
	}

	public String convertToLocalFilePath(String path) {
		return new File(mApp.getFilesDir(), path).getAbsolutePath();
	}

	public boolean checkFileExistInLocal(String path) {
		return new File(convertToLocalFilePath(path)).isFile();
	}

	// "" when the file is missing or cannot be read
	public String readTextFileFromLocal(String path) {
		try {
			return new String(Files.readAllBytes(new File(convertToLocalFilePath(path)).toPath()), "utf-8");
		} catch (IOException e) {
			return "";
		}
	}

	public void writeFileToLocal(String path, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(convertToLocalFilePath(path));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
