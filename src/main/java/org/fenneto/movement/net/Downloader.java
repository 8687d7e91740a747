/*
 * Fetches either a named file or a full URL over HttpURLConnection and returns the body as a
 * String or a decoded Bitmap, with null on any failure. Each download runs tryConnect, then a
 * handler that reads the body only for HTTP 200, then doDisconnect. tryConnect makes up to three
 * attempts, each followed by a ten-second pause, and is skipped in airplane mode. The open
 * connection and the requested file name are instance state shared by these steps, so one
 * Downloader should not run two downloads at once. Image downloads also save their raw bytes to
 * the content store when a file name is set.
 */
package org.fenneto.movement.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.fenneto.movement.App;
import org.fenneto.movement.helper.Logger;

public class Downloader {
	/**
	 * Negative values cannot clash with HTTP status codes. Only the general code leads to a retry;
	 * the malformed-URL code ends the attempts at once.
	 */
	private static final int ERROR_CODE_GENERAL = -1;
	private static final int ERROR_CODE_MALFORMED_URL = -2;
	
	public Downloader()
	{ }

	/**
	 * The stored name is read only by the image handler.
	 */
	public String downloadStringContent(String fileName)
	{
		this.mContentFileName = fileName;
		String link = getLinkPath(fileName);
		
		return downloadStringLink(link);
	}
	
	/**
	 * The handler reads from mUrlConn, so it must run before doDisconnect closes the connection.
	 */
	public String downloadStringLink(String link)
	{
		int responseCode = tryConnect(link);

		String content = handleResponseCodeString(responseCode);
		
		doDisconnect();
		
		return content;
	}
	
	public Bitmap downloadImageContent(String fileName, BitmapFactory.Options opt)
	{
		this.mContentFileName = fileName;
		String link = getLinkPath(fileName);
		
		return downloadImageLink(link, opt);
	}

	/**
	 * On a fresh instance used only through this method, mContentFileName is null, so nothing is
	 * saved to the store.
	 */
	public Bitmap downloadImageLink(String link, BitmapFactory.Options opt)
	{
		int responseCode = tryConnect(link);
		
		Bitmap bitmap = handleResponseCodeImage(responseCode, opt);
		
		doDisconnect();
		
		return bitmap;
	}

	private int tryConnect(String link)
	{
		int responseCode = ERROR_CODE_GENERAL;

		// In airplane mode no attempt is made and ERROR_CODE_GENERAL is returned.
		if (App.isAirplaneModeOn() == false)
		{
			int loop = 0;
			do
			{
				responseCode = doConnect(link);
				// Any real status, even 404 or 500, ends the loop. Only a thrown exception leads
				// to a retry: three failures mean three attempts and three 10-second sleeps, the
				// last one after the final attempt.
				if (responseCode != ERROR_CODE_GENERAL)
				{
					return responseCode;
				}

				try
				{
					Thread.sleep(10000);
				}
				catch (InterruptedException ex)
				{
					// An interrupt, from a cancelled task, ends the attempts.
					Logger.e(new Exception(), ex.toString());
					break;
				}
				
				loop++;
			} while (loop < MAX_EFFORT);
		}
		
		return responseCode;
	}
	
	private int doConnect(String link)
	{
		int responseCode;
		
		try
		{
			URL url = new URL(link);
	        this.mUrlConn = (HttpURLConnection)url.openConnection();
	        this.mUrlConn.setReadTimeout(TIMEOUT_MS);
	        // Connecting and reading each get their own 5-second limit.
	        this.mUrlConn.setConnectTimeout(TIMEOUT_MS);
	        this.mUrlConn.connect();
	        responseCode = mUrlConn.getResponseCode();
		}
        catch (MalformedURLException ex)
        {
			Logger.e(new Exception(), ex.toString());
			responseCode = ERROR_CODE_MALFORMED_URL;
        }
        catch (Throwable ex)
        {
        	// Timeouts, lost network and similar failures map to the general code, which
        	// tryConnect retries.
        	Logger.e(new Exception(), ex.toString());
        	responseCode = ERROR_CODE_GENERAL;
        }
        
        return responseCode;
	}
	
	private void doDisconnect()
	{
		if (this.mUrlConn != null)
		{
			this.mUrlConn.disconnect();
			this.mUrlConn = null;
		}
	}

	private String handleResponseCodeString(int responseCode)
	{
		String content = null;

		try
		{
			switch (responseCode)
			{
				case HttpURLConnection.HTTP_OK:
				{
					StringBuilder strbuilder = new StringBuilder();
					InputStream is = this.mUrlConn.getInputStream();
					BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
		            
					String line;
		            // readLine drops line terminators, so the lines are joined with no separator:
		            // "a\nb" becomes "ab".
		            while ((line = bufferReader.readLine()) != null) 
		            {
		            	strbuilder.append(line);
		            }
		            is.close();
		            content = strbuilder.toString();
		            strbuilder.setLength(0);
					strbuilder.trimToSize();
					break;
				}

				// Every status other than 200, including other 2xx codes, yields null.
				default:
				{
		        	Logger.e(new Exception(), "HTTP status code = " + responseCode);
		        	break;
				}
			}
        }
        catch (Throwable ex)
        {
        	// A failure partway through reading throws away the partly read text.
        	Logger.e(new Exception(), ex.toString());
        	content = null;
        }
		
		return content;
	}

	private Bitmap handleResponseCodeImage(int responseCode, BitmapFactory.Options opt)
	{
		Bitmap bitmap = null;
		
		try
		{
			switch (responseCode)
			{
				case HttpURLConnection.HTTP_OK:
				{
					int contentLen = this.mUrlConn.getContentLength();
					// getContentLength returns -1 when the length is unknown. The value only sets
					// the buffer's starting size, which then grows as needed.
					contentLen = (contentLen > 0 ? contentLen : 9216); // default 9KB
					ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(contentLen);

			        byte[] bufferSize = new byte[1024];
			        int size = 0;
	
					InputStream is = this.mUrlConn.getInputStream();
					while ((size = is.read(bufferSize)) != -1)
					{
						byteOutputStream.write(bufferSize, 0, size);
					}
					
		            byteOutputStream.flush();
		            is.close();
		            
            		bitmap = BitmapFactory.decodeByteArray(
            				byteOutputStream.toByteArray(), 0, byteOutputStream.size(), opt);
            		// The bytes are saved even when decoding returned null, for example because of
            		// the options passed in.
            		if (this.mContentFileName != null)
            		{
						App.getContentStore().saveImage(this.mContentFileName, byteOutputStream.toByteArray());
            		}
            		
	        		byteOutputStream.close();
	        		byteOutputStream.reset();
	        		System.gc();
					break;
				}
				
				default:
				{
		        	Logger.e(new Exception(), "HTTP status code = " + responseCode);
		        	break;
				}
			}
        }
        catch (Throwable ex)
        {
        	Logger.e(new Exception(), ex.toString());
        	bitmap = null;
        }
		
		return bitmap;
	}
	
	/**
	 * Example: for "a.png" in a release build, the result is the base URL, then "release/", then
	 * the app version, then "/a.png". The base can be overridden through a system property.
	 */
	private String getLinkPath(String fileName)
	{
	    final String LINK = System.getProperty("org.fenneto.movement.link", "https://content.example/android/");
	    final String BUILD_TEST = "test/";
	    final String BUILD_RELEASE = "release/";

		StringBuilder strbuilder = new StringBuilder();

		strbuilder.append(LINK).append(App.isDebuggable() ? BUILD_TEST : BUILD_RELEASE).
				   append(App.getVersionOfApp()).append("/").append(fileName);
		
		return strbuilder.toString();
	}
	
	private static final int TIMEOUT_MS = 5 * 1000; // 5 sec

	private static final int MAX_EFFORT = 3;
	
	private HttpURLConnection mUrlConn;
	private String mContentFileName;
}
