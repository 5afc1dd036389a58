/*
 * Builds the localized relevance texts shown with content: a "time ago" phrase from a publish
 * timestamp in seconds, and a distance-and-compass-direction phrase that replaces a %DISTANCE%
 * placeholder. The time helper works only from its arguments and the system clock. The distance
 * helper reads the protocol locale from ProtocolTransactionManager, the last known position from
 * SessionImpl, and bearing and distance from the platform location service, so it yields an empty
 * string until a position is known. English, German, French, Italian and Japanese are matched by
 * display-language name, Spanish, Dutch and Portuguese by ISO code, and English text is the
 * fallback.
 */
package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.java.sdk.platform.PlatformLocationService;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Locale;

public class ContentImplHelper {

    private static final String TAG = "ContentImplHelper";
    private static final boolean DEBUG = false;

    private static void log(String message) {
    }

    /**
     * Returns a localized "time ago" text for the given publish time (in seconds),
     * or an empty string if the time lies in the future or is 6 months or older.
     */
    public static String getTranslatedTimeRelevanceInfo (Locale currLocale, long publishedTime) {
        // Dereferences currLocale before any time math, so a null locale fails here with a
        // NullPointerException.
        currLocale.getLanguage();
        // The unit counts stay 0 when publishedTime is not positive; the branches below then
        // return the locale's "just in" text instead of reading them.
        long months = 0;
        long days = 0;
        long hours = 0;
        long minutes = 0;

        if (publishedTime > 0) {
            // Converts the clock to whole seconds so it can be compared with publishedTime, which
            // is treated as epoch seconds.
            long currentTime = System.currentTimeMillis() / 1000;
            long elapsedTime = currentTime - publishedTime;
            // A publish time ahead of the clock yields empty text rather than a negative age.
            if (elapsedTime < 0) return "";

            // Each unit is the floor of the one before, not a remainder: 90000 s gives minutes
            // 1500, hours 25, days 1, months 0, which renders as "1 day ago".
            minutes = elapsedTime / 60;
            hours = minutes / 60;
            days = hours / 24;
            // Months are counted as 30-day blocks, so 59 days gives months 1 and 60 days gives
            // months 2.
            months = days / 30;

            // The cutoff is 180 whole days (6 x 30); from there on callers get an empty string
            // instead of an age.
            if (months >= 6) return ""; //6 months or older
        }

        // Both sides of getDisplayLanguage are rendered in the JVM default locale, so this
        // compares language names rather than codes, and any English country variant matches.
        if (currLocale.getDisplayLanguage().equals(Locale.ENGLISH.getDisplayLanguage())) {
            // Only the country splits en_GB from other English; both branches return the same
            // strings.
            if (currLocale.getCountry().equals(Locale.UK.getCountry())) {
                //en_GB
                if (publishedTime > 0) {
                    // Units are tried from largest to smallest and the first non-zero one wins, so
                    // an age of 25 hours reports "1 day ago" rather than hours.
                    if (months > 0 && months < 6) {

                        // Exactly 1 selects the singular pattern; any other count reaching this
                        // point is 2 or more and selects the plural.
                        if (months == 1)
                            return MessageFormat.format("{0} month ago", new Long (months));
                        else
                            return MessageFormat.format("{0} months ago", new Long (months));
                    } else if (days > 0)  {

                        if (days == 1)
                            return MessageFormat.format("{0} day ago", new Long (days));
                        else 
                            return MessageFormat.format("{0} days ago", new Long (days));
                    } else if (hours > 0) {

                        if (hours == 1) 
                            return MessageFormat.format("{0} hour ago", new Long (hours));
                        else 
                            return MessageFormat.format("{0} hours ago", new Long (hours));
                    } else {
                        // This branch is reached only with hours 0, so minutes is 0 to 59; both 0
                        // and 1 take the singular pattern, so an item published 30 seconds ago
                        // renders with the count 0.
                        if (minutes <= 1)
                            return MessageFormat.format("{0} minute ago", new Long (minutes));
                        else 
                            return MessageFormat.format("{0} minutes ago", new Long (minutes));
                    }
                } else {
                    // Reached when publishedTime is 0 or negative, meaning no usable timestamp, so
                    // no age is computed.
                    return "Just in";
                }
            } else {
                //other English
                if (publishedTime > 0) {
                    if (months > 0 && months < 6) {

                        if (months == 1)
                            return MessageFormat.format("{0} month ago", new Long (months));
                        else
                            return MessageFormat.format("{0} months ago", new Long (months));
                    } else if (days > 0)  {

                        if (days == 1)
                            return MessageFormat.format("{0} day ago", new Long (days));
                        else 
                            return MessageFormat.format("{0} days ago", new Long (days));
                    } else if (hours > 0) {

                        if (hours == 1) 
                            return MessageFormat.format("{0} hour ago", new Long (hours));
                        else 
                            return MessageFormat.format("{0} hours ago", new Long (hours));
                    } else {
                        if (minutes <= 1)
                            return MessageFormat.format("{0} minute ago", new Long (minutes));
                        else 
                            return MessageFormat.format("{0} minutes ago", new Long (minutes));
                    }
                } else {
                    return "Just in";
                }
            }
        } else if (currLocale.getDisplayLanguage().equals(Locale.GERMAN.getDisplayLanguage())) {
            //de
            if (publishedTime > 0) {
                // The German patterns begin with a preposition and put {0} in the middle; the same
                // largest-unit-first order applies.
                if (months > 0 && months < 6) {

                    if (months == 1)
                        return MessageFormat.format("Vor {0} Monat", new Long (months));
                    else
                        return MessageFormat.format("Vor {0} Monaten", new Long (months));
                } else if (days > 0)  {

                    if (days == 1)
                        return MessageFormat.format("Vor {0} Tag", new Long (days));
                    else 
                        return MessageFormat.format("Vor {0} Tagen", new Long (days));
                } else if (hours > 0) {

                    if (hours == 1) 
                        return MessageFormat.format("Vor {0} Stunde", new Long (hours));
                    else 
                        return MessageFormat.format("Vor {0} Stunden", new Long (hours));
                } else {
                    if (minutes <= 1)
                        return MessageFormat.format("Vor {0} Minute", new Long (minutes));
                    else 
                        return MessageFormat.format("Vor {0} Minuten", new Long (minutes));
                }
            } else {
                // German text for an item without a usable timestamp.
                return "Brandaktuell";
            }
        } else if (currLocale.getLanguage().equals("es")) {
            //es
            if (publishedTime > 0) {
                // Spanish is matched by the ISO code "es", not by comparing display names.
                if (months > 0 && months < 6) {

                    if (months == 1)
                        return MessageFormat.format("{0} mes atr\u00c3\u00a1s", new Long (months));
                    else
                        return MessageFormat.format("{0} meses atr\u00c3\u00a1s", new Long (months));
                } else if (days > 0)  {

                    if (days == 1)
                        return MessageFormat.format("{0} d\u00c3\u00ada antes", new Long (days));
                    else             
                        return MessageFormat.format("{0} d\u00c3\u00adas antes", new Long (days));
                } else if (hours > 0) {

                    if (hours == 1)  
                        return MessageFormat.format("{0} hora antes", new Long (hours));
                    else                 
                        return MessageFormat.format("{0} horas antes", new Long (hours));
                } else {
                    if (minutes <= 1)
                        return MessageFormat.format("{0} minuto antes", new Long (minutes));
                    else 
                        return MessageFormat.format("{0} minutos antes", new Long (minutes));
                }
            } else {
                return "\u00c3\u0161ltima hora";
            }
        } else if (currLocale.getDisplayLanguage().equals(Locale.FRENCH.getDisplayLanguage())) {
            // Canadian French is split off by country, but both French branches return the same
            // strings.
            if (currLocale.getCountry().equals(Locale.CANADA.getCountry())) {
                //fr_CA
                if (publishedTime > 0) {
                    if (months > 0 && months < 6) {

                        // French uses the same word for one and several months, so both arms
                        // produce the same text.
                        if (months == 1)
                            return MessageFormat.format("Il y a {0} mois", new Long (months));
                        else
                            return MessageFormat.format("Il y a {0} mois", new Long (months));
                    } else if (days > 0)  {

                        if (days == 1)
                            return MessageFormat.format("Il y a {0} jour", new Long (days));
                        else             
                            return MessageFormat.format("Il y a {0} jours", new Long (days));
                    } else if (hours > 0) {

                        if (hours == 1)  
                            return MessageFormat.format("Il y a {0} heure", new Long (hours));
                        else                 
                            return MessageFormat.format("Il y a {0} heures", new Long (hours));
                    } else {
                        if (minutes <= 1)
                            return MessageFormat.format("Il y a {0} minute", new Long (minutes));
                        else 
                            return MessageFormat.format("Il y a {0} minutes", new Long (minutes));
                    }
                } else {
                    return "Nouveau";
                }
            } else {
                //other French
                if (publishedTime > 0) {
                    if (months > 0 && months < 6) {

                        if (months == 1)
                            return MessageFormat.format("Il y a {0} mois", new Long (months));
                        else
                            return MessageFormat.format("Il y a {0} mois", new Long (months));
                    } else if (days > 0)  {

                        if (days == 1)
                            return MessageFormat.format("Il y a {0} jour", new Long (days));
                        else             
                            return MessageFormat.format("Il y a {0} jours", new Long (days));
                    } else if (hours > 0) {

                        if (hours == 1)  
                            return MessageFormat.format("Il y a {0} heure", new Long (hours));
                        else                 
                            return MessageFormat.format("Il y a {0} heures", new Long (hours));
                    } else {
                        if (minutes <= 1)
                            return MessageFormat.format("Il y a {0} minute", new Long (minutes));
                        else 
                            return MessageFormat.format("Il y a {0} minutes", new Long (minutes));
                    }
                } else {
                    return "Nouveau";
                }
            }
        } else if (currLocale.getDisplayLanguage().equals(Locale.ITALIAN.getDisplayLanguage())) {
            //it
            if (publishedTime > 0) {
                // Italian follows the same unit order and singular rule as the branches above.
                if (months > 0 && months < 6) {

                    if (months == 1)
                        return MessageFormat.format("{0} mese fa", new Long (months));
                    else
                        return MessageFormat.format("{0} mesi fa", new Long (months));
                } else if (days > 0)  {

                    if (days == 1)
                        return MessageFormat.format("{0} giorno fa", new Long (days));
                    else             
                        return MessageFormat.format("{0} giorni fa", new Long (days));
                } else if (hours > 0) {

                    if (hours == 1)  
                        return MessageFormat.format("{0} ora fa", new Long (hours));
                    else                 
                        return MessageFormat.format("{0} ore fa", new Long (hours));
                } else {
                    if (minutes <= 1)
                        return MessageFormat.format("{0} minuto fa", new Long (minutes));
                    else 
                        return MessageFormat.format("{0} minuti fa", new Long (minutes));
                }
            } else {
                return "Novit\u00c3\u00a0";
            }
        } else if (currLocale.getLanguage().equals("nl")) {
            //nl
            if (publishedTime > 0) {
                // Dutch is matched by the ISO code "nl".
                if (months > 0 && months < 6) {

                    if (months == 1)
                        return MessageFormat.format("{0} maand geleden", new Long (months));
                    else
                        return MessageFormat.format("{0} maanden geleden", new Long (months));
                } else if (days > 0)  {

                    if (days == 1)
                        return MessageFormat.format("{0} dag geleden", new Long (days));
                    else             
                        return MessageFormat.format("{0} dagen geleden", new Long (days));
                } else if (hours > 0) {

                    // Dutch uses the same word for one and several hours, so both arms produce the
                    // same text.
                    if (hours == 1)  
                        return MessageFormat.format("{0} uur geleden", new Long (hours));
                    else                 
                        return MessageFormat.format("{0} uur geleden", new Long (hours));
                } else {
                    if (minutes <= 1)
                        return MessageFormat.format("{0} minuut geleden", new Long (minutes));
                    else 
                        return MessageFormat.format("{0} minuten geleden", new Long (minutes));
                }
            } else {
                return "Net binnen";
            }
        } else if (currLocale.getDisplayLanguage().equals(Locale.JAPANESE.getDisplayLanguage())) {
            //ja
            if (publishedTime > 0) {
                // Every unit in the Japanese branch uses the same pattern for singular and plural;
                // only the number changes.
                if (months > 0 && months < 6) {

                    if (months == 1)
                        return MessageFormat.format("{0} \u00e3\u0192\u00b6\u00e6\u0153\u02c6\u00e5\u2030\ufffd", new Long (months));
                    else
                        return MessageFormat.format("{0} \u00e3\u0192\u00b6\u00e6\u0153\u02c6\u00e5\u2030\ufffd", new Long (months));
                } else if (days > 0)  {

                    if (days == 1)
                        return MessageFormat.format("{0} \u00e6\u2014\u00a5\u00e5\u2030\ufffd", new Long (days));
                    else             
                        return MessageFormat.format("{0} \u00e6\u2014\u00a5\u00e5\u2030\ufffd", new Long (days));
                } else if (hours > 0) {

                    if (hours == 1)  
                        return MessageFormat.format("{0} \u00e6\u2122\u201a\u00e9\u2013\u201c\u00e5\u2030\ufffd", new Long (hours));
                    else                 
                        return MessageFormat.format("{0} \u00e6\u2122\u201a\u00e9\u2013\u201c\u00e5\u2030\ufffd", new Long (hours));
                } else {
                    if (minutes <= 1)
                        return MessageFormat.format("{0} \u00e5\u02c6\u2020\u00e5\u2030\ufffd", new Long (minutes));
                    else 
                        return MessageFormat.format("{0} \u00e5\u02c6\u2020\u00e5\u2030\ufffd", new Long (minutes));
                }
            } else {
                return "\u00e3\ufffd\u2122\u00e3\ufffd\ufffd\u00e3\ufffd\u00ab";
            }
        } else if (currLocale.getLanguage().equals("pt")) {
            //pt
            if (publishedTime > 0) {
                // Portuguese is matched by the ISO code "pt".
                if (months > 0 && months < 6) {

                    if (months == 1)
                        return MessageFormat.format("{0} m\u00c3\u00aas atr\u00c3\u00a1s", new Long (months));
                    else
                        return MessageFormat.format("{0} meses atr\u00c3\u00a1s", new Long (months));
                } else if (days > 0)  {

                    if (days == 1)
                        return MessageFormat.format("{0} dia atr\u00c3\u00a1s", new Long (days));
                    else             
                        return MessageFormat.format("{0} dias atr\u00c3\u00a1s", new Long (days));
                } else if (hours > 0) {

                    if (hours == 1)  
                        return MessageFormat.format("{0} hora atr\u00c3\u00a1s", new Long (hours));
                    else                 
                        return MessageFormat.format("{0} horas atr\u00c3\u00a1s", new Long (hours));
                } else {
                    if (minutes <= 1)
                        return MessageFormat.format("{0} minuto atr\u00c3\u00a1s", new Long (minutes));
                    else 
                        return MessageFormat.format("{0} minutos atr\u00c3\u00a1s", new Long (minutes));
                }
            } else {
                return "Novidade";
            }
        } else {
            //default
            if (publishedTime > 0) {
                // Any language not matched above falls back to the English strings.
                if (months > 0 && months < 6) {

                    if (months == 1)
                        return MessageFormat.format("{0} month ago", new Long (months));
                    else
                        return MessageFormat.format("{0} months ago", new Long (months));
                } else if (days > 0)  {

                    if (days == 1)
                        return MessageFormat.format("{0} day ago", new Long (days));
                    else             
                        return MessageFormat.format("{0} days ago", new Long (days));
                } else if (hours > 0) {

                    if (hours == 1)  
                        return MessageFormat.format("{0} hour ago", new Long (hours));
                    else                 
                        return MessageFormat.format("{0} hours ago", new Long (hours));
                } else {
                    if (minutes <= 1)
                        return MessageFormat.format("{0} minute ago", new Long (minutes));
                    else 
                        return MessageFormat.format("{0} minutes ago", new Long (minutes));
                }
            } else {
                return "Just in";
            }
        }
    }

    /**
     * Builds "<distance> <unit> (<direction>)" from the user's last known position to the content
     * location, or an empty string when either position is missing. The locale comes from
     * ProtocolTransactionManager rather than a parameter, so it may differ from the locale passed
     * to the public getRelevanceInfo methods.
     */
    private static String getTranslatedDistanceRelevanceInfo (LatLongLocationImpl location) {
        if (location == null) return "";

        Locale currLocale = ProtocolTransactionManager.getInstance().getLocale();
        // Wraps the content point in the platform's geo type so the location service can measure
        // against it.
        PlatformGeoLocation contentLoc = new PlatformGeoLocation (location.getLatitude(), location.getLongitude());
        PlatformGeoLocation currentLoc = SessionImpl.getInstance().getLastKnownLocation(); 
        // Without a last known position no bearing or distance can be computed, so the placeholder
        // becomes empty.
        if (currentLoc == null) return "";

        // Builds a new PlatformGeoLocation from the session position's latitude and longitude
        // alone.
        currentLoc = new PlatformGeoLocation (currentLoc.getLatitude(), currentLoc.getLongitude());
        PlatformLocationService platformLocationService = AhaServiceImpl.getPlatform().getPlatformLocationService();
        // Bearing runs from the user toward the content, in degrees, which the sector checks below
        // expect in the range 0 to 360.
        float bearing = platformLocationService.bearingTo(currentLoc, contentLoc);
        // Stays "N" for any locale not covered by the direction tables below, such as Portuguese
        // or Japanese.
        String direction = "N";
        String extraInfo = null;
        float distance = 0;

        // The compass is split into eight 45-degree sectors centered on each point, e.g. 100
        // degrees falls in 67.5 to 112.5 and gives "E"; 337.5 or more, or a negative bearing,
        // reaches the final else and gives "N".
        if (currLocale.getDisplayLanguage().equals(Locale.ENGLISH.getDisplayLanguage())) {
            if (bearing >= 0 && bearing < 22.5) {
                direction = "N";
            } else if (bearing >= 22.5 && bearing < 67.5) {
                direction = "NE";
            } else if (bearing >= 67.5 && bearing < 112.5) {
                direction = "E";
            } else if (bearing >= 112.5 && bearing < 157.5) {
                direction = "SE";
            } else if (bearing >= 157.5 && bearing < 202.5) {
                direction = "S";
            } else if (bearing >= 202.5 && bearing < 247.5) {
                direction = "SW";
            } else if (bearing >= 247.5 && bearing < 292.5) {
                direction = "W";
            } else if (bearing >= 292.5 && bearing < 337.5) {
                direction = "NW";
            } else {
                direction = "N";
            }
        } else if (currLocale.getDisplayLanguage().equals(Locale.GERMAN.getDisplayLanguage())) {
            // The German table uses O for east, giving NO, O and SO.
            if (bearing >= 0 && bearing < 22.5) {
                direction = "N";
            } else if (bearing >= 22.5 && bearing < 67.5) {
                direction = "NO";
            } else if (bearing >= 67.5 && bearing < 112.5) {
                direction = "O";
            } else if (bearing >= 112.5 && bearing < 157.5) {
                direction = "SO";
            } else if (bearing >= 157.5 && bearing < 202.5) {
                direction = "S";
            } else if (bearing >= 202.5 && bearing < 247.5) {
                direction = "SW";
            } else if (bearing >= 247.5 && bearing < 292.5) {
                direction = "W";
            } else if (bearing >= 292.5 && bearing < 337.5) {
                direction = "NW";
            } else {
                direction = "N";
            }
        } else if (currLocale.getLanguage().equals("es") || currLocale.getDisplayLanguage().equals(Locale.FRENCH.getDisplayLanguage()) || currLocale.getDisplayLanguage().equals(Locale.ITALIAN.getDisplayLanguage())) {
            // Spanish, French and Italian share one table that uses O for west, so a bearing of
            // 250 degrees gives "O".
            if (bearing >= 0 && bearing < 22.5) {
                direction = "N";
            } else if (bearing >= 22.5 && bearing < 67.5) {
                direction = "NE";
            } else if (bearing >= 67.5 && bearing < 112.5) {
                direction = "E";
            } else if (bearing >= 112.5 && bearing < 157.5) {
                direction = "SE";
            } else if (bearing >= 157.5 && bearing < 202.5) {
                direction = "S";
            } else if (bearing >= 202.5 && bearing < 247.5) {
                direction = "SO";
            } else if (bearing >= 247.5 && bearing < 292.5) {
                direction = "O";
            } else if (bearing >= 292.5 && bearing < 337.5) {
                direction = "NO";
            } else {
                direction = "N";
            }
        } else if (currLocale.getLanguage().equals("nl")) {
            // The Dutch abbreviations carry periods and use Z for south; the final else returns
            // "N" without a period.
            if (bearing >= 0 && bearing < 22.5) {
                direction = "N.";
            } else if (bearing >= 22.5 && bearing < 67.5) {
                direction = "N.O.";
            } else if (bearing >= 67.5 && bearing < 112.5) {
                direction = "O.";
            } else if (bearing >= 112.5 && bearing < 157.5) {
                direction = "Z.O.";
            } else if (bearing >= 157.5 && bearing < 202.5) {
                direction = "Z.";
            } else if (bearing >= 202.5 && bearing < 247.5) {
                direction = "Z.W.";
            } else if (bearing >= 247.5 && bearing < 292.5) {
                direction = "W.";
            } else if (bearing >= 292.5 && bearing < 337.5) {
                direction = "N.W.";
            } else {
                direction = "N";
            }
        }

        // The raw value is divided by 1609.34 for miles or 1000 for kilometers below, so it is
        // handled as meters.
        distance = platformLocationService.distanceBetween(currentLoc, contentLoc);

        // Two decimals
        DecimalFormat df = new DecimalFormat();
        // new DecimalFormat() uses the JVM default locale's symbols and grouping, not currLocale,
        // and drops trailing zeros: 2.5 stays "2.5" and 1.004 becomes "1".
        df.setMaximumFractionDigits(2);

        // Miles are used only for English with country US or GB; every other locale, including
        // other English countries, gets kilometers. For example, 3218.68 m in en_US gives "2 mi",
        // while 2500 m in de_DE gives 2.5 km.
        if (currLocale.getLanguage().equals(Locale.ENGLISH.getLanguage()) &&
            (currLocale.getCountry().equals(Locale.US.getCountry()) || 
             currLocale.getCountry().equals(Locale.UK.getCountry()))) {
            // Convert to miles
            distance /= 1609.34d;
            // Produces text such as "2 mi (NE)".
            extraInfo = df.format (distance) + " mi (" + direction + ")";
        } else {
            // Convert to km
            distance /= 1000d;
            extraInfo = df.format (distance) + " km (" + direction + ")";
        }
        return extraInfo;
    }

    /**
     * Replaces the %DISTANCE% placeholder with the localized distance text; a null input, or one
     * without the placeholder, is returned as is.
     */
    public static String getRelevanceInfo (String relevanceInfoInput, Locale currLocale, long publishedTime, LatLongLocationImpl location) {
        String relevanceInfo = relevanceInfoInput;

        // The indexOf check skips the location lookup when no placeholder is present.
        if (relevanceInfo != null && relevanceInfo.indexOf("%DISTANCE%") != -1) {
            relevanceInfo = Util.replace(relevanceInfo, "%DISTANCE%", getTranslatedDistanceRelevanceInfo (location));
        }

        return relevanceInfo;
    }
    
    // Without a parent station the distance placeholder is replaced by an empty string
    public static String getRelevanceInfo (String relevanceInfoInput, StationImpl parentStation, Locale currLocale, long publishedTime, LatLongLocationImpl location) {
        String relevanceInfo = relevanceInfoInput;

        if (relevanceInfo != null && relevanceInfo.indexOf("%DISTANCE%") != -1) {
            // A non-null parentStation gives the same result as the overload without it.
            relevanceInfo = Util.replace(relevanceInfo, "%DISTANCE%", parentStation == null ? "" : getTranslatedDistanceRelevanceInfo (location));
        }

        return relevanceInfo;
    }

}
