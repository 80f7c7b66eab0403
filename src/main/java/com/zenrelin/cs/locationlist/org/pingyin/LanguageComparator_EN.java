/*
 * Orders strings alphabetically with case ignored, for sorting English text.
 */
package com.zenrelin.cs.locationlist.org.pingyin;

import java.util.Comparator;

/**
 * 按英文字母进行排序
 *
 */
public class LanguageComparator_EN implements Comparator<String> {
    public int compare(String ostr1, String ostr2) {
        // 比较两个对象
        return ostr1.compareToIgnoreCase(ostr2);
    }
}
