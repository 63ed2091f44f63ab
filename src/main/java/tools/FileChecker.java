/*
 * Keeps a static set of paths to frame images already in the external cache, and verifies a cached
 * frame against its expected MD5. Init must run first: it scans each subfolder of the frames
 * folder once and records the full path of every .png file. IsExist, PushFile and CheckFile build
 * the same folder + type + name path to match those entries. CheckFile reads the file, hashes it
 * with getHash and compares the lowercase hex against the frame's md5.
 */
package tools;

import SerializableCore.frameInfo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashSet;

public class FileChecker {
    private static boolean _inited = false;
    /**
     * Entries are full paths such as <cache>/frames/3/name.png. folderName ends with a separator,
     * so the string built in IsExist matches the path listFiles produced for the same file.
     */
    private static HashSet<String> file_list= new HashSet<String>();
    private static String folderName;
    private static Context contex;
    public static boolean IsExist(frameInfo fi){
        String name = FileChecker.folderName + String.valueOf(fi.frameType) + File.separator + fi.name;
        return file_list.contains(name);
    }
    /**
     * Records a frame as present in memory only; nothing is checked on disk.
     */
    public static void PushFile(frameInfo fi)
    {
        String name = FileChecker.folderName + String.valueOf(fi.frameType) + File.separator + fi.name;
        file_list.add(name);
    }

    /**
     * Deletes files and subfolders depth-first, so each directory is empty before its own delete.
     */
    private static void deleteFolder(String string)
    {
        File f = new File(string);
        if(f.isDirectory())
        {
            for(String s:f.list())
            {
                deleteFolder(string+ File.separator+s);
            }
        }
        f.delete();
    }
    /**
     * Later calls return at once, so the context and the scan from the first call stay in place.
     */
    public static void Init(Context c){
        if(_inited==true)
            return;
        contex = c;

        folderName = contex.getExternalCacheDir() + File.separator  + "frames" +File.separator;
        new File(folderName).mkdirs();

        String [] folderNames= new File(folderName).list(new FilenameFilter() {
                                                             @Override
                                                             public boolean accept(File file, String s) {
                                                                 File f = new File(file, s);
                                                                 if(f.isDirectory())
                                                                     {
                                                                         //FIXME добавить проверку на размер
                                                                         return true;
                                                                     }
                                                                     return false;
                                                                 }
                                                         }
        );


        if(folderNames!=null)
        {
            for(String f:folderNames)
            {

                String folder_name = folderName+f;
                File [] files = new File(folder_name).listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return s.endsWith(".png");
                    }
                });
                for (File file:files)
                {
                    file_list.add(file.getPath());
                }
            }
        }
        _inited=true;
    }


    /**
     * Returns false only when the file exists and its MD5 equals fi.md5. It returns true before
     * Init, for a missing or empty file, on a hash mismatch and on any read error.
     */
    public static boolean CheckFile(frameInfo fi)
    {
        if(false == _inited)return true;

        File f = new File(FileChecker.folderName + String.valueOf(fi.frameType) + File.separator + fi.name);
        if(!f.exists())return true;
        byte [] bytes = null ;
        try
        {
            bytes = new byte[(int)f.length()];
            InputStream is = new FileInputStream(f);
            try
            {
                is.read(bytes);
            }
            finally
            {
                is.close();
            }
            f = null;
            String hash = getHash(bytes);
            if(hash == null)
                return true;
            if(  !(hash.length()>0 && hash.compareTo(fi.md5) == 0) ){
                return true;
            }
        }
        catch(Exception e)
        {
            return true;
        }
        return false;
    }

    public final static String getHash(byte[] Data)
    {
        // Null or empty input yields null, which CheckFile reports as true, the same as a
        // mismatch.
        if(Data == null || Data.length == 0)
            return null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(Data, 0, Data.length);
            return convertToHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private final static String convertToHex(byte[] Bytes)
    {
        if(Bytes == null || Bytes.length == 0)
            return null;

        StringBuffer buf = new StringBuffer();
        int nibble, digit;
        for (int i = 0; i < Bytes.length; i++) {
            for ( int j = 0 ; j < 2 ; j++ ) {
                if(j == 0) {
                    // Shifting the sign-extended int and masking keeps only the high nibble. Byte
                    // 0xA3 gives 0xa, then 0x3, appended as "a3", so each byte yields two
                    // lowercase hex digits.
                    nibble = (Bytes[i]>>>4)&0xf;
                } else {
                    nibble = Bytes[i]&0xf;
                }
                if ( nibble>=0 && nibble<=9 ) {
                    digit = '0' + nibble;
                }
                else {
                    digit = 'a' + (nibble-10);
                }
                buf.append((char)digit);
            }
        }
        return buf.toString();
    }

}
