/*
 * Adds an untar step after the parent's extraction. The parent processes inputFile first, and then
 * the same path with ".lzma" removed is opened as a tar archive and unpacked into targetDirectory.
 * Both paths are resolved under targetLocation through FileService, and each entry is streamed
 * from the archive to its own file.
 */
package com.prisaza.dm.android.common.io;

import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

public class TarService extends LzmaService {

	private String TAG= "TarService";
	public static final String EXTENSION = ".tar";
	public TarService(String dataBaseName, IProgressReceiver progressReceiver) {
		super(dataBaseName, progressReceiver);

	}


	/**
	 * Runs the parent's extraction, then untars the path with every ".lzma" removed, e.g.
	 * "db.tar.lzma" becomes "db.tar". It returns 0 whatever was extracted, and the parent's return
	 * value is not used.
	 */
	@Override
	public long extractInputStream(final String targetLocation,final String targetDirectory,  final String inputFile) throws IOException, FileNotFoundException {
		long output= 0;
	
		Logs.e(TAG, "Extracting ["+inputFile + "] to ["+ targetLocation +"]-[" + targetDirectory + "]");
		super.extractInputStream(targetLocation, targetDirectory, inputFile);
		String tarPath = inputFile.replace(".lzma","");
		Logs.e(TAG, "UN-Tarring ["+tarPath + "]");
		UnTarFile(targetLocation,targetDirectory, tarPath);		
		
		return output;
	}

	
	/**
	 * Paths are made absolute under targetLocation first; a failed mkdirs is only logged, so the
	 * later file writes are where such a failure shows up.
	 */
	private void UnTarFile(String targetLocation, String outputFolder,
			String tarFile) throws IOException {

		try
		{			
			tarFile = FileService.getInstance().getPath(targetLocation, tarFile);
			outputFolder = FileService.getInstance().getPath(targetLocation, outputFolder);

			File folder = new File(outputFolder);

			if (!folder.exists()) {
				boolean folder_creation = folder.mkdirs();

				if(!folder_creation){
					Logs.e("TarService", "Folder [" + outputFolder + "] creation FAILED.");
				}

			}

			TarInputStream tis = new TarInputStream(new BufferedInputStream(new FileInputStream(tarFile)));
			try {
			// The trailing separator makes the prefix check exact, so a folder "/out" does not
			// accept "/out2/x".
			String folderPath = new File(outputFolder).getCanonicalPath() + File.separator;

			TarEntry entry;

			while((entry = tis.getNextEntry()) != null)
			{
				int count;
				byte data[] = new byte[2048];

				String output_file_name =  outputFolder +"/"+ entry.getName();
				File outFile = new File(output_file_name);
				// An entry whose canonical path leaves the output folder, e.g. "../x", is logged
				// and skipped.
				if (!outFile.getCanonicalPath().startsWith(folderPath)) {
					Logs.e(TAG, "Entry [" + entry.getName() + "] is outside [" + outputFolder + "], skipped.");
					continue;
				}
				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				// Parent folders are created because an archive may list a file before its
				// directory entry, or list no directory entry at all.
				File parent = outFile.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}

				FileOutputStream fos = new FileOutputStream(output_file_name);
				BufferedOutputStream dest = new BufferedOutputStream(fos);
				try {

				// tis.read returns -1 at the end of the current entry, so each file receives only
				// its own bytes.
				while ((count = tis.read(data)) != -1) 
				{
					dest.write(data, 0, count);
				}

				dest.flush();
				} finally {
				dest.close();
				}
			}
			} finally {
			tis.close();
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch(IOException e)
		{
			// Errors are printed and rethrown unchanged to the caller.
			e.printStackTrace();
			throw e;
		}
	}

}
