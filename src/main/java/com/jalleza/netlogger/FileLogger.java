/*
 * Appends lines of text to one open log file at a time through a lazily created, synchronized
 * singleton. logData opens a file whose path joins the log directory, the optional name and data
 * set name, and a yyyyMMddHHmmss timestamp, then writes each line followed by a newline. When the
 * open file's day differs from today, it closes that file, starts a background purge and opens a
 * new one. setName and setDataSetName close the file whenever their value changes, so the next
 * logData starts a file under the new name. The purge deletes files whose name stamp
 * FileUtils.fileIsOlderThan finds older than maxDays, and setText can replace the alert texts.
 */
package com.jalleza.netlogger;

import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger
{
	/**
	 * Created on first getInstance call and shared by all callers afterwards.
	 */
	private static FileLogger mgr = null;

	/**
	 * Holds the time the current file was opened; only its yyyyMMdd part is compared in logData.
	 */
	private Date date = null;
	private SimpleDateFormat dateFormat = null;
	private SimpleDateFormat dateTimeFormat = null;
	private File file = null;
	private OutputStreamWriter writer = null;
	private String name = null;
	private String dataSetName = null;

	private String logDir = null;
	private String logFile = null;
	private int maxDays = 0;

	/**
	 * Counts lines written to the current file; closeFile resets it to zero.
	 */
	private int numLines = 0;

	//**********************************************************************************************

	private FileLogger()
	{
		// With one day, the purge deletes files stamped two or more days before today.
		maxDays = 1;

		dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern("yyyyMMdd");

		dateTimeFormat = new SimpleDateFormat();
		dateTimeFormat.applyPattern("yyyyMMddHHmmss");

		// The directory is set up only here, once for the singleton's lifetime.
		if (!createLogDir())
			AndroidUtils.getInstance().displayAlertMsg(problemCreatingDir != null ? problemCreatingDir : "Problem creating log file directory", true);
	}

	//**********************************************************************************************

	int getNumLines()
	{
		return numLines;
	}

	//**********************************************************************************************

	synchronized void logData(String data, String extension)
	{
		// If a file is already open
		if (file != null)
		{
			// Only the day is compared, so rotation happens on the first write after midnight, not
			// at midnight itself.
			String currentDate = dateFormat.format(date);

			Date newDate = new Date();
			String newDateStr = dateFormat.format(newDate);

			// If it is a new day
			if (currentDate.compareTo(newDateStr) != 0)
			{
				// Close existing log file, and start new one
				closeFile();

				// The purge runs on its own thread, so deleting files does not hold up this
				// synchronized write.
				startRemovingLogFiles();
			}
		}

		// If no file is open
		if (file == null)
		{
			StringBuffer logBuf = new StringBuffer();
			date = new Date();

			logBuf.append(logDir + File.separator);

			if (name != null)
				logBuf.append(name + "_");
			if (dataSetName != null)
				logBuf.append(dataSetName + "_");

			// Example: name "run", no data set name and extension "txt" give logDir/run_ followed
			// by the 14-digit stamp and ".txt".
			logBuf.append(dateTimeFormat.format(date));

			// The extension must be non-empty; a dot is added only when missing, so "txt" and
			// ".txt" give the same name.
			if (extension.charAt(0) != '.')
				logBuf.append(".");
			logBuf.append(extension);

			try
			{
				logFile = logBuf.toString();
				file = new File(logFile);
				file.createNewFile();
				// The second argument false makes the file readable by everyone, not just the
				// owner.
				file.setReadable(true, false);
				// false opens the stream in overwrite mode rather than appending.
				writer = new OutputStreamWriter(new FileOutputStream(file, false));
			}
			catch (IOException e)
			{
				// Resetting file skips the write below, and the next call tries to open a file
				// again.
				file = null;
				AndroidUtils.getInstance().displayAlertMsg(problemCreatingFile != null ? problemCreatingFile : "Problem creating log file", true);
			}
		}

		// If a file is open
		if (file != null)
		{
			try
			{
				writer.write(data);
				writer.write('\n');
				// Counts only lines whose write raised no exception.
				numLines++;
			}
			catch (IOException e)
			{
				AndroidUtils.getInstance().displayAlertMsg(problemWriting != null ? problemWriting : "Problem writing to log file", true);
			}
		}
	}

	//**********************************************************************************************

	synchronized void closeFile()
	{
		if (file != null)
		{
			try
			{
				// Closing flushes any characters still buffered in the writer.
				writer.close();

				// Asks the media scanner to index the finished file so other apps can see it.
				MediaScannerConnection.scanFile(AndroidUtils.getInstance().getActivity(),
						new String[]{file.toString()}, null, null);

			}
			catch (Exception e)
			{
				AndroidUtils.getInstance().displayAlertMsg(problemClosing != null ? problemClosing : "Problem closing log file", true);
			}
			// State is cleared even after a failed close, so the next logData opens a new file.
			logFile = null;
			date = null;
			writer = null;
			file = null;
			numLines = 0;
		}
	}

	//**********************************************************************************************

	synchronized void setName(String name)
	{
		// Passing the current name again leaves the open file as it is and keeps appending.
		if (this.name == null || this.name.compareTo(name) != 0)
		{
			this.name = name;
			closeFile();
		}
	}

	//**********************************************************************************************

	synchronized void setDataSetName(String dataSetName)
	{
		if (this.dataSetName == null || this.dataSetName.compareTo(dataSetName) != 0)
		{
			this.dataSetName = dataSetName;
			closeFile();
		}
	}

	//**********************************************************************************************

	void setMaxDays(int maxDays)
	{
		// The purge thread reads this when it runs; zero or less disables purging.
		this.maxDays = maxDays;
	}

	//**********************************************************************************************

	private void removeLogFiles()
	{
		if (maxDays > 0 && logDir != null)
		{
			File dir = new File(logDir);

			// Only accept files whose name dates them older than maxDays
			FileFilter logFileFilter = new FileFilter()
			{
				public boolean accept(File file)
				{
					// Directories are skipped, and age comes from the timestamp in the file name,
					// not from the file's modification time.
					return file.isFile() ? FileUtils.fileIsOlderThan(file.getAbsolutePath(), maxDays) : false;
				}
			};

			File[] files = dir.listFiles(logFileFilter);
			int i;

			if (files != null)
			{
				for (i = 0; i < files.length; i++)
				{
					if (files[i].exists())
						files[i].delete();
				}
			}
		}
	}

	//**********************************************************************************************

	void startRemovingLogFiles()
	{
		new Thread(new Runnable(){
			public void run(){removeLogFiles();}}).start();
	}

	//**********************************************************************************************

	String getLogDir()
	{
		return logDir;
	}

	//**********************************************************************************************

	String getLogFile()
	{
		return logFile;
	}

	//**********************************************************************************************

	private boolean createLogDir()
	{
		boolean returnVal = false;

		try
		{
			File dir;

			// An existing directory is purged right away; a newly made one is empty, so no purge
			// is needed.
			dir = AndroidUtils.getInstance().getDataDir();

			if (dir.exists())
			{
				logDir = dir.getPath();
				startRemovingLogFiles();
				returnVal = true;
			}
			else
			{
				if (dir.mkdirs())
				{
					logDir = dir.getPath();
					returnVal = true;
				}
			}
		}
		catch (Exception e) {}

		// Any exception, including from getDataDir, leaves the result false.
		return returnVal;
	}

	//**********************************************************************************************

	static synchronized FileLogger getInstance()
	{
		// Synchronized so two threads calling at once cannot create two instances.
		if (mgr == null)
			mgr = new FileLogger();

		return mgr;
	}

	//**********************************************************************************************

	static void setText(String inProblemCreatingDir, String inProblemCreatingFile, String inProblemWriting, String inProblemClosing)
	{
		// A null entry makes each alert fall back to its built-in English text.
		problemCreatingDir = inProblemCreatingDir;
		problemCreatingFile = inProblemCreatingFile;
		problemWriting = inProblemWriting;
		problemClosing = inProblemClosing;
	}
	private static String problemCreatingDir = null;
	private static String problemCreatingFile = null;
	private static String problemWriting = null;
	private static String problemClosing = null;
}
