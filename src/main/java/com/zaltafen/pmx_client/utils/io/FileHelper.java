/*
 * Each path is built fresh from the application's files dir on every call. Only getPathToPage
 * creates directories, and hasPagesOrWidgetsDownloaded counts an edition as downloaded once any
 * entry, file or folder, is in its directory.
 */
package com.zaltafen.pmx_client.utils.io;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.exceptions.FileNameExtractionException;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.utils.Utils;

import java.io.File;

/**
 * Paths of downloaded files under the app's files dir: covers by file name, pages under
 * editions/<editionId>/<pageId>.pdf|.jpg.
 */
public class FileHelper
{
	private static final String EDITIONS_DIR = "editions";

	public static String getPathToCover(String url) throws FileNameExtractionException
	{
		// Covers are keyed by their URL's last segment only, so URLs ending in the same name share
		// one file.
		return new File(getFilesDir(), Utils.extractFileName(url)).getPath();
	}

	public static boolean isExisting(String path)
	{
		return new File(path).exists();
	}

	public static boolean hasPagesOrWidgetsDownloaded(long editionId)
	{
		String[] files = getEditionDir(editionId).list();
		// list() is null when the directory is missing or unreadable, which counts as nothing
		// downloaded.
		return files != null && files.length > 0;
	}

	/**
	 * Creates the edition's directory when needed.
	 */
	public static String getPathToPage(Page page, boolean isPdf)
	{
		File editionDir = getEditionDir(page.mEditionId);
		editionDir.mkdirs();
		return new File(editionDir, page.mId + (isPdf ? ".pdf" : ".jpg")).getPath();
	}

	private static File getEditionDir(long editionId)
	{
		return new File(new File(getFilesDir(), EDITIONS_DIR), String.valueOf(editionId));
	}

	private static File getFilesDir()
	{
		return PMXApplication.getInstance().getFilesDir();
	}
}
