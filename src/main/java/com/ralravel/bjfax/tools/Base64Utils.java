package com.ralravel.bjfax.tools;

import android.util.Base64;

/**
 * Plain Base64 without line breaks, in the shape of java.util.Base64 but on android.util.Base64,
 * which every supported SDK has.
 */
public class Base64Utils {

    private static final Encoder ENCODER = new Encoder();
    private static final Decoder DECODER = new Decoder();

    public static Encoder getEncoder() {
        return ENCODER;
    }

    public static Decoder getDecoder() {
        return DECODER;
    }

    public static class Encoder {
        public String encodeToString(byte[] src) {
            return Base64.encodeToString(src, Base64.NO_WRAP);
        }
    }

    public static class Decoder {
        public byte[] decode(String src) {
            return Base64.decode(src, Base64.NO_WRAP);
        }
    }
}
