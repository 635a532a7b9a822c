/*
 * Builds dropdown entries that pair each frequency code with its Chinese name.
 */
package jes.tools.frequence;

import java.util.ArrayList;
import java.util.List;

/**
 * 频度下拉项：key为频度代码，value为中文名称。
 */
public class FrequenceModel {
    private String key;
    private String value;

    public FrequenceModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * 子系统ssId可用的频度，按D、W、T、M、Q、H、Y顺序。各子系统共用同一套频度。
     */
    public static List<FrequenceModel> getFreqs(String ssId) {
        List<FrequenceModel> freqs = new ArrayList<FrequenceModel>();
        // ssId is not consulted. Each FrequenceType constant is added in declaration order, which
        // gives the D, W, T, M, Q, H, Y order.
        for (FrequenceType type : FrequenceType.values()) {
            freqs.add(new FrequenceModel(type.name(), type.getCnName()));
        }
        return freqs;
    }
}
