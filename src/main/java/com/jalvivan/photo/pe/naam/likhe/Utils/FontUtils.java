package com.jalvivan.photo.pe.naam.likhe.Utils;

/** Held by AddQuoteHindi; it has no members of its own. */
public class FontUtils {
}
