/*
 * Converts between streams, byte arrays and strings, using UTF-8 unless another charset is given.
 */
package com.ralsatec.global.httplibrary;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InputStreamUtils {
    static final int BUFFER_SIZE = 4096;

    /**
     * Copies the stream in 4096-byte chunks until read returns -1. The stream is left open.
     */
    public static byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int ch;
        while ((ch = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
            bytestream.write(buffer, 0, ch);
        }
        return bytestream.toByteArray();
    }

    /**
     * Reads line by line and appends a newline after each line, so CRLF becomes LF and a final
     * newline is always added: "a\r\nb" yields "a\nb\n". Empty input gives an empty string.
     * Closing the reader also closes the given stream.
     */
    public static String InputStreamToString(InputStream is, String code) throws Exception {
        StringBuffer string = new StringBuffer();

        String strLine = new String();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, code));

        while ((strLine = reader.readLine()) != null) {
            string.append(strLine);
            string.append("\n");
        }

        reader.close();

        return string.toString();
    }

    public static String InputStreamToString(InputStream is) throws Exception {
        return InputStreamToString(is, "UTF-8");
    }

    public static InputStream StringToInputStream(String str) throws Exception {
        return new ByteArrayInputStream(str.getBytes("UTF-8"));
    }

    public static InputStream byteToInputStream(byte[] b) throws Exception {
        return new ByteArrayInputStream(b);
    }

    /**
     * Used by HttpResponse.asString; a null array throws NullPointerException.
     */
    public static String byteToString(byte[] b) throws Exception {
        return InputStreamUtils.InputStreamToString(InputStreamUtils.byteToInputStream(b));
    }
}
