/*
 * Each constant carries its Chinese name and computes the first and last day of the period
 * containing a date. Day, week and ten-day periods each have their own case. The month-based
 * frequencies share one formula driven by the number of months they span.
 */
package jes.tools.frequence;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

/**
 * 报送频度：日、周、旬(每月1-10、11-20、21-月末)、月、季、半年、年。
 * 周为周一至周日。
 */
public enum FrequenceType {
    D("日"), W("周"), T("旬"), M("月"), Q("季"), H("半年"), Y("年");

    private final String cnName;

    private FrequenceType(String cnName) {
        this.cnName = cnName;
    }

    public String getCnName() {
        return cnName;
    }

    /**
     * 按频度代码(D/W/T/M/Q/H/Y，不区分大小写)取频度；未知代码或空值返回null。
     */
    public static FrequenceType getTypeByString(String code) {
        if (code == null) {
            return null;
        }
        for (FrequenceType type : values()) {
            // The code is trimmed before the case-insensitive comparison, so " m " resolves to M.
            if (type.name().equalsIgnoreCase(code.trim())) {
                return type;
            }
        }
        return null;
    }

    /** 以月为单位的频度所跨月数，其他频度为0。 */
    private int months() {
        switch (this) {
        case M: return 1;
        case Q: return 3;
        case H: return 6;
        case Y: return 12;
        default: return 0;
        }
    }

    /** date所在周期的第一天。 */
    LocalDate firstDay(LocalDate date) {
        switch (this) {
        case D:
            return date;
        case W:
            return date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        case T:
            return date.withDayOfMonth(date.getDayOfMonth() <= 10 ? 1 : date.getDayOfMonth() <= 20 ? 11 : 21);
        default:
            int n = months();
            // The month is rounded down to a multiple of the span. For Q and August, (8-1)/3*3+1 =
            // 7, which gives July 1. months() is non-zero here because D, W and T return earlier.
            return LocalDate.of(date.getYear(), (date.getMonthValue() - 1) / n * n + 1, 1);
        }
    }

    /** date所在周期的最后一天(期末日期)。 */
    LocalDate lastDay(LocalDate date) {
        switch (this) {
        case D:
            return date;
        case W:
            return date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
        case T:
            return date.getDayOfMonth() <= 10 ? date.withDayOfMonth(10)
                    : date.getDayOfMonth() <= 20 ? date.withDayOfMonth(20)
                    : date.with(TemporalAdjusters.lastDayOfMonth());
        default:
            // The end is the first day plus the span minus one day. For Q and 2024-08-15, that is
            // 2024-07-01 plus 3 months minus 1 day, which gives 2024-09-30.
            return firstDay(date).plusMonths(months()).minusDays(1);
        }
    }
}
