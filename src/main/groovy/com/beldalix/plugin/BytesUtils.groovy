/*
 * Reads an input stream to its end and returns every byte read as one array.
 */
package com.beldalix.plugin

public class BytesUtils{

    /**
     * input stream to byte[]
     */
    public static byte[] streamToByte(InputStream inputStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream()
        try {
            byte[] buffer = new byte[1024] // 用于存储每次读取到的数据
            int len = 0 // 每次读取的有效长度
            // A 2500-byte stream loops three times, reading 1024, 1024, then 452 bytes.
            while ((len = inputStream.read(buffer)) != -1) { 
                // 将 buffer 中的数据写入到 outStream 中
                outStream.write(buffer, 0, len)
            }
            // 释放资源
            outStream.close()
            inputStream.close()
        } catch (IOException e) { 
            // The error is only printed, and the bytes read so far are still returned.
            e.printStackTrace()
        }

        return outStream.toByteArray()
    }
}
