package imageResizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class ImageResizer {

	public ImageResizer()
		{
		if( isWindows() )
			{
			_resourceFileName = "nconvert.exe";
			_nconvertFileName = "nconvert_" + System.currentTimeMillis() + ".exe";
			}
		else
			{
			_resourceFileName = "nconvert";
			// Run by a path, since a bare name is looked up on PATH, not in the working folder
			_nconvertFileName = "./nconvert_" + System.currentTimeMillis();
			}
		}



	public void resizeImage( String srcFileName, String dstFileName, int width, int jpgQuality, boolean keepMetadata ) throws IOException, ImageResizerException
		{
		ensureNconvertExtracted();

		List<String> cmd = new ArrayList<String>();

		addBaseArguments( cmd, jpgQuality, keepMetadata );

		cmd.add( "-o" );
		cmd.add( dstFileName );

		cmd.add( "-ratio" );
		cmd.add( "-rtype" );
		cmd.add( "lanczos" );
		cmd.add( "-resize" );

		cmd.add( "" + width );
		cmd.add( "0" );

		cmd.add( srcFileName );

		runProcess( cmd.toArray( new String[ cmd.size() ] ) );
		}



	public void resizeImage( String srcFileName, String dstFileName, boolean isPortrait, int desiredSize, int jpgQuality, boolean keepMetadata ) throws IOException, ImageResizerException
		{
		ensureNconvertExtracted();

		List<String> cmd = new ArrayList<String>();

		addBaseArguments( cmd, jpgQuality, keepMetadata );

		cmd.add( "-o" );
		cmd.add( dstFileName );

		cmd.add( "-ratio" );
		cmd.add( "-rtype" );
		cmd.add( "lanczos" );
		cmd.add( "-resize" );

		if( isPortrait )
			{
			cmd.add( "0" );
			cmd.add( "" + desiredSize );
			}
		else
			{
			cmd.add( "" + desiredSize );
			cmd.add( "0" );
			}

		cmd.add( srcFileName );

		runProcess( cmd.toArray( new String[ cmd.size() ] ) );
		}



	public void resizeImage( String srcFileName, String dstFileName, int width, int height, int resizerJpgQuality, boolean keepMetadata ) throws IOException, ImageResizerException
		{
		ensureNconvertExtracted();

		List<String> cmd = new ArrayList<String>();

		addBaseArguments( cmd, resizerJpgQuality, keepMetadata );

		cmd.add( "-o" );
		cmd.add( dstFileName );

		cmd.add( "-rtype" );
		cmd.add( "lanczos" );
		cmd.add( "-resize" );

		cmd.add( "" + width );
		cmd.add( "" + height );

		cmd.add( srcFileName );

		runProcess( cmd.toArray( new String[ cmd.size() ] ) );
		}



	private void addBaseArguments( List<String> cmd, int jpgQuality, boolean keepMetadata )
		{
		cmd.add( _nconvertFileName );
		cmd.add( "-overwrite" );
		cmd.add( "-out" );
		cmd.add( "jpeg" );
		cmd.add( "-q" );
		cmd.add( "" + jpgQuality );

		if( !keepMetadata )
			cmd.add( "-rmeta" );
		}



	public void finish()
		{
		if( _resourceExtracted )
			new File( System.getProperty( "user.dir" ) + File.separator + _nconvertFileName ).delete();
		}



	/**
	 * Runs the command and drains its output. The error output is merged in, so no full pipe blocks it.
	 */
	private void runProcess( String commandLine ) throws IOException
		{
		Process process = new ProcessBuilder( commandLine.trim().split( "\\s+" ) ).redirectErrorStream( true ).start();

		drainProcess( process );
		}



	/**
	 * Runs the command given as separate arguments and drains its output, the error output merged in.
	 */
	private void runProcess( String[] command ) throws IOException
		{
		Process process = new ProcessBuilder( command ).redirectErrorStream( true ).start();

		drainProcess( process );
		}



	private void drainProcess( Process process ) throws IOException
		{
		BufferedReader input = new BufferedReader( new InputStreamReader( process.getInputStream() ));

		String s;
		while(( s = input.readLine() ) != null )
			{
			}

		input.close();
		}



	/**
	 * Extract nconvert resource file to working dir
	 */
	private void ensureNconvertExtracted() throws ImageResizerException, IOException
		{
		if( _resourceExtracted == false )
			{
			// Extract nconvert file to working directory
			try
				{
				extractResource( "imageResizer/", _resourceFileName,
					new File( System.getProperty( "user.dir" ) + File.separator + _nconvertFileName ));
				new File( _nconvertFileName ).setExecutable( true );

				// Check if file exists and any error
				if( new File( _nconvertFileName ).exists() == false )
					throw new ImageResizerException( "File '" + _nconvertFileName + "' is required" );
				}
			catch( URISyntaxException ex )
				{
				throw new ImageResizerException( ex );
				}

			_resourceExtracted = true;
			}
		}



	/**
	 * Extract the resource from jar file to the given file.
	 * When running the project from development environment by launch IDE,
	 * the resource is included from class subdirectory.
	 */
	private void extractResource( String path, String name, File dstFile ) throws IOException, URISyntaxException
		{
		File f = new File( ImageResizer.class.getProtectionDomain().getCodeSource().getLocation().toURI() );
		if( f.isFile() )
			{
			// We are running from jar file. Need to search in that jar file.
			JarFile jar = new JarFile( f );
			InputStream resource = jar.getInputStream( new ZipEntry( path + name ));
			if( resource == null || resource.available() == 0 )
				{
				jar.close();
				throw new IOException( "Cannot find resource '" + path + name + "' in JAR file" );
				}

			FileOutputStream outStream = new FileOutputStream( dstFile );
			byte[] buffer = new byte[ 1024 ];
			int bytes;
			while(( bytes = resource.read( buffer )) != -1 )
				outStream.write( buffer, 0, bytes );

			outStream.close();
			resource.close();

			jar.close();
			}
		else
			{
			// We are running from class directory, search there
			InputStream resource = getClass().getResourceAsStream( name );
			if( resource == null || resource.available() == 0 )
				throw new IOException( "Cannot find resource '" + name + "' in class directory" );

			FileOutputStream outStream = new FileOutputStream( dstFile );
			byte[] buffer = new byte[ 1024 ];
			int bytes;
			while(( bytes = resource.read( buffer )) != -1 )
				outStream.write( buffer, 0, bytes );

			outStream.close();
			resource.close();
			}
		}



	private boolean isWindows()
		{
		return System.getProperty( "os.name" ).toLowerCase().startsWith( "win" );
		}



	private boolean _resourceExtracted = false;

	private final String _resourceFileName;

	private final String _nconvertFileName;




	} // class ImageResizer
