/*
 * Fixed-capacity byte buffer for little-endian binary serialisation. The write overloads put
 * values at ptr and grow size, and the read methods consume from ptr in the same layout. A single
 * cursor serves both reading and writing, so setPos must move it back before written data can be
 * read. Arrays and strings carry a 16-bit unsigned length prefix, and a zero length stands for
 * null.
 */
package com.dorredex.montezuma2.idreamsky;

public class DataBuffer {
	private byte[] data;
	private int maxSize;
	/**
	 * ptr is the shared read/write cursor; size records the highest position written so far.
	 */
	public int ptr;
	public int size = 0;

	public DataBuffer(int size) {
		this.data = new byte[size];
		this.maxSize = size;

	}

	public DataBuffer(byte[] data) {
		this.data = data;
		size = data.length;
		maxSize = size;

	}

	/**
	 * Returns a copy of the first size bytes, or null when nothing has been written.
	 */
	public byte[] getData() {
		byte[] tmp;
		if (size == 0) {
			tmp = null;
		} else {
			tmp = new byte[size];
			System.arraycopy(data, 0, tmp, 0, size);
		}
		return tmp;
	}

	/**
	 * Positions at or beyond maxSize are ignored and leave ptr unchanged.
	 */
	public void setPos(int pos) {
		if (pos < maxSize)
			ptr = pos;
	}

	public int getSize() {
		return size;
	}

	public int read() {
		// Masking with 0xff turns the signed byte into 0..255, so the shifts in readShort and
		// readInt don't pick up sign bits.
		return data[ptr++] & 0xff;

	}

	public byte readByte() {
		return (byte) read();

	}

	public boolean readBoolean() {
		int b = read();
		return (b != 0);
	}

	/**
	 * Reads the low byte first: bytes 0x34 then 0x12 give 0x1234.
	 */
	public short readShort() {
		int res = read();
		res |= read() << 8;
		return (short) res;
	}

	public int readInt() {
		int res = read();
		res |= read() << 8;
		res |= read() << 16;
		res |= read() << 24;
		return res;
	}

	public long readLong() {
		long res = read();
		res |= (long) read() << 8;
		res |= (long) read() << 16;
		res |= (long) read() << 24;
		res |= (long) read() << 32;
		res |= (long) read() << 40;
		res |= (long) read() << 48;
		res |= (long) read() << 56;
		return res;

	}

	public byte[] readArray() {
		// The prefix is read as unsigned, so lengths up to 65535 work. A length of 0 returns null,
		// and write(byte[]) uses 0 for both null and empty arrays.
		int length = readShort() & 0xFFFF;
		byte[] res;
		if (length == 0) {
			res = null;
		} else {
			res = new byte[length];
			for (int i = 0; i < length; i++) {
				res[i] = (byte) read();
			}

		}
		return res;

	}

	public byte[] readBigArray() {
		// Uses a 4-byte length instead of the 2-byte prefix that readArray uses.
		int length = readInt();
		byte[] res;
		if (length == 0) {
			res = null;
		} else {
			res = new byte[length];
			for (int i = 0; i < length; i++) {
				res[i] = (byte) read();
			}

		}
		return res;
	}

	public short[] readShortArray() {
		int length = readShort() & 0xFFFF;
		short[] res;
		if (length == 0) {
			res = null;
		} else {
			res = new short[length];
			for (int i = 0; i < length; i++) {
				res[i] = readShort();
			}

		}
		return res;
	}

	public int[] readIntArray() {
		int length = readShort() & 0xFFFF;
		int[] res;
		if (length == 0) {
			res = null;
		} else {
			res = new int[length];
			for (int i = 0; i < length; i++) {
				res[i] = readInt();
			}

		}
		return res;
	}

	public boolean[] readBoolArray() {
		int length = readShort() & 0xFFFF;
		boolean[] res;
		if (length == 0) {
			res = null;
		} else {
			res = new boolean[length];
			for (int i = 0; i < length; i++) {
				int b = read();
				res[i] = (b != 0);
			}

		}
		return res;
	}

	public String readString() {
		byte[] arr = this.readArray();
		// Decodes with the platform default charset, as write(String) encodes. An empty array
		// comes back as "".
		return arr == null ? "" : new String(arr);
	}

	public void write(byte value) {
		// Writes past maxSize are dropped without notice. size grows only when ptr moves beyond
		// it, so overwriting earlier bytes leaves size unchanged.
		if (ptr < maxSize) {
			data[ptr++] = value;
			if (ptr > size)
				size = ptr;
		}
	}

	public void write(boolean value) {
		if (value)
			write((byte) 1);
		else
			write((byte) 0);

	}

	public void write(short value) {
		write((byte) (value & 0xFF));
		write((byte) ((value >> 8) & 0xFF));

	}

	public void write(int value) {
		write((byte) (value & 0xFF));
		write((byte) ((value >> 8) & 0xFF));
		write((byte) ((value >> 16) & 0xFF));
		write((byte) ((value >> 24) & 0xFF));
	}

	public void write(long value) {
		write((byte) (value & 0xFF));
		write((byte) ((value >> 8) & 0xFF));
		write((byte) ((value >> 16) & 0xFF));
		write((byte) ((value >> 24) & 0xFF));
		write((byte) ((value >> 32) & 0xFF));
		write((byte) ((value >> 40) & 0xFF));
		write((byte) ((value >> 48) & 0xFF));
		write((byte) ((value >> 56) & 0xFF));

	}

	public void write(byte[] array) {
		if (array == null)
			write((short) 0);
		else {
			// Lengths above 65535 keep only their low 16 bits in the prefix.
			write((short) array.length);
			for (int i = 0; i < array.length; i++) {
				write(array[i]);
			}
		}
	}

	public void write(boolean[] array) {
		if (array == null)
			write((short) 0);
		else {
			write((short) array.length);
			for (int i = 0; i < array.length; i++) {
				if (array[i])
					write((byte) 1);
				else
					write((byte) 0);
			}
		}

	}

	public void write(short[] array) {
		if (array == null)
			write((short) 0);
		else {
			write((short) array.length);
			for (int i = 0; i < array.length; i++) {
				write(array[i]);
			}
		}
	}

	public void write(int[] array) {
		if (array == null)
			write((short) 0);
		else {
			write((short) array.length);
			for (int i = 0; i < array.length; i++) {
				write(array[i]);
			}
		}
	}

	/**
	 * Writes at most len elements with a short prefix, and truncates each element to one byte, so
	 * the data reads back with readArray, not readIntArray. Example: {300, 5} with len 1 writes
	 * prefix 1 and then byte 44.
	 */
	public void writeMy(int[] array, int len) {
		if (array == null)
			write((short) 0);
		else {
			if (array.length > len) {
				write((short) len);
			} else {
				write((short) array.length);
				len = array.length;
			}
			for (int i = 0; i < len; i++) {
				write((byte) array[i]);
			}
		}

	}

	/**
	 * Encodes with the platform default charset; a null string throws NullPointerException.
	 */
	public void write(String s) {
		write(s.getBytes());
	}
}
