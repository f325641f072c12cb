package com.lge.lglaundrymanager.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared abstract and holding only a static map, so it cannot be instantiated directly.
 */
public abstract class CurrencySymbols {

    /**
     * Keys are upper-case three-letter codes. HashMap lookup is case-sensitive, so "usd" or an
     * unknown code returns null. The raw Map type makes get return Object, so callers must cast to
     * String. The double-brace form builds an anonymous HashMap subclass and fills it once, when
     * this class is initialized. Many codes share a symbol ("$" for most dollars and pesos, "Fr"
     * for the francs, "kr" for the krone and krona), so a symbol alone does not identify a
     * currency and the map cannot be reversed into a symbol-to-code lookup. Several values are
     * more than one character long, so callers should not assume a single-char symbol. Adding a
     * code needs only a new put line here, since nothing else in this class lists the codes.
     */
    public static final Map<String, String> CURRENCY_SYMBOLS = new HashMap<String, String>() {{
        put("AED", "\u062f\u002e\u0625"); // United Arab Emirates dirham
        put("AFN", "\u060B"); // Afghan afghani
        put("ALL", "Lek"); // Albanian lek
        put("AMD", "\u058f"); // Armenian dram
        put("ANG", "\u0192"); // Netherlands Antillean guilder
        put("AOA", "Kz"); // Angolan kwanza
        put("ARS", "$"); // Argentine peso
        put("AUD", "$"); // Australian dollar
        put("AWG", "\u0192"); // Aruban guilder
        put("AZN", "\u20bc"); // Azerbaijani manat
        put("BAM", "KM"); // Bosnia and Herzegovina convertible mark
        put("BBD", "$"); // Barbados dollar
        put("BDT", "\u09F3"); // Bangladeshi taka
        put("BGN", "\u043B\u0432"); // Bulgarian lev
        put("BHD", "\u002E\u062F\u002E\u0628"); // Bahraini dinar
        put("BIF", "Fr"); // Burundian franc
        put("BMD", "$"); // Bermudian dollar
        put("BND", "$"); // Brunei dollar
        put("BOB", "$b"); // Boliviano
        put("BRL", "R$"); // Brazilian real
        put("BSD", "$"); // Bahamian dollar
        put("BTN", "Nu."); // Bhutanese ngultrum
        put("BWP", "P"); // Botswana pula
        put("BZD", "BZ$"); // Belize dollar
        put("CAD", "$"); // Canadian dollar
        put("CDF", "Fr"); // Congolese franc
        put("CHF", "CHF"); // Swiss franc
        put("CLF", "$"); // Unidad de Fomento (funds code)
        put("CLP", "$"); // Chilean peso
        put("CNY", "\u00A5"); // Chinese yuan
        put("COP", "$"); // Colombian peso
        put("CRC", "\u20a1"); // Costa Rican colon
        put("CUP", "\u20b1"); // Cuban peso
        put("CVE", "$"); // Cape Verde escudo
        put("CZK", "K\u010d"); // Czech koruna
        put("DJF", "Fr"); // Djiboutian franc
        put("DKK", "kr"); // Danish krone
        put("DOP", "RD$"); // Dominican peso
        put("DZD", "\u062f\u002e\u062c"); // Algerian dinar
        put("EGP", "\u00a3"); // Egyptian pound
        put("ERN", "Nfk"); // Eritrean nakfa
        put("ETB", "Br"); // Ethiopian birr
        put("EUR", "\u20ac"); // Euro member countries
        put("FJD", "$"); // Fiji dollar
        put("FKP", "\u00a3"); // Falkland Islands pound
        put("GBP", "\u00a3"); // Pound sterling
        put("GEL", "\u20be"); // Georgian lari
        put("GHS", "\u20b5"); // Ghanaian cedi
        put("GIP", "\u00a3"); // Gibraltar pound
        put("GMD", "D"); // Gambian dalasi
        put("GNF", "Fr"); // Guinea franc
        put("GTQ", "Q"); // Guatemalan quetzal
        put("GYD", "$"); // Guyanese dollar
        put("HKD", "$"); // Hong Kong dollar
        put("HNL", "L"); // Honduran lempira
        put("HRK", "kn"); // Croatian kuna
        put("HTG", "G"); // Haitian gourde
        put("HUF", "Ft"); // Hungarian forint
        put("IDR", "Rp"); // Indonesian rupiah
        put("ILS", "\u20aa"); // Israeli new sheqel
        put("INR", "\u20b9"); // Indian rupee
        put("IQD", "\u0639\u002e\u062f"); // Iraqi dinar
        put("IRR", "\ufdfc"); // Iranian rial
        put("ISK", "kr"); // Iceland krona
        put("JMD", "J$"); // Jamaican dollar
        put("JOD", "\u062f\u002e\u0627"); // Jordanian dinar
        put("JPY", "\u00a5"); // Japanese yen
        put("KES", "Sh"); // Kenyan shilling
        put("KGS", "\u043b\u0432"); // Kyrgyzstan som
        put("KHR", "\u17db"); // Kampuchean (Cambodian) riel
        put("KMF", "Fr"); // Comoros franc
        put("KPW", "\u20a9"); // North Korean won
        put("KRW", "\u20a9"); // South Korean won
        put("KWD", "\u062f\u002e\u0643"); // Kuwaiti dinar
        put("KYD", "$"); // Cayman Islands dollar
        put("KZT", "\u043b\u0432"); // Kazakhstan tenge
        put("LAK", "\u20ad"); // Lao kip
        put("LBP", "\u00a3"); // Lebanese pound
        put("LKR", "\u20a8"); // Sri Lanka rupee
        put("LRD", "$"); // Liberian dollar
        put("LSL", "L"); // Lesotho loti
        put("LYD", "\u0644\u002e\u062f"); // Libyan dinar
        put("MAD", "\u062f\u002e\u0645\u002e"); // Moroccan dirham
        put("MDL", "L"); // Moldovan leu
        put("MGA", "Ar"); // Malagasy ariary
        put("MKD", "\u0434\u0435\u043d"); // Macedonian denar
        put("MMK", "Ks"); // Myanmar (Burma) kyat
        put("MNT", "\u20ae"); // Mongolian tugrik
        put("MOP", "P"); // Macau pataca
        put("MRU", "UM"); // Mauritanian ouguiya
        put("MUR", "\u20a8"); // Mauritius rupee
        put("MVR", "\u002e\u0783"); // Maldive rufiyaa
        put("MWK", "MK"); // Malawi kwacha
        put("MXN", "$"); // Mexican peso
        put("MYR", "RM"); // Malaysian ringgit
        put("MZN", "MT"); // Mozambique metical
        put("NAD", "$"); // Namibian dollar
        put("NGN", "\u20a6"); // Nigerian naira
        put("NIO", "C\u0024"); // Cordoba oro
        put("NOK", "kr"); // Norwegian krone
        put("NPR", "\u20a8"); // Nepalese rupee
        put("NZD", "$"); // New Zealand dollar
        put("OMR", "\ufdfc"); // Omani rial
        put("PAB", "B/."); // Panama balboa
        put("PEN", "S/."); // Peruvian nuevo sol
        put("PGK", "K"); // Papua New Guinea kina
        put("PHP", "\u20b1"); // Philippine peso
        put("PKR", "\u20a8"); // Pakistan rupee
        put("PLN", "z\u0142"); // Polish zloty
        put("PYG", "Gs"); // Paraguay guarani
        put("QAR", "\ufdfc"); // Qatari rial
        put("RON", "lei"); // Romanian new leu
        put("RSD", "\u0414\u0438\u043d\u002e"); // Serbian dinar
        put("RUB", "\u20bd"); // Russian ruble
        put("RWF", "Fr"); // Rwanda franc
        put("SAR", "\ufdfc"); // Saudi riyal
        put("SBD", "$"); // Solomon Islands dollar
        put("SCR", "\u20a8"); // Seychelles rupee
        put("SDG", "\u062c\u002e\u0633\u002e"); // Sudanese Pound
        put("SEK", "kr"); // Swedish krona
        put("SGD", "$"); // Singapore dollar
        put("SHP", "\u00a3"); // Saint Helena pound
        put("SLL", "Le"); // Leone
        put("SOS", "S"); // Somali Republic shilling
        put("SRD", "$"); // Surinamese dollar
        put("SSP", "\u00a3"); // South Sudanese pound
        put("STN", "Db"); // São Tomé and Príncipe dobra
        put("SVC", "$"); // El Salvador colon
        put("SYP", "\u00a3"); // Syrian pound
        put("SZL", "L"); // Lilangeni
        put("THB", "\u0E3F"); // Baht
        put("TJS", "\u0405\u041c"); // Somoni
        put("TMT", "m"); // Turkmenistan manat
        put("TND", "\u062F\u002E\u062A"); // Tunisian dinar
        put("TOP", "T\u0024"); // Tonga paanga
        put("TRY", "\u20BA"); // Turkish lira
        put("TTD", "TT\u0024"); // Trinidad and Tobago dollar
        put("TWD", "NT\u0024"); // Taiwan New dollar
        put("TZS", "Sh"); // Tanzanian shilling
        put("UAH", "\u20B4"); // Ukraine hryvnia
        put("UGX", "Sh"); // Uganda shilling
        put("USD", "$"); // United States dollar
        put("UYU", "\u0024U"); // Peso Uruguayo
        put("UZS", "\u043b\u0432"); // Uzbekistan som
        put("VND", "\u20AB"); // Vietnamese dong
        put("VUV", "Vt"); // Vatu
        put("WST", "T"); // Samoan tala
        put("XAF", "Fr"); // CFA franc BEAC
        put("XCD", "$"); // East Caribbean dollar
        put("XDR", "0"); // Special Drawing Rights
        put("XOF", "Fr"); // CFA Franc BCEAO
        put("XPF", "Fr"); // CFP franc
        put("YER", "\ufdfc"); // Yemeni rial
        put("ZAR", "R"); // South African rand
        put("ZMW", "Z\u0024"); // Zambian Kwacha
    }};

}
