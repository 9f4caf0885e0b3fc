/*
 * Reads and writes little-endian binary files through one RandomAccessFile, which the constructors
 * open under the app's files or config directory. A failed open leaves the handle null, and isOk
 * reports that. After that, and after close, every read or write throws IOException through
 * file(). A word is two bytes and a double word is four. Strings are ISO-8859-1 bytes, stored
 * either at a fixed length or after a count in the 7-bit variable-length form that readVBLong and
 * writeVBLong share.
 */
package com.renronex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

// leitura e escrita dos arquivos binarios do app (little-endian)
public class BinaryFile {
	private RandomAccessFile rFile = null;

	/** Opens filesDir/path; mode "r" reads, "rw" reads and writes (created, not truncated). */
	public BinaryFile(String path, String mode) {
		open(new File(renronexMain.filesDir, path), mode);
	}

	/** Opens cfgDir/name. */
	public BinaryFile(boolean inCfg, String name, String mode) {
		// inCfg picks cfgDir; false opens under filesDir, as the other constructor does.
		open(new File(inCfg ? renronexMain.cfgDir : renronexMain.filesDir, name), mode);
	}

	private void open(File tFile, String mode) {
		try {
			rFile = new RandomAccessFile(tFile, mode);
		} catch (IOException e) {
			rFile = null;
		}
	}

	public boolean isOk() {
		return rFile != null;
	}

	private RandomAccessFile file() throws IOException {
		if (rFile == null)
			throw new IOException("file not open");
		return rFile;
	}

	public void close() {
		try {
			if (rFile != null)
				rFile.close();
		} catch (IOException e) {
		}
		rFile = null;
	}

	public long fileSize() throws IOException {
		return file().length();
	}

	public void setPos(long pos) throws IOException {
		file().seek(pos);
	}

	private int readUnsigned() throws IOException {
		int b = file().read();
		if (b < 0)
			throw new IOException("end of file");
		return b;
	}

	public short readByte() throws IOException {
		return (short) readUnsigned();
	}

	public int readWord() throws IOException {
		return readUnsigned() | (readUnsigned() << 8);
	}

	public long readDWord() throws IOException {
		// The high word passes through short, so the result is sign-extended: bytes FF FF 00 00
		// give 65535, while bytes 00 00 FF FF give -65536.
		return readWord() | ((long) (short) readWord() << 16);
	}

	/**
	 * Each byte carries seven bits, lowest group first, and its high bit is set while more bytes
	 * follow: 0xAC 0x02 gives 44 + (2 << 7) = 300.
	 */
	public long readVBLong() throws IOException {
		long value = 0;
		int shift = 0, b;
		do {
			b = readUnsigned();
			value |= (long) (b & 0x7f) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return value;
	}

	public String readFixedString(int len) throws IOException {
		return new String(readBlock(len), "ISO-8859-1");
	}

	public String readLengthPrefixString() throws IOException {
		return readFixedString((int) readVBLong());
	}

	public byte[] readBlock(int len) throws IOException {
		byte[] data = new byte[len];
		file().readFully(data);
		return data;
	}

	public void writeByte(short value) throws IOException {
		file().write(value & 0xff);
	}

	public void writeWord(int value) throws IOException {
		file().write(new byte[] { (byte) value, (byte) (value >> 8) });
	}

	public void writeDWord(long value) throws IOException {
		writeWord((int) value);
		writeWord((int) (value >> 16));
	}

	private void writeVBLong(long value) throws IOException {
		// Mirror of readVBLong: 300 is written as 0xAC then 0x02, and any value under 0x80 takes a
		// single byte.
		while (value >= 0x80) {
			file().write((int) (value & 0x7f) | 0x80);
			value >>>= 7;
		}
		file().write((int) value);
	}

	public void writeFixedString(String value) throws IOException {
		file().write(value.getBytes("ISO-8859-1"));
	}

	/**
	 * Pads with zero bytes or cuts so that exactly len bytes are written: "ABC" with len 5 writes
	 * A, B, C, 0, 0.
	 */
	public void writeFixedString(String value, int len) throws IOException {
		byte[] data = new byte[len];
		byte[] chars = value.getBytes("ISO-8859-1");
		System.arraycopy(chars, 0, data, 0, Math.min(len, chars.length));
		file().write(data);
	}

	public void writeLengthPrefixString(String value) throws IOException {
		// The count is value.length(), which equals the byte count because ISO-8859-1 gives one
		// byte per character.
		writeVBLong(value.length());
		writeFixedString(value);
	}

	public void writeBlock(byte[] data) throws IOException {
		file().write(data);
	}
}
