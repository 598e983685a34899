package utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Recursive directory listings.
 */
public class Dir
{
	/**
	 * Only static methods; no instances are created.
	 */
	private Dir()
	{
	  }
	
	/**
	 * @param directory Root of the directory to list, can be any file system object.
	 * @param recursiveSearch True: search is recursive, False: only with given directories.
	 * @return List of files, as specified.
	 */
	public static List<File> dir(final File directory, final boolean recursiveSearch)
	{
		// Walks the tree with an explicit stack, so depth is not bounded by the call stack. The
		// root itself is never added, and a root that is not a directory yields an empty list.
		final List<File> files = new LinkedList<>();
		final Stack<File> inFiles = new Stack<>();
		inFiles.push(directory);
		
		while (!inFiles.empty())
		{
			// Subdirectories are taken last in, first out, and files follow listFiles order, so
			// the result is not sorted.
			File inFile = inFiles.pop(); // first get a file from the stack,
			
			if (inFile.isDirectory()) // a directory,
			{
				// Get listing of that directory
				final File[] list = inFile.listFiles();
				// listFiles gives null when the directory cannot be read; it is skipped without
				// error.
				if (list == null)
				{
					continue; // unreadable directory
				}
				
				// Add them to either the list of files or the stack of files
				int count = list.length;
				
				for (int idx = 0; idx < count; ++idx)
				{
					inFile = list[idx];
					
					// Anything whose name contains System Volume Information is skipped. Such a
					// directory fails this test and reaches the else branch, where the same name
					// check keeps it out of the results.
					if (inFile.isDirectory() && !inFile.getName().contains("System Volume Information")) // a sub-directory of directory
					{
						// Without recursion, subdirectories are dropped, so only the root's direct
						// children are listed.
						if (recursiveSearch)
						{
							inFiles.push(inFile); // add sub-directory to stack
						}
					}
					else // is there a file
					{
						if (!inFile.getName().contains("System Volume Information"))
						{
							files.add(inFile);
						}
					}
				}
			}
		}
		
		// Return results.
		return files;
	  }
	
	/**
	 * @param directory Root of the directory to list, should be a directory.
	 * @return List of files, as specified.
	 */
	public static List<File> dir(final File directory, final boolean recursiveSearch, final String extension)
	{
		final List<File> files = new LinkedList<>();
		// A null extension disables filtering. The match is a case-insensitive suffix test: "jpg"
		// matches photo.JPG but also notajpg.
		final String extensionUpper = (extension == null ? null : extension.toUpperCase());
		final Stack<File> inFiles = new Stack<>();
		inFiles.push(directory);
		
		while (!inFiles.empty())
		{
			File inFile = inFiles.pop(); // first get a file from the stack,
			
			if (inFile.isDirectory()) // a directory,
			{
				// Get listing of that directory
				final File[] list = inFile.listFiles();
				if (list == null)
				{
					continue; // unreadable directory
				}
				
				// Add them to either the list of files or the stack of files
				int count = list.length;
				
				for (int idx = 0; idx < count; ++idx)
				{
					inFile = list[idx];
					
					if (inFile.isDirectory() && !inFile.getName().contains("System Volume Information")) // a sub-directory of directory
					{
						if (recursiveSearch)
						{
							inFiles.push(inFile); // add sub-directory to stack
						}
					}
					else // is there a file
					{
						if (!inFile.getName().contains("System Volume Information"))
						{
							if (extensionUpper == null)
							{
								files.add(inFile); // filter null
							}
							else if (inFile.getName().toUpperCase().endsWith(extensionUpper)) // filter on extension
							{
								files.add(inFile);
							}
						}
					}
				}
			}
		}
		
		// Return results.
		return files;
	  }
	
	/**
	 * Maps each file path to the line written for it. The result must not be null, because writing
	 * a null string throws.
	 */
	public static interface DirLineTransformer
	{
		String transformDirLine(final String dirLine);
	  }
	
	/**
	 * @param dirFile Path of file to hold resulting dir()
	 * @return Number of files written.
	 */
	public static int dir(
			final File directory,
			final boolean recursiveSearch,
			final File dirFile)
	throws IOException
	{
		// A null transformer writes each path unchanged.
		return dir(directory, recursiveSearch, dirFile, null);
	  }
	
	/**
	 * @return Number of files written.
	 */
	public static int dir(
			final File directory,
			final boolean recursiveSearch,
			final File dirFile,
			final DirLineTransformer dirLineTransformer)
	throws IOException
	{
		final boolean useTransformer = (dirLineTransformer != null);
		
		BufferedWriter out = null;
		try
		{
			// FileWriter replaces any existing file and uses the platform default charset.
			out = new BufferedWriter(new FileWriter(dirFile));
			
			int counter = 0;
			final Stack<File> inFiles = new Stack<>();
			inFiles.push(directory);
			
			while (!inFiles.empty())
			{
				File inFile = inFiles.pop(); // first get a file from the stack,
				
				if (inFile.isDirectory()) // a directory,
				{
					// Get listing of that directory
					final File[] list = inFile.listFiles();
					if (list == null)
					{
						continue; // unreadable directory
					}
					
					// Add them to either the list of files or the stack of files
					int count = list.length;

					for (int idx = 0; idx < count; ++idx)
					{
						inFile = list[idx];
						
						if (inFile.isDirectory() && !inFile.getName().contains("System Volume Information")) // a sub-directory of directory
						{
							if (recursiveSearch)
							{
								inFiles.push(inFile); // add sub-directory to stack
							}
						}
						else // is there a file
						{
							if (!inFile.getName().contains("System Volume Information"))
							{
								if (useTransformer)
								{
									out.write(dirLineTransformer.transformDirLine(inFile.toString()));
								}
								else
								{
									out.write(inFile.toString());
								}

								// newLine writes the platform line separator; counter equals the
								// number of lines written.
								out.newLine();
								++counter;
							}
						}
					}
				}
			}

			return counter;
		}
		finally
		{
			// Closing in finally flushes and releases the file even when the walk or a transformer
			// throws.
			if (out != null) out.close();
		}
	  }

	/**
	 * @param directory Root of the directory to list, should be a directory.
	 * @param dirFile Path of file to hold resulting dir()
	 * @return Number of files written.
	 */
	public static int dir(
			final File directory,
			final boolean recursiveSearch,
			final String extension,
			final File dirFile)
	throws IOException
	{
		return dir(directory, recursiveSearch, extension, dirFile, null);
	  }
	
	/**
	 * @param directory Root of the directory to list, should be a directory.
	 * @param dirFile Path of file to hold resulting dir()
	 * @return Number of files written.
	 */
	public static int dir(
			final File directory,
			final boolean recursiveSearch,
			final String extension,
			final File dirFile,
			final DirLineTransformer dirLineTransformer)
	throws IOException
	{
		// Unlike the listing overload, a null extension is rejected here instead of turning the
		// filter off.
		if (extension == null) throw new NullPointerException();
		final String extensionUpper = extension.toUpperCase();
		final boolean useTransformer = (dirLineTransformer != null);
		
		BufferedWriter out = null;
		try
		{
			out = new BufferedWriter(new FileWriter(dirFile));
			
			int counter = 0;
			final Stack<File> inFiles = new Stack<>();
			inFiles.push(directory);
			
			while (!inFiles.empty())
			{
				File inFile = inFiles.pop(); // first get a file from the stack,
				
				if (inFile.isDirectory()) // a directory,
				{
					// Get listing of that directory
					final File[] list = inFile.listFiles();
					if (list == null)
					{
						continue; // unreadable directory
					}
					
					// Add them to either the list of files or the stack of files
					int count = list.length;

					for (int idx = 0; idx < count; ++idx)
					{
						inFile = list[idx];
						
						if (inFile.isDirectory() && !inFile.getName().contains("System Volume Information")) // a sub-directory of directory
						{
							if (recursiveSearch)
							{
								inFiles.push(inFile); // add sub-directory to stack
							}
						}
						else // is there a file
						{
							if (!inFile.getName().contains("System Volume Information"))
							{
								if (inFile.getName().toUpperCase().endsWith(extensionUpper)) // filter on extension
								{
									if (useTransformer)
									{
										out.write(dirLineTransformer.transformDirLine(inFile.toString()));
									}
									else
									{
										out.write(inFile.toString());
									}

									out.newLine();
									++counter;
								}
							}
						}
					}
				}
			}

			return counter;
		}
		finally
		{
			if (out != null) out.close();
		}
	  }
  }
