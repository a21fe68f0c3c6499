/*
 * Static file helpers built on java.io.File. Name helpers read or replace extensions; two scanners
 * list a directory's entries, filtered by extension or by prefix and sorted by name;
 * fileIsOlderThan reads a yyyyMMdd stamp from a file name for FileLogger's purge. Most methods
 * check for null arguments and catch exceptions, returning null or false instead. Both scanners
 * hand their filter value to the FileFilter through a static field, which is why they are
 * synchronized: a concurrent call could otherwise overwrite the other's filter mid-scan.
 */
package com.jalleza.netlogger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FileUtils
{
	//*******************************************************************
	// Adds the specified extension to the end of a filename, deleting
	// any existing extension in the process

	static String changeFileExtension(String fileName, String extension)
	{
		StringBuffer fileBuf;
		int i;

		String returnFileName = null;

		if (fileName != null)
		{
			fileBuf = new StringBuffer(fileName);

			if (extension != null)
			{
				i = fileName.length() - 1;

				// Characters are deleted from the end back to the last dot, so "log.txt" with
				// "csv" becomes "log." and then "log.csv".
				while (i >= 0 && fileBuf.charAt(i) != '.')
					fileBuf.deleteCharAt(i--);

				// If we got to a period
				if (i >= 0 && fileBuf.charAt(i) == '.')
				{
					// With ".csv", the old dot is removed first, so the result is still "log.csv"
					// and not "log..csv".
					if (extension.charAt(0) == '.')
						fileBuf.deleteCharAt(i);

					fileBuf.append(extension);
				}
			}

			returnFileName = fileBuf.toString();
		}

		return returnFileName;
	}

	//*******************************************************************
	// Returns the extension of a filename as a string

	static String getFileExtension(String fileName)
	{
		int i;
		String returnStr = null;

		if (fileName != null)
		{
			i = fileName.length() - 1;

			// Scans back to the last dot, so "a.b.txt" gives "txt", and a name with no dot gives
			// null.
			while (i >= 0 && fileName.charAt(i) != '.')
				i--;

			// If we got to a period
			if (i >= 0 && fileName.charAt(i) == '.')
				returnStr = fileName.substring(i+1);
		}

		return returnStr;
	}

	//**********************************************************************************************

	static String getParentDir(String fullName)
	{
		String returnParentPathName = null;
		if (fullName != null)
		{
			try
			{
				// File.getParent returns null when the path has no parent part, such as a bare
				// name.
				returnParentPathName = (new File(fullName)).getParent();
			}
			catch (Exception e) {}
		}
		return returnParentPathName;
	}

	//**********************************************************************************************

	static synchronized String[] scanFilesInDir(String dirPathName, String[] inScanExt)
	{
		String[] returnFileNames = null;

		if (dirPathName != null)
		{
			File dir;
			int i;

			// The filter reads this static field, and the synchronized method keeps another call
			// from changing it during the listing.
			scanExt = inScanExt;

			dir = new File(dirPathName);

			// Only accept files with one of the scanned extensions
			FileFilter logFileFilter = new FileFilter()
			{
				public boolean accept(File file)
				{
					boolean returnVal;
					int i;
					String fileExt;

					returnVal = false;

					if (file.isFile())
					{
						// A null list accepts every file; otherwise extensions are matched exactly
						// and without the dot, for example "txt".
						if (scanExt == null)
							returnVal = true;
						else
						{
							fileExt = getFileExtension(file.getName());
							if (fileExt != null)
							{
								i = 0;
								while (i < scanExt.length && !returnVal)
								{
									if (fileExt.compareTo(scanExt[i]) == 0)
										returnVal = true;
									i++;
								}
							}
						}
					}
					return returnVal;
				}
			};

			File[] files = dir.listFiles(logFileFilter);

			// An empty or unreadable directory gives null rather than an empty array.
			if (files != null && files.length > 0)
			{
				// Files are compared by path, which within one directory orders them by name.
				Arrays.sort(files);
				returnFileNames = new String[files.length];
				for (i = 0; i < files.length; i++)
					 returnFileNames[i] = files[i].getName();
			}
		}

		return returnFileNames;
	}
	private static String[] scanExt;

	//*******************************************************************

	static synchronized String[] scanDirWithPrefix(String dirPathName, String inScanPrefix, boolean findDirs)
	{
		String[] returnFileNames = null;

		if (dirPathName != null)
		{
			File dir;
			int i;

			scanPrefix = inScanPrefix;

			dir = new File(dirPathName);

			// Only accept files (or directories) starting with the scanned prefix
			FileFilter logFileFilter = new FileFilter()
			{
				public boolean accept(File file)
				{
					boolean returnVal;

					returnVal = false;

					// findDirs chooses either directories only or plain files only, never both.
					if ((file.isFile() && !findDirs) || (file.isDirectory() && findDirs))
					{
						// A null prefix accepts every entry of the chosen kind.
						if (scanPrefix == null)
							returnVal = true;
						else if (file.getName().startsWith(scanPrefix) )
							returnVal = true;
					}
					return returnVal;
				}
			};

			File[] files = dir.listFiles(logFileFilter);

			if (files != null && files.length > 0)
			{
				Arrays.sort(files);
				returnFileNames = new String[files.length];
				for (i = 0; i < files.length; i++)
					 returnFileNames[i] = files[i].getName();
			}
		}

		return returnFileNames;
	}
	private static String scanPrefix;

	//*******************************************************************
	// Reads the yyyyMMdd date from the 14-digit timestamp before the
	// extension and checks whether it is older than maxDays

	static boolean fileIsOlderThan(String filePath, int maxDays)
	{
		boolean returnVal = false;
		int posn = 0;
		int filePathLen;
		Date date;

		if (filePath != null && maxDays >= 0)
		{
			String extension = getFileExtension(filePath);

			// For a path ending "x_" plus 14 digits plus ".log", the extension is "log", and
			// lastIndexOf minus one gives the index of the dot that ends the stamp; with no
			// extension, the stamp must end the path.
			filePathLen = extension == null ? filePath.length() : filePath.lastIndexOf(extension) - 1;

			if (filePathLen != -1)
			{
				posn = filePathLen - 14;
				// posn is where the 14-digit stamp starts, and the first 8 digits are the yyyyMMdd
				// date; when fewer than 14 characters precede the dot, the file never counts as
				// old.
				if (posn >= 0)
				{
					SimpleDateFormat dateFormat = new SimpleDateFormat();
					dateFormat.applyPattern("yyyyMMdd");

					// Parsing with a ParsePosition returns null instead of throwing when the
					// digits do not parse, so such files are not treated as old.
					date = dateFormat.parse(filePath.substring(posn, posn+8), new ParsePosition(0));

					if (date != null)
					{
						// If fileDate < (today's date - maxDays days); both are midnights, so a
						// file dated yesterday stays for a keep period of one day.
						Calendar limit = Calendar.getInstance();
						// Formatting now and parsing it back gives today's midnight in the default
						// time zone; with maxDays 3, files stamped four or more days ago fall
						// before the limit.
						limit.setTime(dateFormat.parse(dateFormat.format(new Date()), new ParsePosition(0)));
						limit.add(Calendar.DAY_OF_MONTH, -maxDays);
						if (date.compareTo(limit.getTime()) < 0)
						{
							returnVal = true;
						}
					}
				}
			}
		}

		return returnVal;
	}

	//*******************************************************************

	static boolean dirExists(String dirPathName)
	{
		boolean returnVal = false;

		if (dirPathName != null)
		{
			try
			{
				File newDir = new File(dirPathName);

				// Also true when a plain file, not a directory, exists at the path.
				if (newDir.exists())
					returnVal = true;
			}
			catch (Exception e) {}
		}

		return returnVal;
	}

	//*******************************************************************

	static boolean createDir(String dirPathName)
	{
		boolean returnVal = false;

		if (dirPathName != null)
		{
			try
			{
				File newDir = new File(dirPathName);

				// Anything already at the path, even a plain file, counts as success.
				if (newDir.exists())
					returnVal = true;
				else
				{
					if (newDir.mkdirs())
						returnVal = true;
				}
			}
			catch (Exception e) {}
		}

		return returnVal;
	}

	//*******************************************************************
	// Deletes the directory specified and all its subdirectories and files

	private static boolean deleteDir(File dir)
	{
		// Children are deleted depth-first, and the first failure returns false at once, leaving
		// the remaining entries in place.
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	//*******************************************************************

	static boolean deleteDir(String dirPathName)
	{
		boolean returnVal = false;

		if (dirPathName != null)
		{
			try
			{
				File dir = new File(dirPathName);

				// A path to a plain file returns false and deletes nothing.
				if (dir.isDirectory())
					returnVal = deleteDir(dir);
			}
			catch (Exception e) {}
		}

		return returnVal;
	}

	//*******************************************************************

	static boolean fileExists(String dirPathName, String fileName)
	{
		boolean returnVal = false;

		if (dirPathName != null)
		{
			try
			{
				File file = new File(dirPathName, fileName);

				if (file.exists())
					returnVal = true;
			}
			catch (Exception e) {}
		}

		return returnVal;
	}

	//*******************************************************************

	static String readFromFile(String dirPathName, String fileName)
	{
		String returnVal = null;
		File file;
		FileReader reader;
		char buffer[];
		int nchar;

		if (dirPathName != null && fileName != null)
		{
			try
			{
				file = new File(dirPathName, fileName);

				if (file.exists())
				{
					reader = new FileReader(file);

					buffer = new char[(int)file.length()];

					// A single read call fills the buffer, and only the nchar characters it
					// reports go into the string.
					nchar = reader.read(buffer);

					returnVal = new String(buffer, 0, nchar);

					try
					{
						reader.close();
					}
					catch (Exception e) {}
				}
			}
			catch (Exception e) {}
		}

		return returnVal;
	}

	//*******************************************************************

	static boolean writeToFile(String dirPathName, String fileName, String newContent)
	{
		boolean returnVal = false;
		File file;
		OutputStreamWriter writer;

		if (dirPathName != null && fileName != null && newContent != null)
		{
			try
			{
				file = new File(dirPathName, fileName);

				if (file.exists())
					file.delete();

				file.createNewFile();
				// Made readable by everyone, as FileLogger does with its log files.
				file.setReadable(true, false);
				writer = new OutputStreamWriter(new FileOutputStream(file, false));

				// Closed even when writing fails
				try
				{
					// The try/finally closes the writer even when the write throws; the exception
					// still propagates and skips setting the result to true.
					writer.write(newContent);
				}
				finally
				{
					writer.close();
				}
				returnVal = true;
			}
			catch (Exception e) {}
		}

		return returnVal;
	}

	//*******************************************************************

	static byte[] readByteArrayFromFile(String dirPathName, String fileName)
	{
		byte[] returnVal = null;
		File file;
		int len;
		BufferedInputStream bufferedInputStream;
		DataInputStream dataInputStream;

		if (dirPathName != null && fileName != null)
		{
			try
			{
				file = new File(dirPathName, fileName);

				if (file.exists())
				{
					len = (int)file.length();

					// An empty file returns null rather than an empty array.
					if (len > 0)
					{
						returnVal = new byte[len];

						try
						{
							bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
							dataInputStream = new DataInputStream(bufferedInputStream);
							// readFully throws if the stream ends before all len bytes are read.
							dataInputStream.readFully(returnVal);
							dataInputStream.close();
							bufferedInputStream.close();
						}
						catch (Exception e) {}
					}
				}
			}
			catch (Exception e) {}
		}

		return returnVal;
	}

	//*******************************************************************
	// Reads the file as little-endian 16-bit values

	static short[] readShortArrayFromFile(String dirPathName, String fileName)
	{
		short[] returnVal = null;
		byte[] byteArray;
		int len, i, j;

		byteArray = readByteArrayFromFile(dirPathName, fileName);

		if (byteArray != null)
		{
			// An odd byte count leaves the final byte unused.
			len = byteArray.length / 2;
			returnVal = new short[len];

			j = 0;
			for (i=0; i<len; i++)
			{
				// The low byte is masked to stop sign extension; bytes 0x34, 0x12 give 0x1234, and
				// 0xFF, 0xFF give -1.
				returnVal[i] = (short)((byteArray[j] & 0xFF) | (byteArray[j+1] << 8));
				j += 2;
			}
		}

		return returnVal;
	}

	//**********************************************************************************************

	static boolean deleteFileInDir(String dirPathName, String fileName)
	{
		boolean returnVal = false;

		if (dirPathName != null)
		{
			try
			{
				(new File(dirPathName, fileName)).delete();
				// True means no exception was thrown; whether delete succeeded is not checked.
				returnVal = true;
			}
			catch (Exception e) {}
		}

		return returnVal;
	}

	//*******************************************************************
	// Deletes the specified file

	static boolean deleteFile(String pathName)
	{
		boolean returnVal = false;

		if (pathName != null)
		{
			try
			{
				(new File(pathName)).delete();
				// As in deleteFileInDir, the return value of delete is ignored.
				returnVal = true;
			}
			catch (Exception e) {}
		}

		return returnVal;
	}

	//***********************************************************************************************

	static boolean moveFileToDir(String oldPathName, String newDirPathName)
	{
		boolean returnOK = false;
		File file;

		if (oldPathName != null && newDirPathName != null)
		{
			try
			{
				file = new File(oldPathName);
				// The new path is plain string concatenation, so newDirPathName must end with a
				// separator; renameTo's result is ignored, and true means only that no exception
				// occurred.
				file.renameTo(new File(newDirPathName + file.getName()));
				returnOK = true;
			}
			catch (Exception e) {}
		}

		return returnOK;
	}
}
