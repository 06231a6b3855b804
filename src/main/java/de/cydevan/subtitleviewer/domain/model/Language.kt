/*
 * Holds a fixed table of languages with two codes and a display name each, built once when the
 * companion is first used. Lookups by code or by name scan that table in insertion order and
 * return the first match or null. getAllNames returns names in the same order. Each Language can
 * also resolve a java.util.Locale on demand.
 */
package de.cydevan.subtitleviewer.domain.model

import java.util.Locale

class Language
/**
 * With the constructor private, the only instances that exist are default and those the init block
 * adds, so callers reach languages only through the companion functions.
 */
private constructor(
        val iso639_1: String,
        val iso639_2_5: String,
        val name: String
) {
    // Scans all available locales on every access and returns the first whose two-letter or
    // three-letter language code matches, or null if none does.
    val locale: Locale?
        get() {
            // Either code is enough. "en" or "eng" both match. When several available locales
            // match, such as a language with more than one country, the order of
            // getAvailableLocales decides which one is returned.
            for (locale in Locale.getAvailableLocales()) {
                if (locale.language == iso639_1 || locale.isO3Language == iso639_2_5) {
                    return locale
                }
            }
            return null
        }

    companion object {
        /**
         * default is also added to ALL in its place after Dutch, so getLanguageForIso639_1("en")
         * returns this same instance that getDefault() returns.
         */
        private val default = Language("en", "eng", "English")
        /**
         * ALL is mutable but private, and only the init block fills it.
         */
        private val ALL: MutableList<Language> = ArrayList()

        /**
         * The order of these adds sets both the order getAllNames returns and the scan order of
         * firstOrNull. If two entries share a key, the earlier one wins.
         */
        init {
            ALL.add(Language("af", "afr", "Afrikaans"))
            ALL.add(Language("sq", "alb", "Albanian"))
            ALL.add(Language("ar", "ara", "Arabic"))
            ALL.add(Language("hy", "arm", "Armenian"))
            ALL.add(Language("", "ast", "Asturian"))
            ALL.add(Language("az", "aze", "Azerbaijani"))
            ALL.add(Language("eu", "baq", "Basque"))
            ALL.add(Language("be", "bel", "Belarusian"))
            ALL.add(Language("bn", "ben", "Bengali"))
            ALL.add(Language("bs", "bos", "Bosnian"))
            ALL.add(Language("br", "bre", "Breton"))
            ALL.add(Language("bg", "bul", "Bulgarian"))
            ALL.add(Language("my", "bur", "Burmese"))
            ALL.add(Language("ca", "cat", "Catalan"))
            ALL.add(Language("zh", "chi", "Chinese"))
            ALL.add(Language("cs", "cze", "Czech"))
            ALL.add(Language("da", "dan", "Danish"))
            ALL.add(Language("nl", "dut", "Dutch"))
            ALL.add(default)
            ALL.add(Language("eo", "epo", "Esperanto"))
            ALL.add(Language("et", "est", "Estonian"))
            ALL.add(Language("fi", "fin", "Finnish"))
            ALL.add(Language("fr", "fre", "French"))
            ALL.add(Language("ka", "geo", "Georgian"))
            ALL.add(Language("de", "ger", "German"))
            ALL.add(Language("gl", "glg", "Galician"))
            ALL.add(Language("el", "ell", "Greek"))
            ALL.add(Language("he", "heb", "Hebrew"))
            ALL.add(Language("hi", "hin", "Hindi"))
            ALL.add(Language("hr", "hrv", "Croatian"))
            ALL.add(Language("hu", "hun", "Hungarian"))
            ALL.add(Language("is", "ice", "Icelandic"))
            ALL.add(Language("id", "ind", "Indonesian"))
            ALL.add(Language("it", "ita", "Italian"))
            ALL.add(Language("ja", "jpn", "Japanese"))
            ALL.add(Language("kk", "kaz", "Kazakh"))
            ALL.add(Language("km", "khm", "Khmer"))
            ALL.add(Language("ko", "kor", "Korean"))
            ALL.add(Language("lv", "lav", "Latvian"))
            ALL.add(Language("lt", "lit", "Lithuanian"))
            ALL.add(Language("lb", "ltz", "Luxembourgish"))
            ALL.add(Language("mk", "mac", "Macedonian"))
            ALL.add(Language("ml", "mal", "Malayalam"))
            ALL.add(Language("ms", "may", "Malay"))
            ALL.add(Language("", "mni", "Manipuri"))
            ALL.add(Language("mn", "mon", "Mongolian"))
            ALL.add(Language("no", "nor", "Norwegian"))
            ALL.add(Language("oc", "oci", "Occitan"))
            ALL.add(Language("fa", "per", "Persian"))
            ALL.add(Language("pl", "pol", "Polish"))
            ALL.add(Language("pt", "por", "Portuguese"))
            ALL.add(Language("ru", "rus", "Russian"))
            ALL.add(Language("sr", "scc", "Serbian"))
            ALL.add(Language("si", "sin", "Sinhala"))
            ALL.add(Language("sk", "slo", "Slovak"))
            ALL.add(Language("sl", "slv", "Slovenian"))
            ALL.add(Language("es", "spa", "Spanish"))
            ALL.add(Language("sw", "swa", "Swahili"))
            ALL.add(Language("sv", "swe", "Swedish"))
            ALL.add(Language("", "syr", "Syriac"))
            ALL.add(Language("ta", "tam", "Tamil"))
            ALL.add(Language("te", "tel", "Telugu"))
            ALL.add(Language("tl", "tgl", "Tagalog"))
            ALL.add(Language("th", "tha", "Thai"))
            ALL.add(Language("tr", "tur", "Turkish"))
            ALL.add(Language("uk", "ukr", "Ukrainian"))
            ALL.add(Language("ur", "urd", "Urdu"))
            ALL.add(Language("uz", "uzb", "Uzbek"))
            ALL.add(Language("vi", "vie", "Vietnamese"))
            ALL.add(Language("ro", "rum", "Romanian"))
            // Special cases without a two-letter code
            ALL.add(Language("", "pob", "Portuguese (BR)"))
            ALL.add(Language("", "mne", "Montenegrin"))
            ALL.add(Language("", "zht", "Chinese traditional"))
            ALL.add(Language("", "zhe", "Chinese bilingual"))
            ALL.add(Language("", "pom", "Portuguese (MZ)"))
        }

        fun getDefault(): Language {
            return default
        }

        /**
         * The match is exact, case-sensitive String equality, so "EN" or "en-US" returns null.
         */
        fun getLanguageForIso639_1(iso639_1: String): Language? {
            return ALL.firstOrNull{ it.iso639_1 == iso639_1 }
        }

        /**
         * The name must match exactly, including parentheses. "Portuguese (BR)" finds an entry,
         * but "portuguese" returns null.
         */
        fun getLanguageForName(name: String): Language? {
            return ALL.firstOrNull{ it.name == name }
        }

        /**
         * Builds a new list on each call, one name per table entry, 75 in table order, including
         * the default.
         */
        fun getAllNames(): List<String> {
            return ALL.map{it.name}
        }
    }
}
