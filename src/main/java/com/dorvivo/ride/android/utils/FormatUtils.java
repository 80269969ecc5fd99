package com.dorvivo.ride.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvivo.ride.android.R;
import com.fortysevendeg.android.wunderground.api.service.response.ForecastDayResponse;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility methods for formating distance, temperatures, dates, elapsed seconds
 */
public class FormatUtils {


    /**
     * Input is in kilometres; miles use 0.62137119, e.g. 100 km shows as "62", with no decimals
     * and no grouping.
     */
    public static String distanceForDisplay(Context context, double distance) {
        double newdistance = distance;
        if (!isMetric(context)) {
            newdistance = distance * 0.62137119;
        }
        return formatNumber(Double.valueOf(newdistance), 0, false);

    }

    /**
     * Reverse of distanceForDisplay: in imperial mode the input is miles turned into kilometres,
     * e.g. "62" becomes 99. Null or empty gives 0; non-numeric text throws NumberFormatException.
     */
    public static long distanceForSaving(Context context, String distance)
            throws NumberFormatException {
        long newDistance = 0;
        if (distance != null && distance.length() != 0) {
            newDistance = Long.parseLong(distance);
            if (!isMetric(context)) {
                // The cast drops the fraction, so round trips can lose one unit.
                newDistance = (long) (newDistance / 0.62137119);
            }
        }
        // The value is already a whole number, so floor changes nothing.
        return (long) Math.floor(newDistance);
    }

    public static String formatDistance(Context context, double kilometers) {
        return formatDistance(context, kilometers, 0, 0, 2);
    }

    public static String formatDistance(Context context, double kilometers, int numberOfDigits) {
        return formatDistance(context, kilometers, 0, 0, numberOfDigits);
    }

    public static String formatDistance(Context context, double kilometers, int unitStringMiles,
                                        int unitStringKms) {
        return formatDistance(context, kilometers, unitStringMiles, unitStringKms,
                2);
    }

    /**
     * A resource id of 0 or less means the bare number without a unit string. Metric shows the
     * input as given; imperial multiplies by 0.62137119 first.
     */
    public static String formatDistance(Context context, double kilometers, int unitStringMiles,
                                        int unitStringKms,
                                        int numberOfDigits) {
        String result;
        if (isMetric(context)) {
            if (unitStringKms > 0) {
                result = context.getString(unitStringKms,
                        formatNumber(Double.valueOf(kilometers), numberOfDigits));
            } else {

                result = formatNumber(Double.valueOf(kilometers), numberOfDigits);
            }
        } else {
            // Converted via float, so very large values lose precision.
            float distance = ((float) (0.62137119 * kilometers));

            if (unitStringMiles > 0) {

                result = context.getString(unitStringMiles,
                        formatNumber(Float.valueOf(distance), numberOfDigits));
            } else {
                result = formatNumber(Float.valueOf(distance), numberOfDigits);

            }
        }
        return result;
    }


    public static String getDistanceUnit(Context context) {
        return getDistanceUnit(context, R.string.mi, R.string.km);
    }

    public static String getDistanceUnit(Context context, int unitStringMiles, int unitStringKms) {
        return context.getString(!isMetric(context) ? unitStringMiles : unitStringKms);
    }


    public static String formatVelocity(Context context, double velocity) {
        return formatVelocity(context, velocity, 0, 0);
    }

    /**
     * Metric keeps two decimals, but mph is rounded to whole numbers, e.g. 30.5 km/h shows as
     * "19".
     */
    public static String formatVelocity(Context context, double kph,
                                        int unitStringMiles,
                                        int unitStringKms) {
        String result;
        if (isMetric(context)) {
            if (unitStringKms > 0) {
                result =
                        context.getString(unitStringKms,
                                formatNumber(Double.valueOf(kph), 2));
            } else {
                result =
                        formatNumber(Double.valueOf(kph), 2);
            }
        } else {
            final float mph = (float) (0.621371 * kph);
            if (unitStringMiles > 0) {
                result = context.getString(unitStringMiles,
                        formatNumber(Float.valueOf(mph), 0));
            } else {
                result = formatNumber(Float.valueOf(mph), 0);
            }
        }
        return result;
    }

    public static String getVelocityUnit(Context context) {
        return context.getString(isMetric(context) ? R.string.kph : R.string.mph);

    }

    /**
     * Converts pressure to the appropriate unit of measurement based on the user's preference
     * then formats to the appropriate string
     *
     * @param context Context for retrieving user preferences and life of the result string
     * @param bar     Atmospheric pressure in bar
     * @return Appropriate pressure to the given user
     */
    public static String formatPressure(Context context, double bar) {
        double pressure = bar;
        // 14.5037738007 psi per bar, e.g. 2.2 bar is about 31.9, shown as "32 psi"; bar keeps one
        // decimal.
        float psi = (float) (14.5037738007 * bar);
        boolean metric = isMetric(context);
        pressure = !metric ? psi : bar;
        return context.getString(R.string.pressure, formatNumber(Double.valueOf(pressure), metric ? 1 : 0), metric ? context.getString(R.string.bar) : context.getString(R.string.psi));
    }

    /**
     * Metric only when the "prf_metrics" preference is true; if it is missing the default is
     * imperial.
     */
    private static boolean isMetric(Context context) {
        SharedPreferences preference =  PreferenceManager.getDefaultSharedPreferences(context);

        if (preference!=null){
            return preference.getBoolean("prf_metrics", false);
        }
         return false;
    }

    public static String formatNumber(Number number, int numberOfDigits) {
        return formatNumber(number, numberOfDigits, true);
    }

    public static String formatNumber(Number number, int numberOfDigits, boolean grouping) {

        // The default locale sets the decimal and grouping marks, so output changes from device to
        // device.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(numberOfDigits);
        nf.setMaximumFractionDigits(numberOfDigits);
        nf.setGroupingUsed(grouping);
        // A null number shows as "0", with no decimals whatever the digit count.
        return number != null ? nf.format(number) : "0";

    }

    public static String formatDate(Date date) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. A null date
        // throws.
        SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yy, h:mm a");
        return formatter.format(date);
    }

    /**
     * Converts celsius to fahrenheit and formats based on the user's preference
     *
     * @param context Context for retrieving user preferences and life of the result string
     * @param celsius Temperature in celsius
     * @return Appropriate temperature to the given user
     */
    public static String formatTemperature(Context context, double celsius) {
        // F = 9C/5 + 32, e.g. 20 C gives 68 F.
        float fahrenheit = ((float) (9.0 * celsius / 5.0)) + 32;
        return formatTemperature(context, fahrenheit, celsius);
    }

    /**
     * Converts fahrenheit and celsius to the appropriate unit of measuremnt based on the user's
     * preference
     *
     * @param context     Context for retrieving user preferences and life of the result string
     * @param fahrenheit  Temperature in fahrenheit
     * @param celsius     Temperature in celsius
     * @return Appropriate temperature to the given user
     */
    public static String formatTemperature(Context context, double fahrenheit, double celsius) {
        boolean metric = isMetric(context);
        double temp = !metric ? fahrenheit : celsius;
        return context.getString(R.string.temperature, formatNumber(Double.valueOf(temp), 0),
                metric ? "C" : "F");
    }

    /**
     * Formats the forecast day information to the appropriate units of measurement based on the
     * user's preferences
     *
     * @param context  Context meant for finding user preferences and life of result string
     * @param forecast ForecastDayResponse object representing the appropriate forecast info
     * @return String Appropriate forecast info to the given user
     */
    public static String formatWeatherForcast(Context context, ForecastDayResponse forecast) {
        String high = formatTemperature(context, forecast.getHigh().getFahrenheit(),
                forecast.getHigh().getCelsius());
        String low = formatTemperature(context, forecast.getLow().getFahrenheit(), forecast.getLow()
                .getCelsius());
        return context.getString(R.string.forecastedTemperatures, high, low);
    }

    /**
     * Always gives HH:MM:SS, e.g. 3725 gives "01:02:05". Hours are not wrapped, so 100 hours shows
     * as "100:00:00". Negative input is not checked.
     */
    public static String formatElapsedTime(long seconds) {
        String finalText = "";
        if (seconds < 60) {
            finalText = "00:00:" + FormatUtils.padLeft(String.valueOf(seconds), 2, '0');
        } else {
            long secondsRest = seconds % 60;
            long minutes = seconds / 60;
            if (minutes < 60) {
                finalText =
                        "00:" + FormatUtils.padLeft(String.valueOf(minutes), 2, '0') + ":" +
                                FormatUtils
                                        .padLeft(String.valueOf(secondsRest), 2, '0');
            } else {
                long minutesRest = minutes % 60;
                long hours = minutes / 60;
                finalText =
                        FormatUtils.padLeft(String.valueOf(hours), 2, '0') + ":" +
                                FormatUtils.padLeft(String.valueOf(minutesRest), 2, '0') + ":" +
                                FormatUtils
                                        .padLeft(String.valueOf(secondsRest), 2, '0');
            }
        }
        return finalText;
    }

    public static String padLeft(String str, int n, char padChar) {
        // Pads with spaces first, then swaps every space, so spaces already in the input are also
        // replaced. Longer strings are not cut.
        return String.format("%" + n + "s", str).replace(' ', padChar);

    }
}
