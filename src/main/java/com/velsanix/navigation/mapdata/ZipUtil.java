/*
 * Handles zip data for the map code. compress and decompress move a byte array into and out of an
 * in-memory archive with one entry. unzip extracts every entry of an archive on disk into a target
 * folder, building each output path with createEntryFile. Each path then passes through
 * requireInside, which rejects any entry whose canonical path lies outside the target folder
 * before it is written.
 */
package com.velsanix.navigation.mapdata;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Stores buf as a single entry named X. On failure the error is logged and whatever bytes were
	 * written so far are returned.
	 */
	public static byte[] compress(byte[] buf) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		try {
			zip.putNextEntry(new ZipEntry("X"));
			zip.write(buf);
			bos.flush();
			zip.closeEntry();
			zip.close();
		} catch (Throwable e) {
			Logger.logThrowable(e);
		}
		return bos.toByteArray();
	}

	/**
	 * Reads only the first entry, in 8 KB chunks. Input with no entries gives an empty array, and
	 * a parse failure is logged and returns the bytes read up to that point.
	 */
	public static byte[] decompress(byte[] buf) {
		ByteArrayInputStream bis = new ByteArrayInputStream(buf);
		ZipInputStream zip = new ZipInputStream(bis);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[8 << 10];
		try {
			if (zip.getNextEntry() != null) {
				int n;
				while ((n = zip.read(b)) > 0) {
					bos.write(b, 0, n);
				}
			}
			bos.flush();
		} catch (Throwable e) {
			Logger.logThrowable(e);
		}
		return bos.toByteArray();
	}
	
    /**
     * Returns 0 on success. A malformed archive, or an entry that resolves outside descDir, throws
     * ZipException, which updateMap reports as MAP_MISSING.
     */
    public static int unzip(String zipPath, String descDir) throws ZipException, IOException  
    {  
        // 每个zip压缩文件都可以表示成一个zipfile  
        // 里面的每个压缩项都是一个zipentry  
        // zipinputstream也可以通过getnextentry函数去遍历所有的zipentry  
        // 每次只是返回一个zipentry  
        File zipFile = new File(zipPath);  
        ZipFile zFile = new ZipFile(zipFile);  
        // 用户获得当前遍历的zipentry  
        ZipEntry ze = null;  
        byte[] buf = new byte[1024];  
        // 枚举用户得到所有zipentry  
        Enumeration<? extends ZipEntry> enumeration = zFile.entries();  

        while (enumeration.hasMoreElements())  
        {                             
            ze = enumeration.nextElement();
            // mkdir creates only the last path level, so this folder appears only when its parent
            // already exists.
            if(ze.isDirectory()){  
                Log.d("upZipFile", "ze.getName() = " + ze.getName());              
                String dirstr = descDir + ze.getName();
                Log.d("upZipFile", "str = " + dirstr); 
                File f = requireInside(descDir, new File(dirstr));   
                f.mkdir();  
            }else{  
                Log.d("upZipFile", "ze.getName() = " + ze.getName());                                
                File entryFile = requireInside(descDir, createEntryFile(descDir,ze.getName()));
                OutputStream os = new BufferedOutputStream(new FileOutputStream(entryFile));  
                InputStream is =new BufferedInputStream(zFile.getInputStream(ze));
                int readLen = 0;
                while((readLen=is.read(buf, 0, 1024))!=-1){
                    os.write(buf, 0, readLen);  
                }  
                is.close();  
                os.close();  
            }  
        }  
        zFile.close();  
        return 0;  
    }  

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. For example, with
     * base /m/x an entry ../y resolves to /m/y, which neither equals the base nor starts with
     * /m/x/, so ZipException is thrown. The separator in the prefix test stops a sibling such as
     * /m/xy from passing.
     */
    private static File requireInside(String descDir, File f) throws IOException {
        String base = new File(descDir).getCanonicalPath();
        String target = f.getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new ZipException("Entry outside target directory: " + f);
        }
        return f;
    }

    /**
     * Splits the entry name on / and builds its path under descDir, creating the parent folders.
     * For example, a/b/c.txt creates descDir/a/b and returns descDir/a/b/c.txt, while a bare name
     * only makes sure descDir exists and returns descDir/name.
     */
    public static File createEntryFile(String descDir,String entryPath){
        String [] structDir=entryPath.split("/");  
        File ret=new File(descDir); 
                       //如果是文件夹  
        if(structDir.length>1)  
        {          
            for(int i=0;i<structDir.length-1;i++)  
            {                 
                ret=new File(ret,structDir[i]);  
            }  
            Log.d("upZipFile", "1ret = " + ret);   
            if(!ret.exists())  
            ret.mkdirs();                        
            String substr = structDir[structDir.length-1];
            Log.d("upZipFile", "substr = " + substr); 
            ret=new File(ret,substr);   
            Log.d("upZipFile", "2ret = " + ret);   
            return ret;          
        }        
        File file = new File(descDir + "/");  
        if(!file.exists())  
        file.mkdirs();             
        ret=new File(descDir + "/" + entryPath);                                                                        

        //返回创建的文件 下一步写入文件输出流  
        return ret;
    }
}
