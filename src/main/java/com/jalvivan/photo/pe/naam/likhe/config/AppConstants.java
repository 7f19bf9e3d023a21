/*
 * Collects the constants and the process-wide mutable state that the app's screens read and write
 * instead of passing values through intents. The final strings are intent keys, storage folders
 * and server addresses. The non-final statics hold the promo app lists, the shared native ads and
 * values passed between screens, such as the preview bitmap and the chosen category. Every static
 * lives as long as the process, so a value set by one screen stays visible to later screens until
 * something overwrites it.
 */
package com.jalvivan.photo.pe.naam.likhe.config;

import android.graphics.Bitmap;

import com.jalvivan.photo.pe.naam.likhe.model.AppItem;
import com.norlanex.mdt.sdk.ad.nativead.NativeAd;
import com.norlanex.mdt.sdk.bean.AdInfo;

import java.util.ArrayList;

/**
 * The app's shared values: intent keys, folders under external storage, content addresses and the
 * state that screens hand to each other.
 */
public class AppConstants {

    // intent keys of the text sticker (AddText, QuotesActivity and AddQuoteHindi to MainActivity)
    public static final String TEXT_KEY = "TEXT_KEY";
    public static final String COLOR_KEY = "COLOR_KEY";
    public static final String FONT_PATH_KEY = "FONT_PATH_KEY";

    // intent keys of pictures and files handed back to MainActivity
    public static final String PATH_KEY = "PATH_KEY";
    public static final String IMAGE_PATH_KEY = "IMAGE_PATH_KEY";
    public static final String TYPE_KEY = "TYPE_KEY";

    // folders under external storage (frames and gradients both go to the backgrounds folder)
    public static final String fontsFolder = "NaamLikhe/fonts";
    public static final String stickersDir = "NaamLikhe/stickers";
    public static final String backgroundsFolder = "NaamLikhe/backgrounds";
    public static final String myImagesDir = "NaamLikhe/MyImages";

    // zip packs: <base> + name + ".zip"
    public static final String fontsUrl = "http://packs.example/fonts/";
    public static final String stickersUrl = "http://packs.example/stickers/";
    public static final String framesUrl = "http://packs.example/frames/";
    public static final String gradientsUrl = "http://packs.example/gradients/";

    // quotes (?r=1 categories, ?r=2&c=<id> quotes) and image quotes
    public static final String quotesUrl = "http://quotes.example/hindishayari/service/api.php";
    public static final String baseUrl = "http://imagequotes.example/";
    /**
     * Built once, when the class loads, by appending the category-list query to baseUrl.
     */
    public static final String categoriesUrl = baseUrl + "api.php?cat_list";
    public static final String imagesEndpoint = "api.php?cat_id=";

    // the promo app list and the key it is cached under
    public static final String appListUrl = "http://apps.example/applist.json";
    public static final String appListKey = "appListKey";
    /**
     * Both lists start empty, so readers must handle an empty list until something adds to them.
     */
    public static ArrayList<AppItem> appList = new ArrayList<>();
    public static ArrayList<AppItem> splashAppList = new ArrayList<>();

    // native ads shared by the screens
    public static NativeAd nativeAd, splashNativeAd;
    public static AdInfo nativeAdInfo;

    // state handed between screens
    public static Bitmap previewBitmap;
    public static String selectedFont = "";
    public static String selectedCategoryId = "", selectedCategoryName = "";
    /**
     * Zero until some screen sets it.
     */
    public static int gridItemSize;
    /**
     * Plain static counters that start at zero; nothing here resets them.
     */
    public static int adCounter, clickCount, requestCount;
}
