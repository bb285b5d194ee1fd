/*
 * Converts raw numbers into short human-readable strings: byte rates and byte counts with binary
 * (1024-based) units and two decimals, and second counts as a two-part duration. Every method is
 * static and stateless, and the class holds only constants.
 */
package cn.net.jalrenex.scc.system.util.md5;

import java.io.Serializable;
import java.math.BigDecimal;

public class StringUtil implements Serializable {
    /**
     * HOUR_SECONDS * DAY_HOURS gives 86400, the seconds in a day, which timeDigitalParser uses as
     * its last threshold.
     */
    private static final int DAY_HOURS = 24;
    private static final int MINUTE_SECONDS = 60;
    private static final int HOUR_SECONDS = 3600;
    private static final long serialVersionUID = -8996153488048496050L;

    /**
     * Formats a speed in bytes per second with a unit.
     * 
     * @param speed
     *            speed string.
     * @return format string.
     */
    public static String speedStringParser(String speed) {
        // Non-numeric text throws NumberFormatException and null throws NullPointerException;
        // negative values land in the first branch.
        Double speedD = new Double(speed.trim());
        if (speedD < 1024) {
            // Below 1024 the BigDecimal is built from the trimmed text, so the typed decimal
            // digits are rounded exactly: "512.345" gives 512.35Byte/S.
            BigDecimal bd = new BigDecimal(speed.trim());
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.toString().concat("Byte/S");
        } else if (speedD < 1024 * 1024) {
            double trans = speedD / 1024.0;
            // Here the BigDecimal holds the exact binary value of the double before rounding, e.g.
            // 1536 / 1024 = 1.5 gives 1.50KB/S.
            BigDecimal bd = new BigDecimal(trans);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.toString().concat("KB/S");
        } else if (speedD < 1024 * 1024 * 1024.0) {
            double trans = speedD / (1024 * 1024);
            BigDecimal bd = new BigDecimal(trans);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.toString().concat("MB/S");
        } else {
            // At 1024^3 and above no unit is added and Double.toString is returned, e.g.
            // 2147483648 gives 2.147483648E9.
            return speedD.toString();
        }
    }

    /**
     * Formats a file size in bytes with a unit.
     * 
     * @param fileSize
     *            file size.
     * @return format string.
     */
    public static String fileSizeParser(String fileSize) {
        // Only whole numbers parse, so "1.5" throws NumberFormatException; "1536" gives 1.50KB and
        // "5" gives 5Bytes.
        long size = Long.valueOf(fileSize.trim());
        if (size < 1024) {
            return new StringBuilder(String.valueOf(size)).append("Bytes")
                    .toString();
        } else if (size < 1024 * 1024) {
            double tmpSize = size / 1024.0;
            BigDecimal bd = new BigDecimal(tmpSize);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.toString().concat("KB");
        } else if (size < 1024 * 1024 * 1024) {
            double tmpSize = size / (1024.0 * 1024.0);
            BigDecimal bd = new BigDecimal(tmpSize);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.toString().concat("MB");
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            double tmpSize = size / (1024.0 * 1024.0 * 1024.0);
            BigDecimal bd = new BigDecimal(tmpSize);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.toString().concat("GB");
        } else {
            // From 1024^4 upward the plain count is returned with no unit.
            return new StringBuilder(String.valueOf(size)).toString();
        }

    }

    /**
     * Formats a time in seconds as days, hours, minutes or seconds.
     * 
     * @param time
     *            time value.
     * @return format string.
     */
    public static String timeDigitalParser(long time) {
        String resultTime = "0s";
        if (time < MINUTE_SECONDS) {
            resultTime = String.valueOf(new StringBuilder(
                    String.valueOf(time)).append("s"));
        } else if (time < HOUR_SECONDS) {
            // Under an hour the seconds are kept: 90 gives 1m:30s.
            resultTime = new StringBuilder(String.valueOf(String.valueOf(time
                    / MINUTE_SECONDS)))
                    .append("m:")
                    .append(String.valueOf(time % MINUTE_SECONDS)).append("s")
                    .toString();
        } else if (time < HOUR_SECONDS * DAY_HOURS) {
            // Under a day the leftover seconds are dropped: for 3725, 3725 / 3600 = 1 hour and 125
            // / 60 = 2 minutes, giving 1h:2m.
            resultTime = new StringBuilder(String.valueOf(String.valueOf(time
                    / HOUR_SECONDS)))
                    .append("h:")
                    .append(String.valueOf(time % HOUR_SECONDS
                            / MINUTE_SECONDS)).append("m").toString();
        } else {
            // From a day upward only days and hours show: 90061 gives 1 day plus 3661 / 3600 = 1
            // hour, so 1d:1h.
            resultTime = new StringBuilder(String.valueOf(String.valueOf(time
                    / (HOUR_SECONDS * DAY_HOURS))))
                    .append("d:")
                    .append(String.valueOf(time % (HOUR_SECONDS * DAY_HOURS)
                            / HOUR_SECONDS)).append("h").toString();
        }
        return resultTime;

    }

}
