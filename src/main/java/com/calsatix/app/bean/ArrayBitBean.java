package com.calsatix.app.bean;

/**
 * Bit fields in byte arrays. Bit n of an array is bit (n % 8), counted from the least significant,
 * of byte n / 8; bit k of a field sits at offset + k, so fields are little-endian like
 * BaseBean.byteArrayToInt. Bits past arr_len bytes are neither written nor read.
 */
public class ArrayBitBean {

    public static void setArrayBitValue(byte[] arr, int arr_len, int value, int offset, int len) {
        for (int k = 0; k < len && (offset + k) / 8 < arr_len; k++) {
            int n = offset + k;
            if (((value >> k) & 1) != 0) {
                arr[n / 8] |= (byte) (1 << (n % 8));
            } else {
                arr[n / 8] &= (byte) ~(1 << (n % 8));
            }
        }
    }

    public static int getArrayBitValue(byte[] arr, int arr_len, int offset, int len) {
        int value = 0;
        for (int k = 0; k < len && (offset + k) / 8 < arr_len; k++) {
            int n = offset + k;
            if (((arr[n / 8] >> (n % 8)) & 1) != 0) {
                value |= 1 << k;
            }
        }
        return value;
    }
}
