/*
 * Reads a fixed file in the app's private files directory, joins its lines and extracts a
 * product_id value stored in JSON, URL-encoded or plain query form. A missing file, no match or
 * any exception gives an empty string.
 */
package com.pelderix.ads;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProductIdReader {

    public static String readProductId(Context context) {
        String productId = "";
        try {
            File file = new File(context.getFilesDir().getAbsolutePath() + "/adc3/data/422de421e0f4e019426b9abfd780746bc40740eb");
            if (!file.exists()) {
                return "";
            }

            StringBuilder allStringsFromFile = new StringBuilder();

            InputStream stream = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            String line = br.readLine();
            while (line != null) {
                allStringsFromFile.append(line);
                line = br.readLine();
            }

            br.close();
            stream.close();

            String content = allStringsFromFile.toString();

            if (content.contains("product_id")) {
                int productIdNewIndex = content.indexOf("product_id\":\"");
                int productIdEncodedIndex = content.indexOf("product_id%3D");
                int productIdIndex = content.indexOf("product_id=");
                // The checks run in this order, so the JSON form wins when several forms are
                // present.
                if (productIdNewIndex != -1) {
                    // 13 is the length of product_id":" so for {"product_id":"abc"} sub begins at
                    // abc and the value ends at the next quote.
                    String sub = content.substring(13 + productIdNewIndex, content.length());
                    productId = sub.substring(0, sub.indexOf("\""));
                } else if (productIdEncodedIndex != -1) {
                    String sub = content.substring(13 + productIdEncodedIndex, content.length());
                    productId = sub.substring(0, sub.indexOf("%"));
                } else if (productIdIndex != -1) {
                    String sub = content.substring(11 + productIdIndex, content.length());
                    // With no following & the index is -1 and substring throws; the catch then
                    // returns the empty value, as it does for a missing closing quote or percent
                    // sign.
                    productId = sub.substring(0, sub.indexOf("&"));
                }
            }
        } catch (Exception e) {
            AdLogger.logThrowable("getAdColonyPackageName error", e);
        }
        return productId;
    }
}
