/*
 * Copies a file byte for byte through a 1 KB buffer and reports the outcome as a boolean. A
 * missing source is not an error: nothing is copied and the method still returns true. Any
 * exception returns false after both streams are closed quietly, so a partly written target may
 * remain. An existing target is overwritten.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileCopier
{
    public static boolean copyFile( String orgFilePathName,
            String tarFilePathName )
    {

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try
        {
            File orgFile = new File( orgFilePathName );
            if ( orgFile.exists() )
            {
                inputStream = new FileInputStream( orgFilePathName );
                fileOutputStream = new FileOutputStream( tarFilePathName );
                byte[] bytesArray = new byte[1024];
                int read = 0;
                while ( ( read = inputStream.read( bytesArray ) ) != -1 )
                {
                    // Writes only the bytes actually read, since the last chunk is usually shorter
                    // than the buffer.
                    fileOutputStream.write(bytesArray,0,read);
                }
                inputStream.close();
                fileOutputStream.close();
            }// end if
        } catch ( Exception ex )
        {
            closeQuietly( inputStream );
            closeQuietly( fileOutputStream );
            return false;
        }
        return true;

    }

    private static void closeQuietly( Closeable closeable )
    {
        if ( closeable != null )
        {
            try
            {
                closeable.close();
            } catch ( Exception ignored )
            {
            }
        }
    }
}
