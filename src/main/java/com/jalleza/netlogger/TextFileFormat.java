package com.jalleza.netlogger;

class TextFileFormat
{
	enum FileFormat {TEXT, XML, JSON, CSV}

	/**
	 * The extension, without its period, of a file written in the format.
	 */
	static String getFileExtension(FileFormat format)
	{
		switch (format)
		{
			case XML: return "xml";
			case JSON: return "json";
			case CSV: return "csv";
			default: return "txt";
		}
	}
}
