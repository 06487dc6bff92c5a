/*
 * Bounded FIFO byte queue over a fixed array, with read and write positions that wrap modulo the
 * capacity. write stores all len bytes or none, and read copies out and consumes up to len
 * available bytes. Every method locks one shared object, so calls from different threads are
 * serialized.
 */
package com.velvono.roadapp.bluetooth;

import android.util.Log;

/**
 * 固定长度环形字节缓冲，空间不足时拒绝写入，读取时消费数据。
 */
public class RingByteBuffer {
    private static final String TAG = "RingByteBuffer";
    private final byte[] buf;
    private final int maxCap;
    /**
     * Equal positions mean empty; one slot stays unused, so at most maxCap - 1 bytes are held.
     */
    private int readPos = 0, writePos = 0;
    private final Object lock = new Object();

    public RingByteBuffer(int maxCap) {
        this.maxCap = maxCap;
        this.buf = new byte[maxCap];
    }

    public boolean write(byte[] src, int len) {
        synchronized (lock) {
            // 保留一个空位，避免写满后 writePos 追上 readPos 被当作空缓冲
            if (len > maxCap - 1 - size()) {
                Log.w(TAG, "环形缓冲区溢出，丢弃数据，当前size=" + size());
                return false;
            }
            for (int i = 0; i < len; i++) {
                buf[writePos] = src[i];
                writePos = (writePos + 1) % maxCap;
            }
            return true;
        }
    }

    public int read(byte[] dst, int len) {
        synchronized (lock) {
            // An empty buffer returns 0 without touching dst; otherwise n = min(len, size), and
            // dst must hold at least n bytes.
            if (size() <= 0) return 0;
            int n = Math.min(len, size());
            for (int i = 0; i < n; i++) {
                dst[i] = buf[readPos];
                readPos = (readPos + 1) % maxCap;
            }
            return n;
        }
    }

    public int size() {
        synchronized (lock) {
            int n = writePos - readPos;
            // Adds maxCap when writePos has wrapped behind readPos: maxCap 8, readPos 6, writePos
            // 2 gives -4 + 8 = 4. The lock is reentrant, so read and write can call this while
            // holding it.
            return n < 0 ? n + maxCap : n;
        }
    }

    public void clear() {
        synchronized (lock) {
            // Unread bytes are dropped by resetting both positions; the array contents are left
            // unchanged.
            readPos = writePos = 0;
        }
    }
}
