package sg.vallavio.utils;


import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Any existing destination is deleted first. On any failure the partial copy is removed and
     * false is returned; errors are printed as stack traces, not rethrown.
     */
    public static boolean copyFile(File srcPath, File dstPath) {
        BufferedOutputStream outStream = null;
        BufferedInputStream inStream = null;
        boolean bSuccess = false;
        try {
            if (dstPath.exists()) {
                dstPath.delete();
            }
            if (dstPath.createNewFile()) {
                outStream = new BufferedOutputStream(new FileOutputStream(dstPath));
                inStream = new BufferedInputStream(new FileInputStream(srcPath));
                byte[] bytes = new byte[32 * 1024]; // 32k buffer
                int len = 0;
                // read returns -1 at end of stream; a read of 0 would also end the loop.
                while ((len = inStream.read(bytes)) > 0) {
                    outStream.write(bytes, 0, len);
                }
                bSuccess = true;

            } else {
                throw new IOException("Cannot create new file");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (dstPath.exists()){
                dstPath.delete();
            }
        } finally {
            if (outStream!=null) {
                try {
                    // Flushing in finally makes the buffered tail reach the file on the success
                    // path. Close errors are ignored and do not change the result.
                    outStream.flush();
                    outStream.close();
                } catch (Exception e2) {
                }
            };

            if (inStream!=null) {
                try {
                    inStream.close();
                } catch (Exception e2) {
                }
            }
        }

        return bSuccess;
    }


    // deletes a directory ENTIRELY (use with care !)
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            // list() returns null for an unreadable directory, which cannot be emptied then.
            String[] children = dir.list();
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    ////////////////////////////////////////////////////////////
    // toString methods
    ////////////////////////////////////////////////////////////

    /**
     * get the string content of a file
     * @return the content as a String
     */
    public static String toString(File file) {
        FileInputStream s = null;
        String buf = null;

        try {
            s = new FileInputStream(file);
            buf = toString(s);
        } catch (Exception ex) {
            // do nothing.
        } finally {
            if (s!=null) {
                try {
                    s.close();
                } catch (Exception e) {}
            }
        }
        return buf;
    } //toString


    /**
     * get the string of an input stream, or null when reading it fails
     */
    public static String toString(InputStream is) {
        StringBuffer buf = new StringBuffer() ;
        BufferedReader reader = null;
        String line ;

        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                buf.append(line).append("\n");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {}
            }
        }

        try {
            line = buf.toString();
        } catch (Exception e) {
            line = "";
        }

        return line;

    } //toString


    /**
     * Null or empty paths return false, and so does any error thrown while checking.
     */
    public static boolean checkFileExists(String filePath) {
        if (!StringUtils.IsNullOrEmpty(filePath)) {
            try {
                File f = new File(filePath);
                return f.exists();
            } catch (Throwable t) {
                // return false.
            }
        }
        return false;
    }


}
