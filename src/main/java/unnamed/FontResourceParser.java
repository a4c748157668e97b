/*
 * Parses a font-family XML resource into one of two results. If the family tag has authority,
 * package and query attributes, the result is a provider request. Otherwise it is the list of font
 * files from the nested font tags. parse moves to the first start tag and hands it to
 * readFamilies. readFamilies reads the family tag and its children, readFont reads each font tag,
 * and skip consumes any subtree the parser does not use. Provider certificates come from array
 * resources of Base64 strings, decoded by decodeCertificates. Each TypedArray is recycled once its
 * values are read.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.R;
import androidx.core.provider.FontRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontResourceParser {
    // Parses an XML file that contains font family data.
    public static int getType(TypedArray obj, int index) {
        // TypedArray.getType exists only from API 21, so older versions copy the entry into a
        // TypedValue and read its type field.
        if (Build.VERSION.SDK_INT >= 21) {
            return obj.getType(index);
        }
        TypedValue value = new TypedValue();
        obj.getValue(index, value);
        return value.type;
    }

    public FontResourceParser() {
    }

    public static FontFamilyResult parse(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        while (true) {
            // Event 2 is START_TAG and 1 is END_DOCUMENT. Every other event is passed over. If the
            // document ends before any start tag, this throws.
            int type = parser.next();
            if (type != 2) {
                if (type != 1) {
                } else {
                    throw new XmlPullParserException("No start tag found");
                }
            } else {
                return readFamilies(parser, resources);
            }
        }
    }

    /**
     * Returns an empty list when the id is 0 or the array has no entries. Otherwise it returns one
     * inner list of decoded byte arrays per certificate set.
     */
    public static List<List<byte[]>> getCertificates(Resources resources, int certificatesId) {
        if (certificatesId == 0) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(certificatesId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            ArrayList arrayList = new ArrayList();
            // Type 1 is TYPE_REFERENCE. If the first entry is a reference, every entry is read as
            // its own string array, giving one set per entry. Otherwise the resource itself is one
            // string array and the outer list has a single element.
            if (getType(typedArray, 0) == 1) {
                for (int i = 0; i < typedArray.length(); i++) {
                    int resourceId = typedArray.getResourceId(i,
                            0);
                    // Entries whose resource id is 0 are dropped, so the outer list can be shorter
                    // than the typed array.
                    if (resourceId != 0) {
                        arrayList.add(decodeCertificates(resources.getStringArray(resourceId)));
                    }
                }
            } else {
                arrayList.add(decodeCertificates(resources.getStringArray(certificatesId)));
            }
            return arrayList;
        } finally {
            // Recycling in finally returns the TypedArray even when decoding throws, for example
            // on a malformed Base64 string.
            typedArray.recycle();
        }
    }

    public static FontFamilyResult readFamilies(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the current event is a start tag named
        // font-family.
        parser.require(2, null, "font-family");
        if (parser.getName().equals("font-family")) {
            return readFamily(parser, resources);
        }
        skip(parser);
        return null;
    }

    public static FontFamilyResult readFamily(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        ArrayList arrayList;
        TypedArray typedArray = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamily);
        String string = typedArray.getString(R.styleable.FontFamily_fontProviderAuthority);
        String string2 = typedArray.getString(R.styleable.FontFamily_fontProviderPackage);
        String string3 = typedArray.getString(R.styleable.FontFamily_fontProviderQuery);
        int resourceId = typedArray.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        // Attribute defaults: fetch strategy 1, fetch timeout 500, and certificate id 0, which
        // getCertificates turns into an empty list.
        int integer = typedArray.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
        int integer2 = typedArray.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
        String string4 = typedArray.getString(R.styleable.FontFamily_fontProviderSystemFontFamily);
        typedArray.recycle();
        // All three of authority, package and query must be non-null to build a provider result.
        // In that case the family's child events are consumed up to its end tag (event 3) without
        // being read as fonts.
        if (string != null && string2 != null && string3 != null) {
            while (parser.next() != 3) {
                skip(parser);
            }
            return new FontProviderResult(new FontRequest(string, string2, string3, getCertificates(resources, resourceId)), integer, integer2, string4);
        }
        // File branch: builds a FontFile for each start tag named font and skips other elements
        // until the family's end tag.
        ArrayList arrayList2 = new ArrayList();
        while (parser.next() != 3) {
            if (parser.getEventType() == 2) {
                if (parser.getName().equals("font")) {
                    arrayList = arrayList2;
                    arrayList2.add(readFont(parser, resources));
                } else {
                    arrayList = arrayList2;
                    skip(parser);
                }
                arrayList2 = arrayList;
            }
        }
        // A family with no font children gives null, not an empty FontFamilyFiles.
        if (arrayList2.isEmpty()) {
            return null;
        }
        return new FontFamilyFiles((FontFile[]) arrayList2.toArray(new FontFile[arrayList2.size()]));
    }

    /**
     * For each attribute, the app-namespace version is used when set, with the android: version as
     * fallback. Defaults are weight 400, style 0, ttc index 0 and resource id 0.
     */
    public static FontFile readFont(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        TypedArray attrs = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamilyFont);
        int weight = R.styleable.FontFamilyFont_fontWeight;
        int weightAttr = !attrs.hasValue(weight) ? R.styleable.FontFamilyFont_android_fontWeight : R.styleable.FontFamilyFont_fontWeight;
        int styleAttr = !attrs.hasValue(R.styleable.FontFamilyFont_fontStyle) ? R.styleable.FontFamilyFont_android_fontStyle : R.styleable.FontFamilyFont_fontStyle;
        int ttcIndexAttr = R.styleable.FontFamilyFont_ttcIndex;
        int ttcIndexAttr2 = !attrs.hasValue(ttcIndexAttr) ? R.styleable.FontFamilyFont_android_ttcIndex : R.styleable.FontFamilyFont_ttcIndex;
        int varSettingsAttr = R.styleable.FontFamilyFont_fontVariationSettings;
        int varSettingsAttr2 = !attrs.hasValue(varSettingsAttr) ? R.styleable.FontFamilyFont_android_fontVariationSettings : R.styleable.FontFamilyFont_fontVariationSettings;
        String variationSettings = attrs.getString(varSettingsAttr2);
        int ttcIndex = attrs.getInt(ttcIndexAttr2, 0);
        int style = attrs.getInt(styleAttr, 0);
        // Only a style value of exactly 1 counts as italic. For example, 0 and 2 both give false.
        boolean italic = 1 == style;
        int weightValue = attrs.getInt(weightAttr, 400);
        int position = R.styleable.FontFamilyFont_font;
        // The same font attribute is read twice, once as a resource id and once as a string that
        // becomes the file name.
        int resourceId = !attrs.hasValue(position) ? R.styleable.FontFamilyFont_android_font : R.styleable.FontFamilyFont_font;
        int resId = attrs.getResourceId(resourceId, 0);
        String fileName = attrs.getString(resourceId);
        attrs.recycle();
        // Consumes the font element's content up to its end tag, so the caller's loop continues
        // after this element.
        while (parser.next() != 3) {
            skip(parser);
        }
        return new FontFile(fileName, weightValue, italic, variationSettings, ttcIndex, resId);
    }

    /**
     * Expects the parser to be on a start tag. depth goes up by 1 on each start tag and down by 1
     * on each end tag, and the loop stops at the matching end tag. Example from <a> over
     * <a><b/></a>: <b> makes depth 2, </b> makes it 1, and </a> makes it 0.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int next = parser.next();
            if (next != 2) {
                if (next == 3) {
                    depth--;
                }
            } else {
                depth++;
            }
        }
    }

    /**
     * Decodes each string with Base64 flags 0 (DEFAULT) and keeps the input order. An empty array
     * gives an empty list.
     */
    public static List<byte[]> decodeCertificates(String[] strArray) {
        ArrayList arrayList = new ArrayList();
        for (String str : strArray) {
            arrayList.add(Base64.decode(str,
                    0));
        }
        return arrayList;
    }

    // Common type of the results parsed from a family tag.
    public interface FontFamilyResult {

    }

    // Represents retrieving Font result from provider.
    public static final class FontProviderResult implements FontFamilyResult {
        /**
         * Raw fetch strategy and timeout from the family tag, defaulting to 1 and 500 in
         * readFamily.
         */
        public final int mFetchStrategy;
        public final int mFetchTimeout;

        public final FontRequest mRequest;
        /**
         * Null when the family tag has no system font family attribute.
         */
        public final String mSystemFontFamily;

        public FontProviderResult(FontRequest providerRequest, int fetchStrategy, int timeout, String font) {
            this.mRequest = providerRequest;
            this.mFetchStrategy = fetchStrategy;
            this.mFetchTimeout = timeout;
            this.mSystemFontFamily = font;
        }

        public int getFetchStrategy() {
            return this.mFetchStrategy;
        }

        public int getFetchTimeout() {
            return mFetchTimeout;
        }

        public String getSystemFontFamily() {
            return this.mSystemFontFamily;
        }

        public FontRequest getFontRequest() {
            return this.mRequest;
        }
    }

    // Represents the fonts listed in a family tag.
    public static final class FontFamilyFiles implements FontFamilyResult {

        /**
         * The array built in readFamily. getFonts returns this same array, and it is never empty
         * here because an empty family yields null instead.
         */
        public final FontFile[] mFiles;

        public FontFamilyFiles(FontFile[] fontFileArr) {
            this.mFiles = fontFileArr;
        }

        public FontFile[] getFonts() {
            return this.mFiles;
        }
    }

    // Represents single font information in xml file.
    public static final class FontFile {
        public final String mFileName;
        /**
         * 0 when readFont found no font resource reference.
         */
        public int mResourceId;
        public int mTtcIndex;
        public String mVariationSettings;

        public boolean mItalic;
        public int mWeight;

        /**
         * index is the ttc index and index2 is the resource id, matching the argument order
         * readFont passes.
         */
        public FontFile(String fileName, int weight, boolean italic, String settings, int index, int index2) {
            this.mFileName = fileName;
            this.mWeight = weight;
            this.mItalic = italic;
            this.mVariationSettings = settings;
            this.mTtcIndex = index;
            this.mResourceId = index2;
        }

        public String getFileName() {
            return this.mFileName;
        }

        public int getResourceId() {
            return this.mResourceId;
        }

        public int getTtcIndex() {
            return this.mTtcIndex;
        }

        public String getVariationSettings() {
            return this.mVariationSettings;
        }

        public int getWeight() {
            return this.mWeight;
        }

        public boolean isItalic() {
            return this.mItalic;
        }
    }
}
