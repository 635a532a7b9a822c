/*
 * Represents one reporting period of a frequency by its end date and remembers whether the input
 * date used dashes, so every date it returns keeps that form. Instances come from getInstance or
 * by stepping back with prev. getAllDataDate lists the end dates across a range. Date strings are
 * reduced to their digits and parsed as yyyyMMdd, and FrequenceType supplies every period
 * boundary.
 */
package jes.tools.frequence;

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

/**
 * 某一频度下的一个报送周期，以期末日期(数据日期)表示。
 * 日期取 yyyy-MM-dd 或 yyyyMMdd，返回的日期与传入日期同一格式。
 */
public class Frequence {
    private final FrequenceType type;
    /** 期末日期 */
    private final LocalDate end;
    /** 是否以 yyyy-MM-dd 格式输出 */
    private final boolean dashed;

    private Frequence(FrequenceType type, LocalDate end, boolean dashed) {
        this.type = type;
        this.end = end;
        this.dashed = dashed;
    }

    /**
     * 取date所在的type周期。
     */
    public static Frequence getInstance(String date, FrequenceType type) {
        if (type == null) {
            throw new IllegalArgumentException("频度为空或未知，日期：" + date);
        }
        // The period is fixed by the end of the period that contains the date. For example,
        // "2024-05-17" with M gives an end of 2024-05-31, and getDataDate returns "2024-05-31".
        return new Frequence(type, type.lastDay(parse(date)), isDashed(date));
    }

    /**
     * 本周期的数据日期(期末日期)。
     */
    public String getDataDate() {
        return format(end, dashed);
    }

    /**
     * date所在周期(本频度)的第一天。
     */
    public String getFirstDate(String date) {
        // Uses the argument's own date and format, not this instance's end date.
        return format(type.firstDay(parse(date)), isDashed(date));
    }

    /**
     * 上一周期。
     */
    public Frequence prev() {
        return prev(1);
    }

    /**
     * 往前第n个周期。
     */
    public Frequence prev(int n) {
        LocalDate d = end;
        for (int i = 0; i < n; i++) {
            // The day before this period's first day lies in the previous period, and that
            // period's last day becomes the new end. For example, with M and end 2024-03-31, the
            // first day is 03-01, the day before is 02-29, and the new end is 2024-02-29. An n of
            // zero or less keeps the same end.
            d = type.lastDay(type.firstDay(d).minusDays(1));
        }
        return new Frequence(type, d, dashed);
    }

    /**
     * startDate至endDate(含)之间，频度freq的所有期末日期，按日期升序，格式同startDate。
     */
    public static Set<String> getAllDataDate(String startDate, String endDate, String freq) {
        FrequenceType t = FrequenceType.getTypeByString(freq);
        if (t == null) {
            throw new IllegalArgumentException("未知频度：" + freq);
        }
        boolean dashed = isDashed(startDate);
        LocalDate last = parse(endDate);
        Set<String> dates = new TreeSet<String>();
        // Starts at the end of the period containing startDate, and each next end is the period
        // end of the following day. The loop stops once an end is after endDate. For example, M
        // from 2024-01-15 to 2024-03-20 yields 01-31 and 02-29, and skips 03-31.
        for (LocalDate d = t.lastDay(parse(startDate)); !d.isAfter(last); d = t.lastDay(d.plusDays(1))) {
            dates.add(format(d, dashed));
        }
        return dates;
    }

    private static boolean isDashed(String date) {
        return date.indexOf('-') >= 0;
    }

    /** 取日期串中的前8位数字，按 yyyyMMdd 解析。 */
    private static LocalDate parse(String date) {
        // Separators are stripped so that both forms parse. Fewer than 8 digits makes substring
        // throw StringIndexOutOfBoundsException.
        String digits = date.replaceAll("[^0-9]", "");
        return LocalDate.of(Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)),
                Integer.parseInt(digits.substring(6, 8)));
    }

    private static String format(LocalDate d, boolean dashed) {
        return String.format(dashed ? "%04d-%02d-%02d" : "%04d%02d%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }
}
