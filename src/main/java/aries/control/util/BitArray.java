/*
 * Growable bit set stored most-significant-bit first in a byte array, with every access
 * synchronized on the instance. Setting a bit past the end enlarges the array; reading past the
 * end gives false.
 */
package aries.control.util;

public class BitArray {

    private byte[] bits = null;

    public BitArray(int length) {
        // Rounds up to whole bytes, e.g. length 10 gives 10/8 + 1 = 2 bytes.
        bits = new byte[length / 8 + (length % 8 == 0 ? 0 : 1)];
    }

    public BitArray(byte[] anotherBits) {
        bits = anotherBits;
    }

    public synchronized boolean get(int index) {
        if (bits == null || bits.length <= index / 8) {
            return false;
        }
        // Bit 0 is the high bit of byte 0, e.g. index 10 tests mask 0x80 >> 2 = 0x20 in byte 1.
        return ((byte) (0x80 >> (index % 8)) & bits[index / 8]) != 0;
    }

    public synchronized void set(int index, boolean value) {
        if (bits == null) {
            bits = new byte[(index / 8) + 1];
        } else if (bits.length <= index / 8) {
            byte b[] = bits;
            bits = new byte[(index / 8) + 1];
            System.arraycopy(b, 0, bits, 0, b.length);
        }

        if (value) {
            bits[index / 8] |= (0x80 >> (index % 8));
        } else {
            bits[index / 8] &= (byte) (0x00FF ^ (0x80 >> (index % 8)));
        }
    }

    public synchronized byte[] toByteArray() {
        return bits;
    }

    public synchronized void setBytes(byte[] values) {
        bits = values;
    }

    public synchronized void orBytes(byte[] values) {
        if (bits == null) {
            bits = values;
        } else {
            for (int i = 0; i < values.length; i++) {
                bits[i] |= values[i];
            }
        }
    }
}
