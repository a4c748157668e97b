// Stand-in for CropIwa's com.steelkiwi.cropiwa.config.CropIwaSaveConfig (not served by Maven Central).
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaSaveConfig {
    private final Uri dstUri;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int quality = 90;
    private int width;
    private int height;

    private CropIwaSaveConfig(Uri dstUri) {
        this.dstUri = dstUri;
    }

    public Uri getDstUri() { return dstUri; }
    public Bitmap.CompressFormat getCompressFormat() { return compressFormat; }
    public int getQuality() { return quality; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public static class Builder {
        private final CropIwaSaveConfig config;

        public Builder(Uri dstUri) {
            config = new CropIwaSaveConfig(dstUri);
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            config.compressFormat = format;
            return this;
        }

        public Builder setQuality(int quality) {
            config.quality = quality;
            return this;
        }

        public Builder setSize(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        public CropIwaSaveConfig build() {
            return config;
        }
    }
}
