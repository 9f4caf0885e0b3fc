/*
 * Runs blocking downloads and uploads over java.net connections. Execute and ExecuteNoEncode
 * choose a mode and call downloadData. downloadData clears the result fields and the error and
 * cancel flags, then fills netResultString (mode 0) or netResultByte (mode 1), or writes a file
 * under renronexMain.filesDir (mode 2). Callers read the outcome from those public fields
 * afterwards, and may watch bytesRead and bytesTotal or set netCancel while a download runs.
 * ftpUpload and httpUpload send a local file and report success through their return value instead
 * of netError.
 */
package com.renronex;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class netFuncs {
	
	public String netResultString = "";
	public byte[] netResultByte = null;
	
    /**
     * Set on any failure and kept until the next downloadData. An empty address also sets it,
     * without touching the result fields of an earlier call.
     */
    public boolean netError = false;
    /**
     * Checked after each chunk is read. downloadData clears it before and after every run, so it
     * can only stop the download in progress.
     */
    public boolean netCancel = false;
    
	/**
	 * Counted only by DownloadFile; DownloadByte resets it to zero but never adds to it.
	 */
	public long bytesRead = 0L;
	/**
	 * Holds the Content-Length taken in DownloadFile, which is -1 when the server sends none.
	 */
	public long bytesTotal = 0L;
    
    /**
     * In seconds, measured from before the connection opens, and enforced only by DownloadByte.
     */
    private int netTimeout = 30;
    
    /**
     * Null-safe close that ignores IOException, used for cleanup after a failure has already been
     * recorded.
     */
    static void closeQuietly(Closeable c) {
    	if (c != null) {try {c.close();} catch(IOException e) {}}
    }
	
    /**
     * The address is sent as written, and the result always goes to a file (mode 2).
     */
    public void ExecuteNoEncode(String tAddress,String tempFile) {
    	if (tAddress.length() == 0) {
    		netError = true;
    	}
    	else {
			downloadData(tAddress,tempFile,2);
    	}
	}
    
    public void ExecuteNoEncode(int tMode, String tAddress) {
    	if (tAddress.length() == 0) {
    		netError = true;
    	}
    	else {
			downloadData(tAddress,"",tMode);
    	}
	}

	public void Execute(String tAddress,String tempFile) {
		String tOut = tAddress;
		
		int tPos = tOut.indexOf("?");
		if (tPos > 0) {
			tOut = tOut.substring(0,tPos + 1) + Base64.encodeToString(tOut.substring(tPos + 1).getBytes(),Base64.NO_WRAP);
		}
		if (tOut.length() == 0) {
			netError = true;
		}
		else {
			downloadData(tOut,tempFile,2);
		}
	}

	/**
	 * Same encoding as the file variant. tMode 0 gives a string and 1 a byte array; any other
	 * value only resets the results.
	 */
	public void Execute(int tMode, String tAddress) {
		String tOut = tAddress;
		
		int tPos = tOut.indexOf("?");
		if (tPos > 0) {
			tOut = tOut.substring(0,tPos + 1) + Base64.encodeToString(tOut.substring(tPos + 1).getBytes(),Base64.NO_WRAP);
		}
		if (tOut.length() == 0) {
			netError = true;
		}
		else {
			downloadData(tOut,"",tMode);
		}
	}
	
	/**
	 * Returns null with netError set on a connect failure, cancel or timeout. An empty body also
	 * returns null but leaves netError false. A new array is built for each chunk: reads of 256,
	 * 256 and 88 bytes give arrays of 256, 512 and 600.
	 */
	private byte[] DownloadByte(String URLink) {
		byte[] data = new byte[256];
		byte[] iRet = null;
		
		bytesRead = 0L;
		
		URLConnection connection = null;
		URL url = null;
		byte[] tRead;
		long sTimer = System.nanoTime();

		try {
			url = new URL(URLink);
			
			connection = url.openConnection();
			
			if (connection != null) {
				connection.connect();
			}
			else {
				netError = true;
				return null;
			}
		}
		catch(IOException exe) {
			netError = true;
			return null;
		}
		catch(Exception exe) {
			netError = true;
			return null;
		}
		
		InputStream input = null;
		try {
			// This timeout limits each single read to 30 s. netTimeout bounds the whole transfer,
			// but it is only checked after a read returns.
			connection.setReadTimeout(30000);
			
			int count;
			int iL;
			input = connection.getInputStream();
			
			while (true) {
				count = input.read(data);
				
				if (count == -1) {break;}
				
				// Nanoseconds divided by 1E9 give elapsed seconds, which are compared with
				// netTimeout.
				if ((data == null) || netCancel || ((System.nanoTime() - sTimer)/1E9 > netTimeout)) {
		    		netError = true;
		    		input.close();
					return null;
				}
				else {
					if (iRet == null) {
						iRet = new byte[count];
						System.arraycopy(data, 0, iRet, 0, count);
					}
					else {
						iL = iRet.length;
						tRead = new byte[iL + count];
						
						System.arraycopy(iRet, 0, tRead, 0, iL);
						System.arraycopy(data, 0, tRead, iL, count);
						
						iRet = new byte[tRead.length];
						
						System.arraycopy(tRead, 0, iRet, 0, tRead.length);
					}
				}
			}
			input.close();
		}
		catch(IOException exe) {
    		netError = true;
			closeQuietly(input);
			iRet = null;
		}
		catch(Exception exe) {
    		netError = true;
			closeQuietly(input);
			iRet = null;
		}
		return iRet;
	}
	
	/**
	 * Each byte becomes one char (ISO-8859-1). Returns an empty string when the download failed or
	 * was empty.
	 */
	private String DownloadString(String URL) {
    	byte[] iRet = DownloadByte(URL);
    	
    	String str = "";
    	if (iRet == null) {return str;}
		
		for (int i=0;i<iRet.length;i++) {
			str = str + ""+(char)(iRet[i] & 0xFF);
		}
    	return str;
	}
	
	/**
	 * The path is relative to renronexMain.filesDir. Any old copy is deleted first.
	 */
	private void DownloadFile(String URLink,String netFileOut) {
		byte[] data = new byte[256];
		
		bytesRead = 0L;
		
		File tFile = new File(renronexMain.filesDir.getPath() + "/" + netFileOut);
	    if (tFile.exists()) {tFile.delete();}
	    
		URLConnection connection = null;
		URL url = null;
		OutputStream output = null;
		InputStream input = null;
		
		try {
			url = new URL(URLink);
			connection = url.openConnection();
			
			if (connection != null) {
				connection.connect();
			}
			else {
				netError = true;
				return;
			}
		}
		catch(IOException exe) {
			netError = true;
			return;
		}
		catch(Exception exe) {
			netError = true;
			return;
		}
		
		connection.setReadTimeout(30000);
		
		bytesTotal = connection.getContentLength();
		
		try {
			input = connection.getInputStream();
			
			try {
				output = new FileOutputStream(renronexMain.filesDir.getPath() + "/" + netFileOut);
			}
			catch(FileNotFoundException exe) {
				netError = true;
				closeQuietly(input);
				return;
			}
			catch(Exception exe) {
				netError = true;
				closeQuietly(input);
				return;
			}
		}
		catch(IOException exe) {
			netError = true;
			return;
		}
		catch(Exception exe) {
			netError = true;
			return;
		}
		
		try {
			int count;
			
			while (true) {
				count = input.read(data);
				if (count == -1) {break;}
				
				// A cancel closes both streams and deletes the partial file, so a cancelled
				// download leaves no file behind, and it sets netError.
				if ((data == null) || (netCancel)) {
		    		netError = true;
		    		output.flush();
		    		output.close();
		    		input.close();
		    		
				    File tFile1 = new File(renronexMain.filesDir.getPath() + "/" + netFileOut);
				    if (tFile1.exists()) {tFile1.delete();}
		    		
		    		return;
		    	}
				else {
					bytesRead += count;
					output.write(data,0,count);
				}
			}
    		output.flush();
    		output.close();
    		input.close();
		}
		catch(IOException exe) {
    		netError = true;
			closeQuietly(output);
			closeQuietly(input);
			return;
		}
		catch(Exception exe) {
    		netError = true;
			closeQuietly(output);
			closeQuietly(input);
			return;
		}
	}
	
	/**
	 * Resetting first makes each field reflect only this call. Clearing netCancel again at the end
	 * drops a cancel that arrives after the transfer, so it cannot stop the next run.
	 */
	private void downloadData(String tAddress,String fileOut,int mode) {
		netResultString = "";
		netResultByte = null;
		netError = false;
		netCancel = false;
		
		switch (mode) {
			case 0: {netResultString = DownloadString(tAddress);
				break;}
				
			case 1: {netResultByte = DownloadByte(tAddress);
				break;}
				
			case 2: {DownloadFile(tAddress,fileOut);
				break;}
		}
		netCancel = false;
	}
	
	/**
	 * Returns false on any failure. The local path is relative to filesDir, and the remote path
	 * gets a leading slash. User and password go into the URL without encoding, and ';type=i' asks
	 * for a binary transfer.
	 */
	public boolean ftpUpload(String urlServer,String User,String Password,String lFile,String oFile) {
		int PIECE_SIZE = 7000;
		byte[] piece = new byte[PIECE_SIZE];
		
		String server = urlServer;
		String user = User;
		String password = Password;
		String localFile = renronexMain.filesDir.getPath() + "/" + lFile;
		String remoteFile = "/" + oFile;
		
		// a connection to the ftp server- data file
		URL url = null;
		String strUrl = "ftp://" + user + ":" + password + "@" + server + remoteFile + ";type=i";        
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			return false;
		} catch (Exception e) {
			return false;
		}
		
		URLConnection urlc = null;   
		try {
			urlc = url.openConnection();
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		
		// the data file
		FileInputStream fis = null;
		try {
			fis = new FileInputStream (new File(localFile));
		} catch (FileNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		
		OutputStream os = null;
		try {
			os = urlc.getOutputStream();
		} catch (IOException e) {
			try {fis.close();} catch(IOException ex){}
			return false;
		} catch (Exception e) {
			try {fis.close();} catch(IOException ex){}
			return false;
		}
		
		int bytes;

		while(true) {
			try {
				// Each piece is sized from available(). A 15000-byte file goes as 7000, 7000 and
				// 1000 bytes, and the loop ends when available() reaches 0.
				bytes = fis.available();
			} catch (IOException e) {
				try {os.close();} catch(IOException ex){}
				try {fis.close();} catch(IOException ex){}
				return false;
			} catch (Exception e) {
				try {os.close();} catch(IOException ex){}
				try {fis.close();} catch(IOException ex){}
				return false;
			}
			
			if (bytes <= 0) {break;}

			if (bytes >= PIECE_SIZE) {
				try {
					fis.read(piece,0,PIECE_SIZE);
				} catch (IOException e) {
					try {os.close();} catch(IOException ex){}
					try {fis.close();} catch(IOException ex){}
					return false;
				} catch (Exception e) {
					try {os.close();} catch(IOException ex){}
					try {fis.close();} catch(IOException ex){}
					return false;
				}
				
				try {
					os.write(piece,0,PIECE_SIZE);
				} catch (IOException e) {
					try {os.close();} catch(IOException ex){}
					try {fis.close();} catch(IOException ex){}
					return false;
				} catch (Exception e) {
					try {os.close();} catch(IOException ex){}
					try {fis.close();} catch(IOException ex){}
					return false;
				}
			}
			else {
				try {
					fis.read(piece,0,bytes);
				} catch (IOException e) {
					try {os.close();} catch(IOException ex){}
					try {fis.close();} catch(IOException ex){}
					return false;
				} catch (Exception e) {
					try {os.close();} catch(IOException ex){}
					try {fis.close();} catch(IOException ex){}
					return false;
				}
				
				try {
					os.write(piece,0,bytes);
				} catch (IOException e) {
					try {os.close();} catch(IOException ex){}
					try {fis.close();} catch(IOException ex){}
					return false;
				} catch (Exception e) {
					try {os.close();} catch(IOException ex){}
					try {fis.close();} catch(IOException ex){}
					return false;
				}
			}
		}
		
		// Success also needs both streams to close without error. If the output fails to close,
		// the input is still closed before returning false.
		try {os.close();} catch(IOException ex){try {fis.close();} catch(IOException e1){} return false;} catch (Exception e) {try {fis.close();} catch(IOException e1){} return false;}
		try {fis.close();} catch(IOException ex){return false;} catch (Exception e) {return false;}

		return true;
	}

	/**
	 * Multipart POST of a field "renronex" holding GPSCode, followed by the file. Here inFile is a
	 * full path. Returns true only when the reply, with its lines joined without separators,
	 * equals "RENRONEX00".
	 */
	public boolean httpUpload(String urlText,String inFile,String outFile) {
		boolean iRet = false;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";

		HttpURLConnection conn;
		FileInputStream fileInputStream = null;
		DataOutputStream dos = null;

		try {
			fileInputStream = new FileInputStream(new File(inFile));
			URL url = new URL(urlText);
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;"+"boundary="+boundary);

			dos = new DataOutputStream(conn.getOutputStream());

			// Each part starts with '--' plus the boundary, and the body ends with '--boundary--'.
			// The boundary must match the one declared in Content-Type.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"renronex\""
					+lineEnd+lineEnd+renronexMain.config.GPSCode+lineEnd);
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: post-data; name=uploadedfile;filename=" + outFile +lineEnd);
			dos.writeBytes(lineEnd);

			int bytesAvailable = fileInputStream.available();
			int maxBufferSize = 1000;
			byte[] buffer = new byte[bytesAvailable];

			// The first read takes all of available() into a buffer of exactly that size. Later
			// reads take at most 1000 bytes into the same buffer, and an empty file skips the loop
			// and sends an empty part. This local bytesRead hides the field, so upload progress is
			// not reported.
			int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
		
			while (bytesRead > 0) {
				dos.write(buffer, 0, bytesAvailable);
				bytesAvailable =  Math.min(fileInputStream.available(), maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
			}

			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			fileInputStream.close();
			dos.flush();
			dos.close();
		}
		catch (MalformedURLException ex) {
			closeQuietly(dos);
			closeQuietly(fileInputStream);
			return iRet;
		}
		catch (IOException ioe) {
			closeQuietly(dos);
			closeQuietly(fileInputStream);
			return iRet;
		}
		catch (Exception exe) {
			closeQuietly(dos);
			closeQuietly(fileInputStream);
			return iRet;
		}

		// Reading the reply waits for the server's response. Any error here, or any other reply
		// text, leaves the result false.
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String request = "";
			String line;

			while ((line = rd.readLine()) != null) {
				request = request + line;
			}

			rd.close();
			
			if (request.compareTo("RENRONEX00") == 0) {return true;}
		}
		catch (IOException e1) {}
		catch (Exception exe) {}

		return iRet;
	}
}
