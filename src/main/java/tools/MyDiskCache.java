/*
 * Serves as the image cache for Volley's ImageLoader, backed by a size-capped in-memory map and a
 * directory of JPEG files named by the MD5 hex of the key's URL part. All state is static, so
 * every instance shares one file-name set, one bitmap map and one list of name/size pairs. The
 * first constructor call creates the directory and fills the name set from its listing. getBitmap
 * tries memory first, then decodes a listed file and moves it into memory. putBitmap stores to
 * memory, writes the file, then lists its name.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class MyDiskCache implements ImageLoader.ImageCache
{
	/**
	 * Replaced on every construction; getFileName and putBitmap build paths from it, so one
	 * instance must exist before either is used.
	 */
	private static Context cnt;

	/**
	 * MD5 names of files believed to be in the cache directory; isExist and getFileName check only
	 * this set, never the disk.
	 */
	private static HashSet<String> file_list = new HashSet<>();
	private static HashMap<String, Bitmap> mem_cache = new HashMap<String, Bitmap>();
	/**
	 * Order and byte size of each mem_cache entry; locking on this list also guards mem_cache
	 * writes.
	 */
	private static LinkedList<NameSizePair> mem_cache_hlpr = new LinkedList<NameSizePair>();
	/**
	 * Cap in bytes on the summed bitmap sizes: 2097152 is 2 × 1024 × 1024.
	 */
	private static int maxMemCachSize = 2097152;

	private static boolean bInited = false;

	public MyDiskCache(Context cnt)
	{
		this.cnt = cnt;
		// Only the first construction scans the directory; later ones just swap the context.
		if (!bInited)
		{
			bInited = true;
			try
			{
				File tmp = new File(cnt.getExternalCacheDir() + File.separator + "Cache" + File.separator);
				tmp.mkdirs();

				// A .nomedia file keeps the Android media scanner from indexing the cached images.
				File f = new File(tmp, ".nomedia");
				if (!f.exists())
					f.createNewFile();

				File[] file_list_arr = tmp.listFiles();

				if (file_list_arr != null)
					for (int i = 0; i < file_list_arr.length; i++)
					{
						file_list.add(file_list_arr[i].getName());
					}

			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private class NameSizePair
	{
		public String name;
		public long size;

		public NameSizePair(String name, long size)
		{
			this.name = name;
			this.size = size;
		}
	}

	/**
	 * A key already present keeps its old bitmap and only has its pair moved to the head; a new
	 * key is stored, its pair is put at the head, and then the whole cache is trimmed.
	 */
	private void pushMemCache(String url_key, Bitmap btm)
	{
		if (mem_cache.containsKey(url_key))
		{
			synchronized (mem_cache_hlpr)
			{
				long func_size = 0;
				for (Iterator<MyDiskCache.NameSizePair> ikey = mem_cache_hlpr.iterator(); ikey.hasNext(); )
				{
					NameSizePair nsp = ikey.next();
					if (nsp.name.equals(url_key))
					{
						func_size = nsp.size;
						ikey.remove();
						break;
					}
				}

				if (func_size != 0)
					mem_cache_hlpr.add(0, new NameSizePair(url_key, func_size));
			}
		} else
		{
			synchronized (mem_cache_hlpr)
			{
				mem_cache.put(url_key, btm);
				// Bytes are rows times row stride, e.g. 100 rows of 400 bytes gives 40000.
				long sz = btm.getHeight() * btm.getRowBytes();
				mem_cache_hlpr.add(0, new NameSizePair(url_key, sz));
			}
			trimMemCache();
		}
	}

	/**
	 * Drops entries from the end of the size list until the memory part is within maxMemCachSize.
	 */
	private void trimMemCache() {
		synchronized (mem_cache_hlpr)
		{
			long total = 0;
			for (NameSizePair nsp : mem_cache_hlpr)
				total += nsp.size;
			// Example: pairs of 1500000 (head) and 800000 (tail) total 2300000, so the tail goes,
			// leaving 1500000; a lone bitmap above the cap is removed right after being added.
			while (total > maxMemCachSize)
			{
				NameSizePair nsp = mem_cache_hlpr.removeLast();
				total -= nsp.size;
				mem_cache.remove(nsp.name);
			}
		}
	}

	/**
	 * On a hit the pair moves to the tail, the end trimMemCache removes first; a miss returns null
	 * and leaves the list as it is.
	 */
	private Bitmap popMemCache(String url_key)
	{
		if (mem_cache.containsKey(url_key))
		{
			synchronized (mem_cache_hlpr)
			{
				long func_size = 0;
				for (Iterator<MyDiskCache.NameSizePair> ikey = mem_cache_hlpr.iterator(); ikey.hasNext(); )
				{
					NameSizePair nsp = ikey.next();
					if (nsp.name.equals(url_key))
					{
						func_size = nsp.size;
						ikey.remove();
						break;
					}
				}

				if (func_size != 0)
					mem_cache_hlpr.add(new NameSizePair(url_key, func_size));
			}

			return mem_cache.get(url_key);
		}
		else
		{
			return null;
		}
	}

	public static void PushFIleToList(String file_name)
	{
		file_list.add(file_name);
	}

	/**
	 * Adding 0x100 then dropping the first digit pads each byte to two hex digits, e.g. 0x0A
	 * becomes "10a" and then "0a", giving 32 characters; returns an empty string if MD5 is
	 * unavailable.
	 */
	private static String md5Calc(String string)
	{
		String result = "";
		MessageDigest mdEnc;
		try
		{
			mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(string.getBytes());
			byte[] digest = mdEnc.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
			{
				hexString.append(Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1));
			}
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	private static boolean isExist(String url_key)
	{
		if (file_list.contains(md5Calc(url_key)))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns null for unlisted names; whether the file still exists is not checked.
	 */
	public static String getFileName(String url_key)
	{
		if (file_list.contains(md5Calc(url_key)))
			return cnt.getExternalCacheDir() + File.separator + "Cache" + File.separator + md5Calc(url_key);
		else
			return null;
	}

	@Override
	public Bitmap getBitmap(String key)
	{
		// Cuts the key at the first "http", so keys that differ only in what comes before the URL
		// share one entry; a key without "http" makes indexOf return -1 and substring throw.
		String url_key = key.substring(key.indexOf("http") );
		Bitmap res =  null;

		// A hit calls popMemCache twice, so its pair is moved to the tail twice.
		if (popMemCache(url_key) != null)
		{
			return popMemCache(url_key);
		}
		else if (isExist(url_key))
		{
			res = BitmapFactory.decodeFile(getFileName(url_key));
			// A listed file that is gone or unreadable decodes to null and is not kept.
			if (res != null)
				pushMemCache(url_key,  res);
		}

		return res;
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap)
	{
		String url_key = key.substring(key.indexOf("http") );

		try
		{
			// Memory gets the bitmap before the write, so a failed file write still leaves it
			// cached in memory.
			pushMemCache(url_key, bitmap);

			FileOutputStream out = new FileOutputStream(cnt.getExternalCacheDir() + File.separator + "Cache" + File.separator + md5Calc(url_key));
			try
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally
			{
				out.close();
			}
			// Reached only after the file has been opened and closed without an IOException, so
			// failed writes are never listed.
			PushFIleToList(md5Calc(url_key));
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
